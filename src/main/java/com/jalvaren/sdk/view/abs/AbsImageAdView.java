/*
 * Base class for image ad views. A subclass calls executLoadAd with a slot, a count and a
 * location. The count is clamped and turned into an ImageRequest built from the stored token and
 * site id. That request goes through loadAd to the ImageSdk instance fetched in the constructor.
 */
package com.jalvaren.sdk.view.abs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalvaren.sdk.logic.ImageRequest;
import com.jalvaren.sdk.logic.ImageSdk;
import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.utils.Utils;
import com.jalvaren.sdk.view.AbsAdView;

public abstract class AbsImageAdView extends AbsAdView {
    public static final int VERTICAL = 0;
    public static final int HORIZENTAL = 1;

    protected ImageSdk mImageSdk;

    public AbsImageAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImageSdk = ImageSdk.getInstance(context);
    }

    public AbsImageAdView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AbsImageAdView(Context context) {
        this(context, null);
    }

    protected Request executLoadAd(int slotId, int number, int adLocation) {
        //to adjust number
        if (number <= 0) {
            number = 1;
        }
        // A max of -1 means no cap. For example, a count of 0 becomes 1, and a count of 12 with a
        // max of 5 becomes 5.
        int max = getRequestMaxNumber();
        if (max != -1 && number > max) {
            number = max;
        }
        return loadAd(ImageRequest.buildInstance(Utils.getAppcoachToken(getContext()), Utils
                .getAppcoachSiteId(getContext()), slotId, number, adLocation, this));
    }

    /**
     * Subclasses override this to cap how many ads one request asks for; -1 leaves the count
     * unbounded.
     */
    protected int getRequestMaxNumber() {
        return -1;
    }

    public void setDefaultDrawable(int resid) {
        // Resource ids of zero or below are ignored, so the current default drawable stays.
        if (resid > 0) {
            setDefaultDrawable(getResources().getDrawable(resid));
        }
    }

    public abstract void setDefaultDrawable(Drawable drawable);

    @Override
    protected Request loadAd(Request request) {
        // Only ImageRequest instances reach ImageSdk; anything else, including null, returns null
        // and loads nothing.
        if (request != null && request instanceof ImageRequest) {
            return mImageSdk.loadAd((ImageRequest) request);
        }
        return null;
    }
}
