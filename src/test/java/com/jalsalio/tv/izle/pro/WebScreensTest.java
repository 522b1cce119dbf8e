/*
 * Opens WebviewwActivity, Webvieww2Activity and InfoActivity directly and checks what their
 * WebViews loaded. It also checks which links leave the page and how the back and toolbar buttons
 * close the screens. The WebView shadows record loads, headers and goBack calls, so no network is
 * needed. Every test starts with a high clicksPerAd and a telegramLink in the settings.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The web channel screen, the portal screen and the About screen.
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void settings() {
        TestSupport.settings("clicksPerAd", "1000", "telegramLink", "https://t.me/x");
    }

    /**
     * Builds a type "w" intent whose headers value is JSON text or null.
     */
    private WebviewwActivity open(String link, String headers) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewwActivity.class)
                .putExtra("link", link).putExtra("type", "w").putExtra("headers", headers);
        return Robolectric.buildActivity(WebviewwActivity.class, intent).setup().get();
    }

    @Test
    public void pagesLoadAsUrlsWithHeadersOrAsHtml() {
        // The key header is passed along with the load, while User-Agent is moved into the
        // WebView's settings.
        WebView web = open("https://page.example/", "{\"key\":\"k1\",\"User-Agent\":\"UA/2\"}").findViewById(R.id.webview1);
        assertEquals("https://page.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals("k1", shadowOf(web).getLastAdditionalHttpHeaders().get("key"));
        assertEquals("UA/2", web.getSettings().getUserAgentString());

        // A data:text/html link is loaded as data instead of as a URL. The shadow holds that data
        // Base64-encoded, so it is decoded before being compared with the HTML after the comma.
        web = open("data:text/html,<h1>Doğa</h1>", null).findViewById(R.id.webview1);
        String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertEquals("<h1>Doğa</h1>", html);
    }

    @Test
    public void goLinksOpenThePlayerWithTheMediaType() {
        WebviewwActivity screen = open("https://page.example/", null);
        WebView web = screen.findViewById(R.id.webview1);
        // A go: link is taken over and opened in the player with the prefix removed, linktype mpd
        // from the ending and type a. An ordinary URL returns false and stays in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "go:https://s.example/live.mpd"));
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://s.example/live.mpd", player.getStringExtra("link"));
        assertEquals("mpd", player.getStringExtra("linktype"));
        assertEquals("a", player.getStringExtra("type"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://page.example/2"));
    }

    @Test
    public void backLeavesFullscreenThenGoesBackInThePageThenCloses() {
        WebviewwActivity screen = open("https://page.example/", null);
        WebView web = screen.findViewById(R.id.webview1);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Showing a custom view makes videoLayout visible and sets the fullscreen flag. The
        // callback records when the screen hides the view again.
        assertNotNull(chrome.getVideoLoadingProgressView());
        boolean[] hidden = {false};
        chrome.onShowCustomView(new View(screen), () -> hidden[0] = true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoLayout).getVisibility());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Even with page history available, the first back only leaves fullscreen: it calls the
        // callback, hides videoLayout and clears the flag without going back.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, screen.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        // The next back goes back in the page. Once there is no history, back finishes the screen.
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(web).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void portalLoadsItsPageUnderAToolbarWithBack() {
        Webvieww2Activity portal = Robolectric.buildActivity(Webvieww2Activity.class).setup().get();
        WebView page = portal.findViewById(R.id.webview1);
        assertEquals("https://tvportal.example", shadowOf(page).getLastLoadedUrl());
        // The portal's WebView never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        assertNotNull(portal.getSupportActionBar());
        Toolbar toolbar = portal.findViewById(R.id._toolbar);
        // The toolbar's navigation button is the ImageButton among its children, and clicking it
        // must finish the portal.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(portal.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTelegram() {
        InfoActivity about = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The About screen shows the version text and opens the telegramLink stored by the Before
        // step.
        assertEquals("Sürüm 1.0", ((android.widget.TextView) about.findViewById(R.id.tx_versiyon)).getText().toString());
        about.findViewById(R.id.imageview1).performClick();
        Intent telegram = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://t.me/x", telegram.getData().toString());
    }
}
