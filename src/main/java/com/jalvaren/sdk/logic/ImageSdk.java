/*
 * Lazily created, synchronized singleton of ImageAdEngine that keeps the context from the first
 * getInstance call.
 */
package com.jalvaren.sdk.logic;

import android.content.Context;

public final class ImageSdk extends ImageAdEngine {

    private static ImageSdk mInstance = null;

    private ImageSdk(Context context) {
        super(context);
    }

    public synchronized static ImageSdk getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (mInstance == null)
            mInstance = new ImageSdk(context);
        return mInstance;
    }

}
