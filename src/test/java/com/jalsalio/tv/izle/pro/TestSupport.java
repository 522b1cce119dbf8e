package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

// Helpers shared by the tests.
final class TestSupport {
    private TestSupport() {}

    // Runs the main looper until the condition holds, as work from other threads arrives.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    // Stores settings in adpref as the launcher does, key and value in turn.
    static SharedPreferences settings(String... keysAndValues) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("adpref", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
        return RuntimeEnvironment.getApplication().getSharedPreferences("adpref", Context.MODE_PRIVATE);
    }
}
