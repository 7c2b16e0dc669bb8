package com.ixrilix.android.ads;

/**
 * Steps of a controller's ad loop: receiving an ad, getting its material, sending its impression
 * tracks and waiting for the next ad.
 */
public enum AdState {
    /**
     * Each track step is paired with a Thd step for the matching third-party list, such as
     * thdImpTracks.
     */
    EReceiveAd, EGetShrinkFSImgMaterial, EGetImgMaterial, ESendImpTrack, ESendThdImpTrack, ERefreshAd,
    ESendShrinkFSImpTrack, ESendShrinkFSThdImpTrack, ESendVideoStartedImpTrack, ESendVideoStartedThdImpTrack,
    ESendVideoEndedImpTrack, ESendVideoEndedThdImpTrack, ESendFullScreenStartedTrack, ESendFullScreenImpTrack,
    ESendFullScreenThdImpTrack, ESendFullScreenEndedTrack, EIdle
}
