/*
 * Receives a downloaded image and inserts it into the device's MediaStore image collection under
 * the given title, with an empty description.
 */
package com.dorvero.android.ads.common.overlay;

import android.graphics.Bitmap;

import com.dorvero.android.ads.network.WebLoader;

import java.util.Map;

final class ImageSaveCallback implements WebLoader.SuccessCallback {

    private AdDialog owner;
    private String title;


    ImageSaveCallback(AdDialog owner, String title) {
        this.owner = owner;
        this.title = title;
    }


    @Override
    public final void onSuccess(Object data, Map headers) {
        // The cast assumes the request decoded a Bitmap; any other data throws ClassCastException.
        Bitmap bitmap = (Bitmap) data;
        android.provider.MediaStore.Images.Media.insertImage(owner.adView.getContext().getContentResolver(), bitmap, title, "");
    }
}
