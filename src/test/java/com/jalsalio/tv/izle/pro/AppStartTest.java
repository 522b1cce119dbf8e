/*
 * Starts StubBackend on a free port for each test and points CommonUtils.baseUrl at it. The main
 * test then follows the real launch path: SplashActivity fetches the settings, stores them in
 * adpref and starts MainActivity, whose grids fill from the backend. Another test checks the
 * application class and ProviderInstaller's failure without Play services. After each test the
 * backend stops and baseUrl is moved to a TestSupport.closedPort address, so requests left over
 * from one test do not reach a later test's server.
 */
package com.jalsalio.tv.izle.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.tabs.TabLayout;
import com.jalsalio.tv.izle.pro.Utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.StubBackend;

// The app's start against the stub backend; the README's start command runs it. It prints the tab
// titles and each visible grid's channels and saves the main screen as target/main-screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        backend = StubBackend.start(0);
        CommonUtils.baseUrl = "http://localhost:" + backend.getAddress().getPort() + "/";
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop(0);
        CommonUtils.baseUrl = "http://localhost:" + TestSupport.closedPort() + "/";
    }

    @Test
    public void applicationStartsByCatchingTheAbsenceOfPlayServices() {
        // Robolectric builds the application class that the manifest names, so this fails if the
        // manifest names another class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertThrows(GooglePlayServicesNotAvailableException.class,
                () -> ProviderInstaller.installIfNeeded(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void launcherLoadsSettingsAndOpensMainScreenWithChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs the lifecycle through resume, which starts the settings request on its own
        // thread. The reply is handled on the main thread, so the test waits until the splash
        // finishes.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        SharedPreferences adpref = context.getSharedPreferences("adpref", Context.MODE_PRIVATE);
        // clicksPerAd equal to "3" shows that the backend's settings reached adpref through
        // SplashActivity's commit.
        assertEquals("3", adpref.getString("clicksPerAd", ""));

        // getNextStartedActivity returns the intent the splash passed to startActivity. Building
        // MainActivity from that intent mimics the hand-over without a real task stack.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView spor = main.findViewById(R.id.listview1);
        GridView belgesel = main.findViewById(R.id.listview3);
        // The test treats the adapters appearing on both grids as the sign that their loads are
        // done.
        TestSupport.waitFor(() -> spor.getAdapter() != null && belgesel.getAdapter() != null);
        assertEquals(3, spor.getCount());

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        int[] grids = {R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4, R.id.listview5, R.id.listview6};
        for (int id : grids) {
            GridView grid = main.findViewById(id);
            // Grids whose adapter is still null are skipped. getView with a null convertView
            // inflates a fresh tile for each row, so its name can be printed.
            for (int i = 0; grid.getAdapter() != null && i < grid.getCount(); i++) {
                View tile = grid.getAdapter().getView(i, null, grid);
                System.out.println("  " + ((TextView) tile.findViewById(R.id.textview1)).getText());
            }
        }
        View screen = main.getWindow().getDecorView();
        // setup has already laid out the decor view, so its width and height give the bitmap size.
        // NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory, or the stream fails
        // to open.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
