/*
 * Plays links through VideoPlayerActivity against an in-process HttpServer and asserts on what
 * reached that server. Each request's path is recorded with its headers, so a test learns what the
 * player asked for by waiting on a path. play builds an intent with type "a", the link and
 * optional extra pairs, then runs the activity through setup. Private fields such as player and
 * interstitialAd are read by reflection to check the player's state and whether an interstitial
 * was loaded.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The player against a local server that records each request: "/token" answers a link part,
// anything else is missing, so a stream fails once it has been asked for.
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private HttpServer server;
    private String base;
    /**
     * The map is written on the server's handler thread and read on the test thread, hence the
     * concurrent map. A repeated path keeps only the latest headers.
     */
    private final Map<String, Headers> requests = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.put(path, exchange.getRequestHeaders());
            // Only /token has a body, returned with 200. Every other path gets 404 with length -1,
            // meaning no body, so any stream request fails after being recorded.
            byte[] body = path.equals("/token") ? "part.m3u8\n".getBytes() : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        // clicksPerAd of 1000 keeps ordinary opens free of interstitials, and izlemacReferer
        // supplies the Referer for izlemac: links.
        TestSupport.settings("clicksPerAd", "1000", "izlemacReferer", "https://ref.example/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Extras are key and value pairs added after type and link, so a pair can overwrite either of
     * those.
     */
    private ActivityController<VideoPlayerActivity> play(String link, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("type", "a").putExtra("link", link);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private Headers awaitRequest(String path) throws Exception {
        TestSupport.waitFor(() -> requests.containsKey(path));
        return requests.get(path);
    }

    @Test
    public void eachLinkTypeIsRequestedWithItsHeaders() throws Exception {
        // Each case is a linktype and a path. An empty linktype leaves the type to the path's
        // ending, as for /d.mpd. Keys from the headers JSON, User-Agent included, must reach the
        // server.
        String[][] cases = {{"m3u8", "/a"}, {"mp4", "/b"}, {"mpd", "/c"}, {"", "/d.mpd"}, {"", "/e.mp4"}, {"", "/f.m3u8"}};
        for (String[] linkCase : cases) {
            play(base + linkCase[1], "linktype", linkCase[0], "headers", "{\"key\":\"k1\",\"User-Agent\":\"UA/1\"}");
            Headers headers = awaitRequest(linkCase[1]);
            assertEquals("k1", headers.getFirst("key"));
            assertEquals("UA/1", headers.getFirst("User-Agent"));
        }
        // The izlemac: prefix is dropped from the URL, and the stored izlemacReferer is sent as
        // both Referer and Origin.
        play("izlemac:" + base + "/g", "linktype", "m3u8");
        Headers headers = awaitRequest("/g");
        assertEquals("https://ref.example/", headers.getFirst("Referer"));
        assertEquals("https://ref.example/", headers.getFirst("Origin"));
    }

    @Test
    public void failedStreamShowsChannelClosedAndTriesLink2Once() throws Exception {
        // With nothing listening the stream fails: channelClosed shows, the video is hidden, and
        // the screen finishes after starting a new player whose link is the old link2.
        String closed = "http://localhost:" + TestSupport.closedPort();
        VideoPlayerActivity player = play(closed + "/a.mp4", "link2", closed + "/backup.mp4").get();
        TestSupport.waitFor(() -> player.findViewById(R.id.channelClosed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.videoContainer).getVisibility());
        assertTrue(player.isFinishing());
        Intent backup = shadowOf(player).getNextStartedActivity();
        assertEquals(closed + "/backup.mp4", backup.getStringExtra("link"));

        // The started intent is replayed. Its failure shows channelClosed again but neither starts
        // another player nor finishes, so link2 is tried only once.
        VideoPlayerActivity second = Robolectric.buildActivity(VideoPlayerActivity.class, backup).setup().get();
        TestSupport.waitFor(() -> second.findViewById(R.id.channelClosed).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());

        // A link type that no player handles is a closed channel too.
        VideoPlayerActivity unknown = play(base + "/a.flv", "linktype", "flv").get();
        // No wait is needed here, because the closed view is already visible when setup returns.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.channelClosed).getVisibility());
    }

    @Test
    public void linkpartIsFetchedAndAppendedFirst() throws Exception {
        // The body of the linkpart URL, "part.m3u8" without its newline, is appended to the link,
        // so the player asks for /live/part.m3u8.
        play(base + "/live/", "linktype", "m3u8", "linkpart", base + "/token");
        awaitRequest("/live/part.m3u8");
    }

    @Test
    public void janjuaPageIsLoadedWithItsRefererAndItsAlertIsPlayed() throws Exception {
        // A janjua link holds a referer and a page URL separated by a bar. The page loads in the
        // WebView with that Referer header.
        VideoPlayerActivity player = play("janjua:https://ref.example/|" + base + "/page").get();
        WebView page = player.findViewById(R.id.webView);
        assertEquals(base + "/page", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://ref.example/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        JsResult result = new JsResult(r -> { });
        // The page reports the stream through a JavaScript alert whose message is the URL. The
        // client must handle the alert, and the player must then request that URL.
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, base + "/page", base + "/h.m3u8", result));
        awaitRequest("/h.m3u8");

        // A repeated alert plays the reported URL in a new player and releases the old one.
        SimpleExoPlayer first = ReflectionHelpers.getField(player, "player");
        shadowOf(page).getWebChromeClient().onJsAlert(page, base + "/page", base + "/i.m3u8", result);
        awaitRequest("/i.m3u8");
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test
    public void lifecycleDrivesThePlayer() {
        ActivityController<VideoPlayerActivity> controller = play(base + "/a", "linktype", "m3u8");
        SimpleExoPlayer player = ReflectionHelpers.getField(controller.get(), "player");
        // setup resumes the activity, so playWhenReady starts true and then follows each pause and
        // resume. Stopping finishes the screen.
        assertTrue(player.getPlayWhenReady());
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void everyClicksPerAdthOpenLoadsAnInterstitial() {
        // With clicksPerAd at 2, each open adds one to allClicks. The first open (count 1) loads
        // nothing and the second (count 2) loads an interstitial.
        TestSupport.settings("clicksPerAd", "2");
        assertNull(ReflectionHelpers.getField(play(base + "/a", "linktype", "m3u8").get(), "interstitialAd"));
        assertNotNull(ReflectionHelpers.getField(play(base + "/a", "linktype", "m3u8").get(), "interstitialAd"));
        assertEquals(2, TestSupport.settings().getInt("allClicks", 0));

        // With no clicksPerAd stored, no open shows one.
        TestSupport.settings().edit().remove("clicksPerAd").commit();
        assertNull(ReflectionHelpers.getField(play(base + "/a", "linktype", "m3u8").get(), "interstitialAd"));
    }
}
