/*
 * Stand-in for Google AdMob's MediaView (com.google.android.gms.ads.formats), part of the ad
 * service stand-in: an empty FrameLayout that shows no media.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
