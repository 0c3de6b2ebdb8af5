/*
 * Forwards an ad click to a Google Play details page while showing a progress bar. startForward
 * checks for the Play Store package and starts this activity with the app, record and click URLs
 * as extras. onCreate sends a ResolveRequest for the click URLs and runs a progress animation that
 * doubles as the timeout. onResult opens the resolved market link if it names this package and has
 * a referrer, otherwise a plain details link. launchInstall logs the launch and opens the store,
 * and the next onPause finishes this screen; if the animation ends first, a retry toast is shown
 * instead.
 */
package com.zenralix.ads.lib.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.strek.wp.theme.R;
import com.zenralix.ads.lib.model.AdRecordInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.ads.AdReporter;
import app.ads.BoundedMap;
import app.ads.CallbackReportWrapper;
import app.ads.NetworkUtils;
import app.ads.ReportHolder;
import app.ads.ResolveManager;
import app.ads.ResolveRequest;
import app.ads.SdkContext;

public class GPForwardActivity extends Activity
        implements Animator.AnimatorListener, ResolveRequest.ResolveCallback {
    /**
     * Logged as launchSource by trackLaunch; launchMode 3 selects the first, every other value the
     * second.
     */
    private static final String LAUNCH_MODE_INCOGNITO = "incognito-install";
    private static final String LAUNCH_MODE_CLONE = "clone-install";
    private ProgressBar progressBar;
    private Animator progressAnimator;
    private int installType;
    private int sourceType;
    /**
     * Set once launchInstall begins; onAnimationEnd and onPause read it to tell a launch from a
     * timeout.
     */
    private boolean launched;
    /**
     * Set after the store intent is started, so the following onPause finishes this screen.
     */
    private boolean pendingFinish;
    private String iconUrl;
    private String packageName;
    private String packageLabel;
    private List<String> clickUrls;
    private AdRecordInfo recordInfo;
    private int timeOut = 15000;

    public static void startForward(Context context, String packageLabel,String iconUrl, String clickUrl,
                                    int installType, String packageName, AdRecordInfo record) {
        // Passes -1 for timeOut, so no time-out extra is written and onCreate keeps 15000;
        // sourceType -1 is still written.
        startForward(context, packageLabel,iconUrl, new ArrayList<String>(Arrays.asList(clickUrl)), -1, -1, installType, packageName, record);
    }

    public static void startForward(Context context, String packageLabel,String iconUrl,
                                    ArrayList<String> clickUrl, int sourceType,
                                    int timeOut, int installType, String packageName, AdRecordInfo record) {
        // Nothing is started when the Play Store lookup returns null; the user only sees a toast.
        if (NetworkUtils.getPackageInfo(context, "com.android.vending") != null) {
            Intent intent = new Intent(context, GPForwardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_icon_url", iconUrl);
            intent.putExtra("extra_package_label", packageLabel);
            intent.putExtra("extra_source_type", sourceType);
            intent.putExtra("extra_record_info", record);
            intent.putStringArrayListExtra("extra_click_url", clickUrl);
            intent.putExtra("extra_install_type", installType);
            intent.putExtra("extra_packagename", packageName);
            if (timeOut >= 0) {
                intent.putExtra("extra_time_out", timeOut);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } else {
            Toast.makeText(context, R.string.google_play_not_install, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googleplay_forward);
        progressBar = findViewById(R.id.progress_bar);
        TextView textView = findViewById(R.id.text);

        Intent intent = getIntent();
        iconUrl = intent.getStringExtra("extra_icon_url");
        clickUrls = intent.getStringArrayListExtra("extra_click_url");
        // The default 1 is not 3, so a missing install type is logged as a clone install.
        installType = intent.getIntExtra("extra_install_type", 1);
        sourceType = intent.getIntExtra("extra_source_type", 1);
        packageName = intent.getStringExtra("extra_packagename");
        recordInfo = intent.getParcelableExtra("extra_record_info");
        packageLabel = getIntent().getStringExtra("extra_package_label");
        // Examples: an extra of 5000 gives max(15000, 5000) = 15000; 20000 gives 20000; no extra
        // gives 15000.
        timeOut = Math.max(15000, intent.getIntExtra("extra_time_out", timeOut));

        // Each of the 10000 steps is a hundredth of a percent; the strong decelerate interpolator
        // moves fast early and slowly near the end, and because the duration equals timeOut,
        // onAnimationEnd fires at the timeout.
        progressBar.setMax(10000);
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.getMax());
        progressAnimator.setInterpolator(new DecelerateInterpolator(4f));
        progressAnimator.addListener(this);
        progressAnimator.setDuration(timeOut);

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ResolveRequest request = new ResolveRequest();
                // recordInfo must be present, since its getters are called without a check.
                request.extras.putString("packageName", packageName);
                request.extras.putString("psCid", recordInfo.getPsCid());
                request.extras.putString("appId", recordInfo.getAppId());
                request.extras.putString("pageId", recordInfo.getPageId());
                request.extras.putString("appIdPs", recordInfo.getAppIdPs());
                request.extras.putString("adSource", recordInfo.getAdSource());

                request.packageName = packageName;
                request.timeout = timeOut;
                request.addUrls(clickUrls);
                request.callback = new CallbackReportWrapper(this);
                request.extras.putString("pkgName", packageName);

            // The request is handed off before the animation starts; a result that arrives after
            // the activity finishes is dropped by the isFinishing check in onResult.
            ResolveManager.getInstance(this).resolve(request);
            progressAnimator.start();
            textView.setText(getString(R.string.prepare_forward_google_play, packageLabel));
        } else {
            // Offline there is nothing to resolve, so the plain details page opens at once and the
            // animator is never started.
            launchInstall(installType, Uri.parse("market://details?id=" + packageName));
        }
    }

    @Override
    protected void onPause() {
        // end() fires onAnimationEnd, so leaving this screen before any launch also shows the
        // retry toast and finishes.
        if (progressAnimator.isRunning()) {
            progressAnimator.end();
        }
        if (launched) {
            progressBar.setProgress(progressBar.getMax());
        }
        super.onPause();
        // True only after a store intent was started, so this closes the screen once the Play
        // Store covers it.
        if (pendingFinish) {
            if (NetworkUtils.isNetworkAvailable(SdkContext.getInstance().context) && isGoogleLoggedIn()) {
                if (SdkContext.getInstance().adListener != null) {
                    SdkContext.getInstance();
                }
            }
            pendingFinish = false;
            finish();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Acts as the timeout: if no launch began within timeOut, report failure and close.
        if (!launched && !isFinishing()) {
            Toast.makeText(this, R.string.request_failed_retry, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Any launchMode other than 3 is reported as a clone install. launched is set before trying,
     * so even a failed start keeps the animation from showing the failure toast; a failed start
     * shows its own toast and finishes.
     */
    private void launchInstall(int launchMode, Uri uri) {
        try {
            launched = true;
            if (launchMode == 3) {
                trackLaunch(LAUNCH_MODE_INCOGNITO);
                openStoreLink(uri);
                ReportHolder.Holder.INSTANCE.registerReport("panative_map");
                if (SdkContext.getInstance().adListener != null) {
                    SdkContext.getInstance();
                }
                ReportHolder.Holder.INSTANCE.unregisterReport("panative_map");
            } else {
                trackLaunch(LAUNCH_MODE_CLONE);
                openStoreLink(uri);
                ReportHolder.Holder.INSTANCE.registerReport("panative_map");
                if (SdkContext.getInstance().adListener != null) {
                    SdkContext.getInstance();
                }
                ReportHolder.Holder.INSTANCE.unregisterReport("panative_map");
            }
        } catch (Exception e) {
            Toast.makeText(GPForwardActivity.this, R.string.google_play_not_install, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    private void trackLaunch(String source) {
        // Sent as the strings "true" or "false".
        String isGPLogin = isGoogleLoggedIn() ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
        AdReporter.getInstance();

        Map<String, String> values = new BoundedMap<>(5);
            values.put("packageName", packageName);
            values.put("isGPLogin", isGPLogin);
            values.put("launchSource", source);

        AdReporter.addChannel(values);
        SdkContext.getInstance().logger.report(values, "event_launch_outer_google_play_app_details_page");
    }

    @Override
    public void finish() {
        // Every finish path, including the toast and timeout paths, goes through here, so no exit
        // transition is played.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private static boolean isGoogleLoggedIn() {
        // One account type is queried and only the first entry of the returned array is read.
        return NetworkUtils.hasAccounts(SdkContext.getInstance().context, new String[]{"com.google"})[0];
    }

    private void openStoreLink(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a network the intent is pinned to the Play Store app; offline, any app that handles
        // the URI may open it, and if none does, startActivity throws and launchInstall catches
        // it.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
             intent.setPackage("com.android.vending");
        }
        intent.setData(uri);
        startActivity(intent);
        pendingFinish = true;
    }

    @Override
    public final void onResult(ResolveRequest request, boolean cacheHit, Uri uri,
            String clickUrl, boolean success) {
        // Skipped if the timeout already finished the activity.
        if (!isFinishing()) {
            String referrer = null;
            boolean idMatched = false;
            try {
                // A null or opaque URI throws here; the catch leaves referrer null and idMatched
                // false, so the plain link is used.
                String id = uri.getQueryParameter("id");
                referrer = uri.getQueryParameter("referrer");
                idMatched = TextUtils.equals(id, packageName);
            } catch (Exception ignored) {
            }

            // The resolved link is used only when it targets this package and carries a referrer
            boolean validResult = !TextUtils.isEmpty(referrer) && idMatched;

            if (validResult) {
                launchInstall(installType, uri);
            } else {
                launchInstall(installType, Uri.parse("market://details?id=" + packageName));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same key launchInstall registers, whether or not a launch happened.
        ReportHolder.Holder.INSTANCE.unregisterReport("panative_map");
    }
}
