/*
 * Small shared helpers: the backend address that every request builds on, an install id kept in
 * adpref, Base64 decoding for channel fields, text and date arithmetic, and a VPN check over the
 * network interfaces. baseUrl is a mutable static, so whichever code sets it last decides where
 * every later request goes.
 */
package com.jalsalio.tv.izle.pro.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class CommonUtils {
	// The backend's base URL; it points at this machine and may be set before the app starts.
	public static String baseUrl = "http://localhost:8080/";
	public static boolean animationsEnabled = true;
	public static int dialogButtonColor = 0xFF1E88E5;

	// A stable id of this install, kept in adpref once made.
	public static String getClientNumber(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("adpref", Context.MODE_PRIVATE);
		String clientNumber = prefs.getString("c_no", "");
		// An empty stored value counts as missing. The id is therefore made once and read back on
		// every later call; apply writes it to disk asynchronously, but the in-memory prefs hold
		// it at once.
		if (clientNumber.isEmpty()) {
			clientNumber = UUID.randomUUID().toString();
			prefs.edit().putString("c_no", clientNumber).apply();
		}
		return clientNumber;
	}

	// Channel names and logo URLs come as Base64 of UTF-8 text.
	public static String decode(String text) {
		// Base64.DEFAULT accepts line breaks in the input. Input that is not valid Base64 throws
		// IllegalArgumentException.
		return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
	}

	// Joins a line-wrapped text into one line.
	public static String unwrap(String text) {
		return text.replaceAll("[\\r\\n]", "");
	}

	// The difference in whole hours.
	public static int getDateDifference(Date now, Date then) {
		// Integer division truncates toward zero: a gap of 90 minutes gives 1. When then is after
		// now the result is negative, so 90 minutes ahead gives -1.
		return (int) ((now.getTime() - then.getTime()) / 3600000L);
	}

	public static void collectKeys(HashMap<String, Object> map, ArrayList<String> keys) {
		// Appends to the list, so keys already in it stay and duplicates are kept.
		keys.addAll(map.keySet());
	}

	// True when a network interface that is up is a VPN tunnel.
	public static boolean isVpnActive() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = networkInterface.getName();
				// Matches only by interface-name prefix, and an interface that is down never
				// counts. A SocketException during the scan makes the answer false.
				if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
					return true;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return false;
	}
}
