/*
 * Gives the tests one way to seed the adpref settings, start MainActivity and wait on asynchronous
 * work. startMain writes its defaults first and the caller's pairs after them, so the caller's
 * values win.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalsalio.tv.izle.pro.Utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Helpers shared by the tests.
final class TestSupport {
    private TestSupport() {}

    // Runs the main looper until the condition holds, as work from other threads arrives.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 400 rounds, each a 25 ms real sleep plus 100 ms of looper time,
        // which is about ten seconds of sleep in all. The final assert fails with a message if the
        // condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    // Stores settings in adpref as the launcher does, key and value in turn.
    static SharedPreferences settings(String... keysAndValues) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("adpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Pairs are read two at a time and all values are stored as strings, so an odd count
        // throws on the missing value. commit writes synchronously, so the activity sees the
        // values as soon as it starts.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
        return prefs;
    }

    // Opens the main screen with the settings it needs and the given ones, against no backend
    // unless a test has pointed baseUrl at one.
    static MainActivity startMain(String... keysAndValues) throws IOException {
        // Only the default address is swapped for a closed port. The field is static, so the swap
        // lasts for later tests, and a URL a test set itself is kept.
        if (CommonUtils.baseUrl.equals("http://localhost:8080/")) {
            CommonUtils.baseUrl = "http://localhost:" + closedPort() + "/";
        }
        settings("reklamlaGirisSaati", "0", "reklamlaGirisSaati2", "1", "reklamlaGiris", "false");
        settings(keysAndValues);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int closedPort() throws IOException {
        // Binds to any free port and closes the socket at once, returning a port with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
