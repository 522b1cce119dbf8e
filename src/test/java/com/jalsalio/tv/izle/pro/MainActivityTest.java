/*
 * Drives MainActivity under Robolectric: each test writes settings through TestSupport.startMain,
 * then checks views, started intents or dialogs. tabTitles reads the category tabs back as one
 * comma-terminated string, so an expected value of "Spor," means exactly one tab. Settings stay in
 * the shared preferences for the rest of a test. A second startMain inside one test therefore
 * keeps the earlier keys unless it overwrites them.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

// The main screen's categories, menu, announcement, counter page, ads, ad timer and exit.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Appends every tab's text followed by a comma, so tabs A, B and C give "A,B,C," and no tabs
     * give an empty string.
     */
    private static String tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(',');
        }
        return titles.toString();
    }

    /**
     * The ten entries replace the default categories by position. Index 0 renames Spor to Futbol,
     * index 1 hides Ulusal, and empty objects keep the default. Index 6 appears only because it
     * sets visibility to true, which together gives the six titles expected below.
     */
    @Test
    public void kategorilerOverridesCategoriesByPositionOnlyWithTenEntries() throws Exception {
        // The first tab's icon is a 16x16 PNG in a data URI.
        MainActivity main = TestSupport.startMain("kategoriler", "[{\"title\":\"Futbol\",\"icon\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAHUlEQVR4XmN4amlKEmLAFMKPRjUQg0Y1EINorwEA6XlTEJ00zS0AAAAASUVORK5CYII=\"},"
                + "{\"visibility\":\"false\"},{},{},{},{},{\"title\":\"Müzik\",\"visibility\":\"true\"},{},{},{}]");
        assertEquals("Futbol,Belgesel,Sinema,Dizi,Diğer,Müzik,", tabTitles(main));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The icon comes from the data URI after setup returns, so the test waits for it instead
        // of asserting at once.
        TestSupport.waitFor(() -> tabs.getTabAt(0).getIcon() != null);

        // A one-entry list is not applied at all, so the six default titles come back.
        main = TestSupport.startMain("kategoriler", "[{\"title\":\"Futbol\"}]");
        assertEquals("Spor,Ulusal,Belgesel,Sinema,Dizi,Diğer,", tabTitles(main));
    }

    @Test
    public void oneVisibleCategoryHidesTheTabStrip() throws Exception {
        String hidden = "{\"visibility\":\"false\"}";
        // One default entry followed by nine hidden ones leaves only Spor, and with a single tab
        // the strip itself is GONE.
        MainActivity main = TestSupport.startMain("kategoriler", "[{}," + String.join(",", java.util.Collections.nCopies(9, hidden)) + "]");
        assertEquals("Spor,", tabTitles(main));
        assertEquals(View.GONE, main.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void menuSharesOpensLinksAndAbout() throws Exception {
        MainActivity main = TestSupport.startMain("biziOnerin", "Bizi deneyin", "telegramLink", "https://t.me/x",
                "instagramLink", "https://instagram.com/x");
        // The overflow is a plain view whose click opens a PopupMenu. The listener is taken from
        // Robolectric's shadow so that items can be clicked without showing a real menu.
        main.findViewById(R.id.fakeOverflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        // Item 0 is never clicked, so its null entry only keeps the array aligned with menu
        // positions.
        String[] expected = {null, Intent.ACTION_CHOOSER, "https://t.me/x", "https://instagram.com/x", InfoActivity.class.getName()};
        // Each remaining item must consume the click and start one intent. The intent is
        // identified by its component class, else its data URI, else its action, which is how the
        // share item shows up as ACTION_CHOOSER.
        for (int i = 1; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            assertTrue(listener.onMenuItemClick(item));
            Intent started = shadowOf(main).getNextStartedActivity();
            String seen = started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getData() != null ? started.getData().toString() : started.getAction();
            assertEquals(expected[i], seen);
            // The chooser wraps the real share intent in EXTRA_INTENT. Its text comes from the
            // biziOnerin setting and the chooser title from the share_app string.
            if (i == 1) {
                Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("Bizi deneyin", shared.getStringExtra(Intent.EXTRA_TEXT));
                assertEquals(main.getString(R.string.share_app), started.getStringExtra(Intent.EXTRA_TITLE).toString());
            }
        }
    }

    @Test
    public void announcementShownOnlyWhenOpen() throws Exception {
        // The l_web block shows the duyuru text only while duyuruAcik is "true". The second start
        // leaves duyuru stored but turns the announcement off.
        MainActivity main = TestSupport.startMain("duyuruAcik", "true", "duyuru", "Yeni kanallar");
        assertEquals(View.VISIBLE, main.findViewById(R.id.l_web).getVisibility());
        assertEquals("Yeni kanallar", ((TextView) main.findViewById(R.id.tx_duyuru)).getText().toString());

        main = TestSupport.startMain("duyuruAcik", "false");
        assertEquals(View.GONE, main.findViewById(R.id.l_web).getVisibility());
    }

    @Test
    public void counterPageAndBannerShowOnceLoaded() throws Exception {
        MainActivity main = TestSupport.startMain();
        WebView counter = main.findViewById(R.id.webview1);
        // The counter page is a bundled asset, and reading one byte proves the file exists and is
        // not empty.
        assertEquals("file:///android_asset/sayac.html", shadowOf(counter).getLastLoadedUrl());
        assertTrue(RuntimeEnvironment.getApplication().getAssets().open("sayac.html").read() != -1);

        // The banner is the first child of adContainer and stays GONE until its AdListener reports
        // a load, which the test triggers by hand.
        AdView banner = (AdView) ((LinearLayout) main.findViewById(R.id.adContainer)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void adTimerOpensForcedAdUnlessLastClickIsTooRecent() throws Exception {
        // With reklamlaGiris true the forced ad is started by delayed work, so the test waits for
        // any started activity before checking its class.
        MainActivity main = TestSupport.startMain("reklamlaGiris", "true");
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ForcedAdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // lastClick is written as a long holding the current time, unlike the string settings. A
        // click this recent makes the screen skip the ad and set the boolean ignore flag instead.
        TestSupport.settings().edit().putLong("lastClick", System.currentTimeMillis()).commit();
        MainActivity again = TestSupport.startMain("reklamlaGiris", "true");
        // Sleeping and then idling gives the delayed work its chance to run before the test
        // asserts that nothing was started.
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(TestSupport.settings().getBoolean("ignore", false));
    }

    @Test
    public void backAsksAndOnlyConfirmCloses() throws Exception {
        MainActivity main = TestSupport.startMain();
        // The back press only opens a dialog. The negative button must leave the screen open; only
        // the positive ÇIK button finishes it.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("ÇIK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
