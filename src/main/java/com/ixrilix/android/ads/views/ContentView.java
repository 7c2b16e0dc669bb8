package com.ixrilix.android.ads.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the material that an AdView shows; its entry animation runs on this view.
 */
public class ContentView extends FrameLayout {

    /**
     * Adds nothing to FrameLayout beyond its type.
     */
    public ContentView(Context context) {
        super(context);
    }
}
