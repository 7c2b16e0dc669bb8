package com.PelteRex;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Replaces Robolectric's fake TabActivity shadow, so the framework's own TabActivity runs. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivityGroup {
}
