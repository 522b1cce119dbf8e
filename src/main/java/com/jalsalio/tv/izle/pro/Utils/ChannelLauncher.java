/*
 * Turns a channel record, a map parsed from the backend's JSON, into an Intent for the web screen
 * or the player. The intent carries the record's link, kind, optional extras and headers.
 */
package com.jalsalio.tv.izle.pro.Utils;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.tv.izle.pro.VideoPlayerActivity;
import com.jalsalio.tv.izle.pro.WebviewwActivity;

import java.util.HashMap;

public class ChannelLauncher {
	// Extras that a channel record may carry on to its screen.
	private static final String[] OPTIONAL_EXTRAS = {"linktype", "link2", "linkpart"};

	// Opens a channel: kind "w" is a page for the web screen, any other a stream for the player.
	// The session key goes on as the request header "key", beside the channel's own headers.
	public static void open(Activity activity, HashMap<String, Object> channel, String sessionKey) {
		String type = channel.get("e").toString();
		Intent intent = new Intent();
		intent.setClass(activity, type.equals("w") ? WebviewwActivity.class : VideoPlayerActivity.class);
		// Key c is the link and e is the kind. Both must be present, or toString throws.
		intent.putExtra("link", channel.get("c").toString());
		intent.putExtra("type", type);
		for (String extra : OPTIONAL_EXTRAS) {
			if (channel.get(extra) != null) {
				intent.putExtra(extra, channel.get(extra).toString());
			}
		}
		HashMap<String, Object> headers = new HashMap<>();
		if (channel.get("headers") != null) {
			// The headers arrive as JSON object text. Parsing them into a map lets the key entry
			// be added, and the whole set is then sent again as one JSON string extra.
			headers = new Gson().fromJson(channel.get("headers").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
		}
		// Replaces any key header the record carried, so the opened screen always gets the session
		// key.
		headers.put("key", sessionKey);
		intent.putExtra("headers", new Gson().toJson(headers));
		activity.startActivity(intent);
	}
}
