package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilix.android.ads.AdDeviceInfo;
import com.ixrilix.android.ads.GifImage;
import com.ixrilix.android.ads.banner.BannerAd;
import com.ixrilix.android.ads.views.animation.RandomAnimator;

/**
 * The banner ad view that an app adds to its layout. It makes the BannerAd that fetches ads for its
 * ad space, shows what the BannerAd hands it with an entry animation, and hands taps back to it.
 */
public class AdView extends FrameLayout implements ViewHelperCallback {
    private BannerAd bannerAd;
    private final ContentView contentView;

    public AdView(Context context, String adSpaceId) {
        super(context);
        // adSpaceId is static, so each new AdView changes the ad space for every request built
        // afterwards.
        AdDeviceInfo.adSpaceId = adSpaceId;
        contentView = new ContentView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // bannerAd stays null until attach is called; onShown and onTouchEvent need it set.
        new BannerAd(context).addAdView(this);
    }

    public void attach(BannerAd ad) {
        bannerAd = ad;
    }

    public void showText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        show(textView);
    }

    public void showImage(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        show(imageView);
    }

    public void showGif(GifImage gif) {
        GifImageView gifView = new GifImageView(getContext());
        gifView.setAdjustViewBounds(true);
        gifView.setGif(gif);
        show(gifView);
    }

    public void showHtml5(String url) {
        AdWebView webView = new AdWebView(getContext());
        webView.load(url, this);
        show(webView);
    }

    public void showInteractiveHtml5(String url) {
        AdWebView webView = new AdWebView(getContext());
        // Only the interactive HTML5 ad runs JavaScript; the plain one keeps the WebView default,
        // which has JavaScript off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.load(url, this);
        show(webView);
    }

    /** The material fills the view; an image keeps its ratio, centred, as BannerAd's button test expects. */
    private void show(View material) {
        // Only one material is shown at a time: the old one is removed before the new one is
        // added.
        contentView.removeAllViews();
        contentView.addView(material, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The animation runs on the container, so it plays again for every new material.
        RandomAnimator.animate(contentView);
    }

    /** An HTML5 ad counts as displayed once its page has loaded. */
    @Override
    public void onShown() {
        bannerAd.onAdDisplayed();
    }

    /** Taps on the material are the ad's: they go to onTouchEvent. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends every gesture to onTouchEvent, so the material's own views, such as
        // the web view, get no touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts as a tap. Returning true for ACTION_DOWN as well is what
        // keeps the later events of the gesture coming.
        if (event.getAction() == MotionEvent.ACTION_UP)
            bannerAd.onAdViewTouch(this, event);
        return true;
    }
}
