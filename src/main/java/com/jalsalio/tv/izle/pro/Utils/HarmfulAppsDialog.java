/*
 * Checks a configured list of package names against the installed apps. If any is installed, it
 * shows a dialog that only its OK button can close, and OK finishes the activity. Title, message
 * and packages are plain setters that show reads, so they must be set before it runs.
 */
package com.jalsalio.tv.izle.pro.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class HarmfulAppsDialog {
	private final Activity activity;
	private String title = "";
	private String message = "";
	private String[] packages = new String[0];

	public HarmfulAppsDialog(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPackages(String[] packages) {
		this.packages = packages;
	}

	// Shows a dialog naming the installed packages, whose OK closes the activity; nothing when
	// none of them is installed.
	public void show() {
		ArrayList<String> installed = new ArrayList<>();
		for (String packageName : packages) {
			try {
				// Names are trimmed, so list entries with surrounding spaces still match. An app
				// counts as absent when getPackageInfo throws NameNotFoundException.
				activity.getPackageManager().getPackageInfo(packageName.trim(), 0);
				installed.add(packageName.trim());
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		if (installed.isEmpty()) {
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		dialog.setTitle(title);
		// The installed names follow the message after a blank line, one per line, in the order
		// they were given.
		dialog.setMessage(message + "\n\n" + String.join("\n", installed));
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		// Without this, back or a touch outside would close the dialog and leave the activity
		// running.
		dialog.setCancelable(false);
		dialog.show();
	}
}
