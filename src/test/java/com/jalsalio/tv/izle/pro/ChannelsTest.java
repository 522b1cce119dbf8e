/*
 * Before each test, StubBackend starts, baseUrl points at it, and TestSupport.startMain opens
 * MainActivity; the setup then waits for the first grid's adapter. After each test the backend
 * stops and baseUrl moves to a TestSupport.closedPort address. The tests read tiles through the
 * adapter's getView, click them, and inspect the intents the activities started through
 * Robolectric shadows. headersOf parses the headers extra back into a map, the same form
 * ChannelLauncher writes.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.tv.izle.pro.Utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.StubBackend;

// The main screen's channels from the stub backend: the grid, the highlight, opening a channel,
// refresh, search and a failed fetch.
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private HttpServer backend;
    private MainActivity main;
    private GridView spor;

    @Before
    public void loadChannels() throws Exception {
        backend = StubBackend.start(0);
        CommonUtils.baseUrl = "http://localhost:" + backend.getAddress().getPort() + "/";
        main = TestSupport.startMain();
        spor = main.findViewById(R.id.listview1);
        // Only the first grid is awaited here. Tests that use other grids wait for those
        // themselves.
        TestSupport.waitFor(() -> spor.getAdapter() != null);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop(0);
        CommonUtils.baseUrl = "http://localhost:" + TestSupport.closedPort() + "/";
    }

    private static String nameOf(View tile) {
        return ((TextView) tile.findViewById(R.id.textview1)).getText().toString();
    }

    private HashMap<String, Object> headersOf(Intent intent) {
        // Reverses ChannelLauncher's toJson, so the map reads like the one the launcher built.
        return new Gson().fromJson(intent.getStringExtra("headers"), new TypeToken<HashMap<String, Object>>(){}.getType());
    }

    @Test
    public void tilesShowDecodedNamesAndTheHighlightFollowsSelection() {
        // The count of 3 and the name "Spor 1" come from the backend's first category. The
        // readable name shows the tile text has already been decoded from Base64.
        assertEquals(3, spor.getCount());
        assertEquals("Spor 1", nameOf(spor.getAdapter().getView(0, null, spor)));
        View tile = spor.getAdapter().getView(1, null, spor).findViewById(R.id.linear1);
        // getCreatedFromResId reveals which drawable resource built a background, so an unselected
        // tile must use grid_bg.
        assertEquals(R.drawable.grid_bg, shadowOf(tile.getBackground()).getCreatedFromResId());

        // Calling the listener directly acts as a selection move. A fresh getView then shows
        // position 1 redrawn with grid_bg_2.
        spor.getOnItemSelectedListener().onItemSelected(spor, null, 1, 1);
        tile = spor.getAdapter().getView(1, null, spor).findViewById(R.id.linear1);
        assertEquals(R.drawable.grid_bg_2, shadowOf(tile.getBackground()).getCreatedFromResId());
    }

    @Test
    public void tapAndEnterOpenChannelsWithTheSessionKey() {
        // A tap on the first tile goes through ChannelLauncher. Its kind is a, so it opens the
        // player with link, type and the optional extras copied from the record.
        spor.getAdapter().getView(0, null, spor).performClick();
        Intent stream = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals("https://stream.example/spor1/index.m3u8", stream.getStringExtra("link"));
        assertEquals("a", stream.getStringExtra("type"));
        assertEquals("m3u8", stream.getStringExtra("linktype"));
        assertEquals("https://backup.example/spor1.m3u8", stream.getStringExtra("link2"));
        HashMap<String, Object> headers = headersOf(stream);
        // The record's own User-Agent header survives next to the added key.
        assertEquals("KanalRehberi/1.0", headers.get("User-Agent"));
        String key = headers.get("key").toString();
        // The session key's first seven characters must equal its last seven. This checks the
        // key's form without knowing its value.
        assertEquals(key.substring(0, 7), key.substring(key.length() - 7));

        // Enter with nothing selected opens the first tile; D-pad centre opens the selected one.
        assertTrue(spor.requestFocusFromTouch());
        spor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://stream.example/spor1/index.m3u8", shadowOf(main).getNextStartedActivity().getStringExtra("link"));
        // ChannelLauncher sends only kind w to the web screen, so D-pad centre on the third tile
        // must open a w record. Its headers carry the same key plus the record's Referer.
        spor.setSelection(2);
        spor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewwActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(key, headersOf(page).get("key"));
        assertEquals("https://page.example/", headersOf(page).get("Referer"));
    }

    @Test
    public void searchFindsLoadedChannelsByNameAndOpensOne() throws Exception {
        GridView belgesel = main.findViewById(R.id.listview3);
        // The expected count of 7 assumes the first three grids have loaded, so both remaining
        // grids are awaited before search opens.
        TestSupport.waitFor(() -> belgesel.getAdapter() != null && ((GridView) main.findViewById(R.id.listview2)).getAdapter() != null);
        main.findViewById(R.id.fakeSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent from the fake search button carries sessionKey. Building SearchActivity from
        // it gives the same extras the real hand-over would.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        GridView results = search.findViewById(R.id.gridview1);
        // With an empty query every saved channel is listed, 7 across the loaded categories.
        assertEquals(7, results.getCount());

        ((EditText) search.findViewById(R.id.edittext1)).setText("SPOR");
        assertEquals(2, results.getCount());
        View second = results.getAdapter().getView(1, null, results);
        assertEquals("Spor Arena", nameOf(second));
        second.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals("https://stream.example/arena/live.mp4", opened.getStringExtra("link"));
        // The key header must equal the sessionKey extra that SearchActivity received, so the key
        // passes unchanged from the main screen to the channel.
        assertEquals(intent.getStringExtra("sessionKey"), headersOf(opened).get("key"));
    }

    /**
     * Clicks the search button, then counts the channels saved under searchData in adpref.
     */
    private int searchDataSize() {
        main.findViewById(R.id.fakeSearch).performClick();
        return new Gson().fromJson(TestSupport.settings().getString("searchData", ""), java.util.List.class).size();
    }

    @Test
    public void refreshFetchesAgainAndAFailedFetchSaysSo() throws Exception {
        GridView ulusal = main.findViewById(R.id.listview2);
        GridView belgesel = main.findViewById(R.id.listview3);
        TestSupport.waitFor(() -> belgesel.getAdapter() != null && ulusal.getAdapter() != null);
        int loaded = searchDataSize();
        // The old adapters are kept in an array so the lambda can compare against them. A refresh
        // shows as all three grids getting new adapters.
        ListAdapter[] first = {spor.getAdapter(), ulusal.getAdapter(), belgesel.getAdapter()};
        main.findViewById(R.id.fakeOverflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the overflow menu must be the refresh entry, which is checked by its title.
        MenuItem refresh = popup.getMenu().getItem(0);
        assertEquals("Yenile", refresh.getTitle().toString());
        // The shadow hands back the listener MainActivity set, so calling it acts as a tap on the
        // menu item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(refresh);
        TestSupport.waitFor(() -> spor.getAdapter() != first[0] && ulusal.getAdapter() != first[1] && belgesel.getAdapter() != first[2]);
        // The search screen gets each channel once, not once per fetch.
        assertEquals(loaded, searchDataSize());

        // With the backend stopped, the next refresh's requests fail. The test then waits for the
        // load-failure toast instead of new adapters.
        backend.stop(0);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(refresh);
        TestSupport.waitFor(() -> "Kanallar yüklenemedi".equals(ShadowToast.getTextOfLatestToast()));
    }
}
