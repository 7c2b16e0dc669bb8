/*
 * Runs the app's launch path under Robolectric with native graphics, so the screen can really be
 * drawn. It calls StandIn.start(), builds welcome, and advances the main looper until welcome
 * starts main. It then builds main from the captured intent and polls until the banner's inner
 * container holds a child. After a further idle it walks the decor view tree to print texts and
 * ad-view sizes. Last, it renders the decor view into a PNG file.
 */
package com.PelteRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StandIn;

/**
 * The app's start, as the launcher does it (not a test; the README's start command runs it): the
 * stand-in servers, then welcome until main shows; prints main's title and texts and saves a
 * picture of it to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        welcome launcher = Robolectric.buildActivity(welcome.class).setup().get();
        // idleFor moves Robolectric's paused main-looper clock forward without real waiting; 2 s
        // covers welcome's delayed start of main, which WelcomeTest pins at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity removes the intent from the shadow's queue, and it is null if
        // welcome has not started anything yet.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(main.class, next).setup().get();
        ViewGroup ads = (ViewGroup) screen.findViewById(R.id.adViewLayout);
        // Gives the banner ad up to 5 s to arrive and show.
        for (int i = 0; i < 100 && ((ViewGroup) ((ViewGroup) ads.getChildAt(0)).getChildAt(0)).getChildCount() == 0; i++) {
            // The real sleep gives the ad SDK's background threads time to work, and idleFor then
            // runs what they posted to the main thread; 100 rounds of 50 ms make the 5 s limit.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs whatever the banner posts after its first child appears, so the printout and
        // picture show the finished layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The decor view has a size only because setup() laid it out; createBitmap throws
        // IllegalArgumentException on a zero width or height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // try-with-resources closes the stream even if compress fails; FileOutputStream throws
        // FileNotFoundException when the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main.png");
    }

    /**
     * Depth-first walk that prints each text view's entry name, text and hint, and the size of
     * each ad view.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views without an id print an empty name, because getResourceEntryName would fail on
            // NO_ID.
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
        } else if (view.getClass().getName().startsWith("com.ixrilix")) {
            // Views from the com.ixrilix packages that are not text views are printed with their
            // laid-out size instead of a text.
            System.out.println("  " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        }
        // The recursion runs for every ViewGroup, whether or not the group itself was printed.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
