/*
 * Each test first stores settings through TestSupport.settings and then builds ForcedAdActivity.
 * The defaults set the prompt text and turn off both the ad-free button and the banner, and a test
 * can override any of them. The tests fetch the ad listeners the screen registered, on the
 * interstitialAd field by reflection or on the banner view, and call them in the order an ad SDK
 * would. lastClick in adpref is read with a default of 0, so 0 means it was never set.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

// The forced-ad screen's ways in; each test drives the listener that the screen gave the ad
// stand-in, as the ad SDK would.
@RunWith(RobolectricTestRunner.class)
public class ForcedAdActivityTest {
    private ForcedAdActivity screen;
    private Button login;

    private void open(String... settings) {
        // The settings passed to open are written after these defaults, so a test can override any
        // one of them.
        TestSupport.settings("reklamlaGirisText", "Reklama tıklayın", "reklamlaGirisAcilmayanCihazlar", "false", "loadBanner", "false");
        TestSupport.settings(settings);
        screen = Robolectric.buildActivity(ForcedAdActivity.class).setup().get();
        login = screen.findViewById(R.id.btn_giris);
    }

    private AdListener interstitial() {
        // Reads the private interstitialAd field by name, so renaming that field in the activity
        // breaks these tests.
        InterstitialAd ad = ReflectionHelpers.getField(screen, "interstitialAd");
        return ad.getAdListener();
    }

    private long lastClick() {
        return TestSupport.settings().getLong("lastClick", 0);
    }

    @Test
    public void clickedInterstitialUnlocksLogin() {
        open();
        assertFalse(login.isEnabled());
        // Before any ad event, the login button is disabled and shows the loading text.
        assertEquals(screen.getString(R.string.ad_loading), login.getText().toString());
        interstitial().onAdLoaded();
        assertEquals(screen.getString(R.string.see_ad), login.getText().toString());
        login.performClick();
        // Once the ad has loaded but not been clicked, a tap only gives the not_loaded_yet toast.
        assertEquals(screen.getString(R.string.not_loaded_yet), ShadowToast.getTextOfLatestToast());

        // A click on the ad switches the button to login and stamps lastClick. After that, back is
        // ignored and only the login tap finishes the screen.
        interstitial().onAdClicked();
        assertEquals(screen.getString(R.string.login), login.getText().toString());
        assertTrue(lastClick() > 0);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        login.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adClosedUnclickedLocksLoginAgain() {
        open();
        interstitial().onAdLoaded();
        // Closing the ad without a click resets the button to loading and shows the fail_closed
        // toast. A later load failure neither stamps lastClick nor closes the screen.
        interstitial().onAdClosed();
        assertFalse(login.isEnabled());
        assertEquals(screen.getString(R.string.ad_loading), login.getText().toString());
        assertEquals(screen.getString(R.string.fail_closed), ShadowToast.getTextOfLatestToast());
        interstitial().onAdFailedToLoad(3);
        assertEquals(0, lastClick());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void adFreeCountdownLetsTheUserInAfterThreeMinutes() {
        // The ad-free setting shows the second button, and confirming its dialog starts the
        // countdown. After 170 seconds the screen is still open and the button disabled. 11 more
        // seconds pass the 180-second, three-minute mark, and the user is let in.
        open("reklamlaGirisAcilmayanCihazlar", "true");
        Button adFree = screen.findViewById(R.id.btn_reklamsiz_giris);
        assertEquals(View.VISIBLE, adFree.getVisibility());
        adFree.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor advances the paused main looper's clock and runs the delayed tasks posted to it,
        // so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertFalse(adFree.isEnabled());
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(screen.isFinishing());
        assertTrue(lastClick() > 0);
    }

    @Test
    public void openedBannerLetsTheUserInEightSecondsLater() throws Exception {
        // With the banner enabled, the ad-free button is hidden and the banner is the first child
        // of adContainer.
        open("loadBanner", "true");
        assertEquals(View.GONE, screen.findViewById(R.id.btn_reklamsiz_giris).getVisibility());
        AdView banner = (AdView) ((LinearLayout) screen.findViewById(R.id.adContainer)).getChildAt(0);
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
        long opened = System.currentTimeMillis();
        banner.getAdListener().onAdOpened();
        TestSupport.waitFor(() -> login.isEnabled());
        // This compares wall-clock times, so the unlock must come at least 8000 ms after
        // onAdOpened.
        assertTrue(System.currentTimeMillis() - opened >= 8000);
        login.performClick();
        assertTrue(screen.isFinishing());
        // lastClick is stamped when the user gets in, so it cannot be earlier than the banner's
        // opening time.
        assertTrue(lastClick() >= opened);
    }
}
