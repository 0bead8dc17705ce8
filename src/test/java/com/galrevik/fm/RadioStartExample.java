package com.galrevik.fm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galrevik.fm.br.LoaderActivity;
import com.galrevik.fm.br.R;
import com.galrevik.fm.br.activities.StreamingActivity;
import com.galrevik.fm.br.activities.StreamingActivityTest;
import com.galrevik.fm.br.activities.StreamingTabletActivity;
import com.galrevik.fm.br.activities.StreamingTabletActivityTest;
import com.galrevik.fm.br.services.StreamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the radio app as a user does, under Robolectric as its host: the stub server, the location
 * grant, the launcher, the start-up chain to the live page, the service the live page starts. Saves
 * a screenshot of each screen under target/screenshots and prints what it shows; then the same as a
 * tablet (sw600dp, landscape) to its main screen and opens its comment composer.
 * Run: mvn -B test -Dtest=RadioStartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CCFMApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioStartExample {

    private static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /** Draws frames 100 ms apart, as a display does (its frame time set here), so view animations run. */
    private static void showFrames(Activity activity, int frames) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void run() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        screenshot(loader, "phone-1-loader");
        Intent[] next = new Intent[1];
        StreamingActivityTest.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println("Loader: country " + CCFMApplication.getCurrentCountry().getCountry_code()
                + ", menu of " + CCFMApplication.getMenuItemList().size() + " items, opens " + next[0].getComponent().getShortClassName());

        // the live page animates without end: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        StreamingActivity live = Robolectric.buildActivity(StreamingActivity.class, next[0]).setup().get();
        Robolectric.buildService(StreamingService.class).create().startCommand(0, 1);
        StreamingActivityTest.waitFor(() -> StreamingService.getInstance().isPlaying() && CCFMApplication.getCurrentTitle() != null
                && CCFMApplication.getCurrentTitle().contains(" / "));
        // let the page's entry animations finish
        showFrames(live, 50);
        screenshot(live, "phone-2-live");
        System.out.println("Live page: " + CCFMApplication.getCurrentTitle() + ", playing "
                + StreamingService.getInstance().isPlaying() + " from "
                + StubServer.received("api.stream-select.example", "/player_connection_api/select_url").size() + " stream selection(s)");
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tablet() throws Exception {
        StubServer.start();
        StreamingTabletActivity main = StreamingTabletActivityTest.openMainScreen();
        // the intro mask fades
        showFrames(main, 40);
        screenshot(main, "tablet-main");
        System.out.println("Tablet: " + CCFMApplication.getCurrentTitle() + " on the disk, program "
                + ((TextView) main.findViewById(R.id.txvCurrentProgramName)).getText() + ", playing "
                + StreamingService.getInstance().isPlaying());

        // the comments page's write button opens the comment composer
        main.findViewById(R.id.btnWriteComment).performClick();
        showFrames(main, 10);
        screenshot(main, "tablet-comment-composer");
        System.out.println("Comment composer: " + ((TextView) main.findViewById(R.id.edtNewFeed)).getHint() + ", buttons "
                + ((TextView) main.findViewById(R.id.btnCancelNewFeed)).getText() + " and "
                + ((TextView) main.findViewById(R.id.btnPublishNewFeed)).getText());
    }
}
