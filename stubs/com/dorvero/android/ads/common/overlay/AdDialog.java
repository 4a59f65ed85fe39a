// Stand-in for the ad SDK's overlay (the SDK is not served by any registry here): shows the cached
// picture full screen with a close view. Back reaches DismissKeyListener on the dialog's view, a
// long press saves the picture through ImageSaveCallback.
package com.dorvero.android.ads.common.overlay;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.network.WebLoader;

public final class AdDialog extends Dialog {

    VmaxAdView adView;
    View closeView;
    View frameCloseView;
    boolean skipDismissCallback = false;
    private final FrameLayout content;

    public AdDialog(final VmaxAdView adView, Bitmap picture, final String pictureUrl, final String title) {
        super(adView.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.adView = adView;
        setCancelable(false);

        ImageView image = new ImageView(getContext());
        image.setImageBitmap(picture);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new WebLoader().new RequestTask(0, pictureUrl, new ImageSaveCallback(AdDialog.this, title), null, true).execute();
                return true;
            }
        });

        TextView close = new TextView(getContext());
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adView.willDismissAd();
                closeAd();
            }
        });
        closeView = close;

        content = new FrameLayout(getContext());
        content.setBackgroundColor(Color.BLACK);
        content.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.setFocusableInTouchMode(true);
        content.setOnKeyListener(new DismissKeyListener(this));
        setContentView(content);
    }

    /** The view takes focus again whenever the dialog shows, so that Back reaches DismissKeyListener. */
    @Override
    public void show() {
        super.show();
        content.requestFocus();
    }

    /** Back pressed outside the dialog's window, handled as if the dialog's view got it. */
    public void back() {
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    void closeAd() {
        dismiss();
    }
}
