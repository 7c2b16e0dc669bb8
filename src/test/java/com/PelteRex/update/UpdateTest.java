/*
 * Tests the AppUpdater flow that main starts: the offer dialog, the download, the signature check
 * and the installer intent. The @Before method points the static downloadDir at JUnit's temporary
 * folder, so the downloaded file's path is known. sign sets the installed package's signature and
 * the archive info that the PackageManager shadow returns for that path. update accepts the offer
 * and returns the progress dialog. The tests cover four cases: a matching signature leads to
 * installation, a mismatch deletes the file, a bad directory shows a toast, and an equal version
 * makes no offer.
 */
package com.PelteRex.update;

import static com.PelteRex.AppTests.click;
import static com.PelteRex.AppTests.startMain;
import static com.PelteRex.AppTests.startMainAfterUpdateCheck;
import static com.PelteRex.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ProgressBar;

import com.PelteRex.R;
import com.PelteRex.main;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File apk;

    @Before
    public void downloadIntoTheTestsFolder() {
        // The value ends in "/", so a file name can be appended directly; apk is the file the
        // assertions expect the download to produce.
        AppUpdater.downloadDir = folder.getRoot().getAbsolutePath() + "/";
        apk = new File(folder.getRoot(), "zhanghangtong_1.1.apk");
    }

    /** Signs the installed app, and the archive the update downloads, with the given signatures. */
    private void sign(String installed, String archive) {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Edits the installed package's info in place, so the updater's signature lookup sees the
        // given value.
        shadowOf(packages).getInternalMutablePackageInfo("com.PelteRex").signatures = new Signature[] { new Signature(installed) };
        PackageInfo info = new PackageInfo();
        info.packageName = "com.PelteRex";
        info.signatures = new Signature[] { new Signature(archive) };
        // The shadow answers getPackageArchiveInfo for this path with info, whatever the file's
        // bytes are.
        shadowOf(packages).setPackageArchiveInfo(apk.getAbsolutePath(), info);
    }

    /** Accepts the update dialog and returns the download's progress dialog. */
    private AlertDialog update() {
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件版本更新", shadowOf(offer).getTitle());
        // The message joins its parts with "\n\r" and shows the current version 1.0 and the
        // offered version 1.1.
        assertEquals("当前版本：1.0\n\r发现版本：1.1\n\r是否更新？", shadowOf(offer).getMessage().toString());
        click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(offer.isShowing());
        // After the click, the newest alert dialog is the download's progress dialog that the
        // positive button opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
        sign("c0ffee", "c0ffee");
        main screen = startMainAfterUpdateCheck();
        AlertDialog progress = update();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Accepts 99 as well as 100, so rounding of the last percentage does not fail the check.
        assertTrue(((ProgressBar) progress.findViewById(R.id.progress)).getProgress() >= 99);
        assertFalse(progress.isShowing());

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
        // The archive that StandIn serves has the same length as target/resources.apk.
        assertEquals(new File("target/resources.apk").length(), apk.length());
    }

    @Test
    public void archiveWithAnotherSignatureIsDeleted() throws Exception {
        // Different signatures on the installed app and the archive.
        sign("c0ffee", "badbad");
        main screen = startMainAfterUpdateCheck();
        AlertDialog progress = update();
        waitFor(() -> !progress.isShowing());
        // The mismatching archive is deleted and no installer is started.
        assertFalse(apk.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void failedDownloadClosesTheProgressAndSaysSo() throws Exception {
        // The download goes into a directory that does not exist, so the file cannot be written
        // and the failure toast appears.
        AppUpdater.downloadDir = folder.getRoot().getAbsolutePath() + "/no/such/";
        startMainAfterUpdateCheck();
        AlertDialog progress = update();
        waitFor(() -> !progress.isShowing());
        assertEquals("下载更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        // With versionCode 2 the installed app counts as current, so no update dialog is offered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.PelteRex").versionCode = 2;
        startMain();
        // The check runs off the main thread, so the test waits in real time first and then idles
        // for anything it posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means no alert dialog was shown at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
