/*
 * Exercises the checks that MainActivity and VideoPlayerActivity run on resume, each of which
 * reports through an AlertDialog whose OK button closes the screen. It also covers the messaging
 * service that turns pushes into notifications. The VPN case creates a real network link with the
 * host's ip command, so that test needs a Linux host that allows it. The other cases install
 * packages or change Build values through Robolectric shadows. Settings written by startMain
 * persist for the rest of a test, so later starts inherit the checks already enabled.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

// The checks on resume, in their order (VPN, harmful apps, emulator), and push notifications.
@RunWith(RobolectricTestRunner.class)
public class ResumeChecksTest {
    private static final String HARMFUL = "com.example.harmful";

    /**
     * Puts ip in front of the arguments and runs it, sharing the test's output streams. Any
     * nonzero exit fails the test, so a failed link setup stops it before the activity starts.
     */
    private static void ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicking OK posts work to the main looper, so the looper is idled before isFinishing is
     * checked.
     */
    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activeVpnComesBeforeTheOtherChecksAndClosesTheScreen() throws Exception {
        // A tunnel as a VPN holds it: up and running. A bare "ip tuntap" device has no carrier
        // until a process attaches, so a veth pair under a tun name stands in for it.
        ip("link", "add", "tuncheck0", "type", "veth", "peer", "name", "tuncheck1");
        // Both ends must be up for the link to count as running. The finally block removes the
        // link even when an assertion fails, and deleting one veth end removes its peer as well.
        try {
            ip("link", "set", "tuncheck0", "up");
            ip("link", "set", "tuncheck1", "up");
            // Harmful-app checking is enabled too, yet the latest dialog must carry the vpn text.
            MainActivity main = TestSupport.startMain("checkVPN", "true", "checkHarmfulApps", "true", "harmfulApps", HARMFUL);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.vpn), message(dialog));
            pressOk(dialog);
            assertTrue(main.isFinishing());
        } finally {
            ip("link", "delete", "tuncheck0");
        }
    }

    @Test
    public void harmfulAppsDialogNamesTheInstalledOnesOnMainScreenAndPlayer() throws Exception {
        PackageInfo harmful = new PackageInfo();
        harmful.packageName = HARMFUL;
        // Only HARMFUL is installed, so the dialog must name it and not the second listed package.
        // clicksPerAd of 1000 keeps the player opened later in this test from loading an
        // interstitial.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(harmful);
        String[] settings = {"checkVPN", "true", "checkHarmfulApps", "true", "harmfulApps", HARMFUL + ",com.example.missing",
                "checkkEmulator", "true", "clicksPerAd", "1000"};
        MainActivity main = TestSupport.startMain(settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(dialog).startsWith(main.getString(R.string.harmful_apps_dialog)));
        assertTrue(message(dialog).contains(HARMFUL));
        assertFalse(message(dialog).contains("com.example.missing"));
        pressOk(dialog);
        assertTrue(main.isFinishing());

        // The link points at a port with nothing listening, so nothing plays, but the player's
        // resume still runs the harmful-apps check.
        Intent play = new Intent().putExtra("type", "a").putExtra("link", "http://localhost:" + TestSupport.closedPort() + "/a.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains(HARMFUL));

        // With only the missing package listed, a fresh start shows no new dialog, so the latest
        // dialog is still the same object.
        TestSupport.settings("harmfulApps", "com.example.missing");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.startMain();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void emulatorBuildValuesGiveTheEmulatorError() throws Exception {
        // No emulator fingerprint is set yet, so even after the delayed check has had time to run,
        // no dialog exists.
        TestSupport.startMain("checkHarmfulApps", "false", "checkkEmulator", "true");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // An emulator-style fingerprint makes the check, still enabled by the first start's
        // settings, report the emulator string.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        MainActivity main = TestSupport.startMain();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.emulator), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /**
     * Returns the posted notification whose content title equals the given one, and fails the test
     * when none matches.
     */
    private static Notification notificationTitled(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void pushMessagesBecomeNotificationsOpeningTheirUrlOrTheApp() {
        MyMessagingService service = Robolectric.setupService(MyMessagingService.class);
        // A url field makes the content intent an ACTION_VIEW on that address. Without one, as in
        // the second message, the notification opens SplashActivity.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Maç başlıyor", "body", "Spor 1", "url", "https://page.example/mac")));
        Notification withUrl = notificationTitled("Maç başlıyor");
        assertEquals("Spor 1", shadowOf(withUrl).getContentText().toString());
        Intent opens = shadowOf(withUrl.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://page.example/mac", opens.getData().toString());

        service.onMessageReceived(new RemoteMessage(Map.of("title", "Duyuru", "body", "Yeni kanallar")));
        opens = shadowOf(notificationTitled("Duyuru").contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }
}
