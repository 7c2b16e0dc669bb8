package com.PelteRex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake TabHost shadow, so tabs reach the real TabWidget. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
