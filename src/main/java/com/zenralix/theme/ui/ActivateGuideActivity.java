/*
 * Shows a three-page activation guide in a vertical list, plus a download button and a back arrow.
 * Each page's layout and text are picked by its position, which the adapter also uses as the view
 * type, so onCreateViewHolder, onBindViewHolder and the guideImages array must stay in step. A
 * spacing decoration puts a gap under every page but the last. Both buttons log an event and close
 * the screen; the download button first opens the market through UiHelper, shows a GuideWindow and
 * marks a fixed package as opened.
 */
package com.zenralix.theme.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.EventTracker;
import app.ads.GuideWindow;
import app.ads.PackageUtils;
import app.ads.UiHelper;

import com.zenralix.theme.ui.base.LBEActivity;
import com.strek.wp.theme.R;

public class ActivateGuideActivity extends LBEActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * One drawable per guide page. Its length sets the item count, and its index is both the
     * adapter position and the view type. A fourth entry would fall into the default layout and
     * binding unless a case is added in both switch statements.
     */
    private int[] guideImages = new int[] {R.drawable.activate_guide_01, R.drawable.activate_guide_02, R.drawable.activate_guide_03};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activate_layout);
        setupToolbar(findViewById(R.id.tool_bar));
        recyclerView = findViewById(R.id.rv_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.guide_item_space)));
        recyclerView.setAdapter(new GuideAdapter());

        findViewById(R.id.btn_get_it).setOnClickListener(this);
        findViewById(R.id.iv_arrow_left).setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow_left:
                EventTracker.trackEventType("click_activate_guide_back_button");
                finish();
                break;
            case R.id.btn_get_it:
                EventTracker.trackEventType("click_activate_guide_download_button");
                // GuideWindow is built from the application context rather than this activity,
                // because finish() runs in the same click right after.
                UiHelper.openParallelMarket(this, getString(R.string.appsflyer_track_parallel_install));
                GuideWindow.create(getApplicationContext()).show();
                PackageUtils.markAppOpened("com.zenralix.parallel.intl");
                finish();
                break;
            default:
                break;
        }
    }

    final static class GuideViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        TextView titleView;
        TextView subtitleView;
        TextView tipsView;

        public GuideViewHolder(View view) {
            super(view);
            backgroundImage = view.findViewById(R.id.iv_bg);
            titleView = view.findViewById(R.id.tv_title);
            subtitleView = view.findViewById(R.id.tv_sub_title);
            tipsView = view.findViewById(R.id.tv_tips);
        }
    }

    final class GuideAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type equals the position (see getItemViewType), so 0 is the first page, 1
            // the second and the default, here only 2, the third. As a result a holder is never
            // recycled across pages.
            GuideViewHolder viewHolder;
            switch (viewType) {
                case 0:
                    viewHolder = new GuideViewHolder(getLayoutInflater().inflate(R.layout.activate_guide_item_parallel_layout, parent, false));
                    break;
                case 1:
                    viewHolder = new GuideViewHolder(getLayoutInflater().inflate(R.layout.activate_guide_item_apps_layout, parent, false));
                    break;
                default:
                    viewHolder = new GuideViewHolder(getLayoutInflater().inflate(R.layout.activate_guide_item_clone_apps_layout, parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips holders of another class and positions past the image array. Since
            // getItemCount returns the same length, this only matters if the two ever disagree.
            if (!(holder instanceof GuideViewHolder) || position >= guideImages.length) {
                return;
            }
            GuideViewHolder viewHolder = (GuideViewHolder)holder;
            switch (getItemViewType(position)) {
                case 0:
                    viewHolder.backgroundImage.setImageResource(guideImages[position]);
                    // The GONE here is never reset, and needs no reset, because a holder of this
                    // view type is only ever bound at this position.
                    viewHolder.titleView.setVisibility(View.GONE);
                    viewHolder.subtitleView.setText(R.string.best_theme);
                    // The color resource is passed as an int format argument to the string, and
                    // the formatted result is parsed as HTML before it is displayed.
                    viewHolder.tipsView.setText(Html.fromHtml(getString(R.string.fancied_by_users, getResources().getColor(R.color.guide_sub_title_black))));
                    break;
                case 1:
                    viewHolder.backgroundImage.setImageResource(guideImages[position]);
                    viewHolder.titleView.setText(R.string.personalization);
                    viewHolder.subtitleView.setText(R.string.stunning_theme);
                    viewHolder.tipsView.setText(R.string.support_theme_apps);
                    break;
                default:
                    viewHolder.backgroundImage.setImageResource(guideImages[position]);
                    viewHolder.titleView.setText(R.string.app_clone);
                    viewHolder.subtitleView.setText(R.string.run_two_accounts);
                    viewHolder.tipsView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return guideImages.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Gives each page its own view type, 0, 1 or 2 for the three images.
            return position;
        }
    }

    final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 1;

        public SpacingItemDecoration(int space) {
            // Clamps the gap to at least 1 pixel; a dimension of 0 or less still yields a 1-pixel
            // bottom offset.
            spacing = Math.max(1, space);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                         RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // no spacing below the last item
            if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        }
    }
}
