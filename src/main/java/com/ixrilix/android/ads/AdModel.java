package com.ixrilix.android.ads;

/**
 * The kind of material an ad carries, as the ad server names it in the response.
 */
public enum AdModel {
    /**
     * parseResponse needs an exact name match; any other name becomes EAdNONE.
     */
    EAdNONE, EAdTXT, EAdJPG, EAdPNG, EAdGIF, EAdHTML5, EAdIHTML5
}
