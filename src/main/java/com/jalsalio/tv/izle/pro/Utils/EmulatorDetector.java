/*
 * Reports whether the device's Build fingerprint, model, manufacturer, brand, device, hardware or
 * product matches any of a fixed set of emulator patterns. Any single match makes the answer true.
 */
package com.jalsalio.tv.izle.pro.Utils;

import android.content.Context;
import android.os.Build;

public class EmulatorDetector {

	public interface EmulatorCallback {
		void onResult(boolean isEmulator);
	}

	public static EmulatorDetector with(Context context) {
		return new EmulatorDetector();
	}

	// Checks the device's Build values off the main thread and answers on that thread.
	public void detect(final EmulatorCallback callback) {
		// The callback runs on this new thread. A caller that touches views must post back to the
		// UI thread itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onResult(isEmulator());
			}
		}).start();
	}

	private boolean isEmulator() {
		// The checks short-circuit at the first match. A device whose values match none of them
		// gives false.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.startsWith("sdk")
				|| Build.PRODUCT.equals("google_sdk")
				|| Build.PRODUCT.equals("vbox86p");
	}
}
