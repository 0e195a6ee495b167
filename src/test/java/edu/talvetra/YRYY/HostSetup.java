package edu.talvetra.YRYY;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests give the app's host: the backend stand-in, media info, the worker and the main looper. */
abstract class HostSetup {
    static final String LA = "http://api.langapp.example:8765";
    static final String BE = "http://api.backend.example:8765";
    /**
     * Every source reports this length, so one play(SONG_MS) moves time forward by one whole song.
     */
    static final int SONG_MS = 10_000;

    @BeforeClass
    public static void startBackend() throws Exception {
        stubs.BackendStub.start();
    }

    @Before
    public void setUpHost() {
        // This is set before each test, so every test starts with all sources playing without
        // error, whatever failAsTheyPlay set in an earlier test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
    }

    /** Lets the worker finish what is posted to it and the main thread run what comes back, a few rounds deep. */
    static void settle() throws InterruptedException {
        // Each round clears one hop from the worker to the main thread and back. A result that
        // posts more work, for example a list followed by its pictures, needs another round.
        // Chains deeper than four rounds are left unfinished.
        for (int round = 0; round < 4; round++) {
            awaitWorker();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void awaitWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Handler runs its posts in order, so when this one runs, everything posted to the worker
        // before it has already run.
        WorkThread.sWorkThread.mHandler.post(done::countDown);
        // The 20-second bound makes a stuck worker fail the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** A row reused for the second item before the first item's picture has come must not show that picture. */
    static void assertReusedRowShowsOnlyItsOwnPicture(ListView list) throws InterruptedException {
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        awaitWorker();
        ImageView image = row.findViewById(R.id.image);
        // runOneTask() runs only the first queued main task. The assertion relies on that task
        // being the picture for item 0.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first item's picture comes back
        assertNull(image.getDrawable());
        settle();
        assertNotNull(image.getDrawable());
    }

    static DefaultActivity start() throws InterruptedException {
        DefaultActivity activity = Robolectric.setupActivity(DefaultActivity.class);
        settle();
        return activity;
    }

    /** Opens the screen that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, as it would be when the
        // system shows it.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    static View actionBarView(ActionBarActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    static String barTitle(ActionBarActivity activity) {
        return ((TextView) actionBarView(activity, R.id.title)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(Activity activity, int listId, int position) {
        // getChildAt() counts only the rows that are laid out, starting from the first visible
        // one. Positions off screen give null.
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    static void clickRow(Activity activity, int listId, int position) throws InterruptedException {
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
        settle();
    }

    static void setCallState(Activity activity, int state) throws InterruptedException {
        shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setCallState(state);
        settle();
    }
}
