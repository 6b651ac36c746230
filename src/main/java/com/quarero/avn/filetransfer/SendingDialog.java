/*
 * Shows file-sending progress as a non-cancelable dialog with a progress bar, an "index of total"
 * label and a cancel text, and puts an adaptive banner ad in the dialog when AppOpenManager allows
 * ad requests. The only way to close it from the UI is the cancel text, which dismisses the dialog
 * and then notifies the ClickListener. The ad is sized from the container's width, falling back to
 * the screen width, converted to dp.
 */
package com.quarero.avn.filetransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.quarero.carnet.m.main.avn.AppOpenManager;
import com.quarero.carnet.m.main.avn.R;

/**
 * 发送进度对话框
 */
public class SendingDialog extends Dialog {
    public static final String DIALOG_LOG_TAG = "SendingDialog";
    public Context context;
    public ProgressBar progressBar;
    public TextView sendingText, cancelText;
    public ClickListener clickListener;

    public SendingDialog(@NonNull Context context) {
        //使用自定义的style实现的Dialog
        super(context, R.style.TransferDialog);
        this.context = context;
        setContentView(R.layout.dialog_transfer);
        sendingText = findViewById(R.id.tvSending);
        progressBar = findViewById(R.id.progressBar);
        cancelText = findViewById(R.id.tvSendCancel);
        // Back presses and outside touches do nothing, so the cancel text is the only way to close
        // the dialog from the UI.
        setCancelable(false);
        // Runs after the views are found, because the cancel listener and the ad container lookup
        // need the inflated layout.
        setupListeners();
    }

    public final void setupListeners() {
        //load ad
        if (AppOpenManager.canRequestAds()) {
            loadBannerAd();
        }

        //cancel
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback, so the listener always runs with
                // the dialog already closing.
                dismiss();
                if (clickListener != null) {
                    clickListener.onCancel();
                }
            }
        });
    }

    public final void loadBannerAd() {
        AdView bannerAd = new AdView(getContext());
        bannerAd.setAdSize(computeAdSize());
        bannerAd.setAdUnitId(getContext().getString(R.string.banner_ad_unit_id));
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                LogUtils.e("banner: 加载失败.", adError);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }
        });
        FrameLayout adContainerView = findViewById(R.id.fl_dialog_ad_container);
        // Clearing the container first keeps at most one banner in it if loading is repeated.
        adContainerView.removeAllViews();
        adContainerView.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    public final AdSize computeAdSize() {
        // The dialog is built with its activity; Dialog never sets that as its owner activity.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        FrameLayout adContainerView = findViewById(R.id.fl_dialog_ad_container);
        // Measured width in pixels; this runs from the constructor, before layout, so the
        // container usually still reports 0.
        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            // Falls back to the full screen width when the container has no width yet.
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp for the adaptive size, e.g. 1080 px at density 2.625 gives 411 dp
        // after truncation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    public void setSendingIndex(int index, int total) {
        // The string resource is formatted with index then total, so callers pass the 1-based
        // position they want shown.
        sendingText.setText(context.getString(R.string.sending_file, index, total));
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        /**
         * 取消按钮
         */
        public void onCancel();
    }
}
