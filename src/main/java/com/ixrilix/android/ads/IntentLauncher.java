package com.ixrilix.android.ads;

import android.content.Intent;
import android.net.Uri;

/**
 * Starts the browser, SMS and dial screens that an ad asks for, from the context the SDK setup
 * keeps.
 */
public final class IntentLauncher {
    private static IntentLauncher instance;

    /**
     * Lazy creation has no lock. The instance holds no state, so a second one made by a racing
     * thread behaves the same.
     */
    public static IntentLauncher getInstance() {
        if (instance == null)
            instance = new IntentLauncher();
        return instance;
    }

    public void openBrowser(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void sendSms(String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        start(intent);
    }

    public void makeCall(String number) {
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    private void start(Intent intent) {
        // Starting an activity from the application context, outside an activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdConfig.context.startActivity(intent);
    }
}
