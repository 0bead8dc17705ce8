/*
 * Shared base for the library's tests, run under Robolectric. Before each test it starts the stub
 * backend and takes the application. After each test it settles, so work queued by one test
 * finishes before the next one starts. Subclasses use setWifi and locate to shape device state,
 * and settle to wait out background and main-thread work between steps.
 */
package br.com.quadevo.mdm.libs.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import br.com.quadevo.mdm.libs.android.core.MDMExecutorService;
import br.com.quadevo.mdm.libs.android.core.MDMRunnable;
import stubserver.StubServer;

/** Shared set-up of the MDM tests: the app under Robolectric and the stub backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class MDMTestSupport {

    protected Application context;

    @Before
    public void startStub() throws Exception {
        // The tests take request counts before acting and compare against them afterwards, rather
        // than expecting the stub to be empty.
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void finishWork() throws Exception {
        settle();
    }

    /** Connects or disconnects the device's Wi-Fi. */
    protected void setWifi(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network info with subtype 0, marked available, in the matching connected or
        // disconnected state.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Puts the device at a GPS location of this accuracy (metres), with the location permission granted. */
    protected void locate(double latitude, float accuracy) {
        // The permission is granted before the location is set, so permission checks in the
        // library pass.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // The longitude is fixed; tests vary only the latitude and the accuracy.
        location.setLongitude(-43.2);
        location.setAccuracy(accuracy);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Lets the library's background thread and the main thread (broadcasts) run until both are idle. */
    public static void settle() throws InterruptedException {
        // Ten rounds, because one step can queue the next: a background task posts to the main
        // thread, and the main thread queues more background work.
        for (int i = 0; i < 10; i++) {
            final CountDownLatch drained = new CountDownLatch(1);
            // A marker task whose run shows that the executor has reached it.
            MDMExecutorService.getInstance().execute(new MDMRunnable("test") {
                @Override
                public void run() {
                    drained.countDown();
                }
            });
            // The wait is bounded at 30 seconds, and its result is not checked, so a busy executor
            // delays the round instead of hanging the test.
            drained.await(30, TimeUnit.SECONDS);
            // Runs everything pending on the main looper, such as broadcasts and posted callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
