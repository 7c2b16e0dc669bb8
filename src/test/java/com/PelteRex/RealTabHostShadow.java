package com.PelteRex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake TabHost shadow, so tabs reach the real TabWidget. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** Replaces the fake TabSpec shadow, so a spec's indicator and content are the real ones. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
