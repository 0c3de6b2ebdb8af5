/*
 * Defines the home screen view that a presenter drives. It covers loading and refresh indicators,
 * page and theme lists, native ads, and empty, error and offline states. It also covers an update
 * prompt, lifecycle calls and a getter for the screen name.
 */
package app.ads;

import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.theme.model.PageItem;
import com.zenralix.theme.model.ThemeItem;

import java.util.List;

public final class HomeContracts {
    public interface HomeView {
        void hideAds();

        void hideLoading();

        void onDestroy();

        void onError();

        void onPause();

        void onResume();

        void setPageCount(int count);

        void setRefreshing(boolean refreshing);

        void showAds(List<AbsNativeAd> list);

        void showEmptyState();

        void showLoading();

        void showOfflineHint();

        void showPages(List<PageItem> list);

        void showThemes(List<ThemeItem> list);

        void showUpdateDialog();

        String getScreenName();
    }
}
