package com.ixrilix.android.ads;

/**
 * Steps of a controller's track loop: the click, action button and close tracks with their
 * third-party lists.
 */
public enum LoadState {
    ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack, ESendShrinkFSClkTrack,
    ESendShrinkFSThdClkTrack, ESendVideoClkTrack, ESendVideoThdClkTrack, ESendVideoCloseClkTrack,
    ESendVideoCloseThdClkTrack, ESendFullScreenClkTrack, ESendFullScreenClkThdTrack, ESendFullScreenCloseTrack,
    /**
     * EIdle is trackState's initial value in AdRequestBase: no track is pending.
     */
    EIdle
}
