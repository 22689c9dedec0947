package com.jaltara.invitation;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.jaltara.invitation.db.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: each test starts on a fresh install (a new database behind
 * the DBAdapter singleton), with the server stand-in up and back at its data file.
 */
public abstract class AppTest {

    protected Application ctx;

    @Before
    public void freshInstall() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        resetAdapter();
        Constants.CALL_SYNC = 0;
        // as in one process: the app's folder (fixed by the first test) stays on external storage
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.fldr).getParentFile().toPath());
        new File(Constants.fldr).mkdirs();
        // a fresh process: FileProvider keeps the roots it has read (this test's folders are new)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        StandIn.start();
        StandIn.reset();
    }

    /**
     * Logs in as the stand-in's user through the app's own login call, which stores the session.
     */
    protected void signIn() {
        assertTrue(new LocationCodeActivity.LoginTask(ctx, "demo", "demo123", "").doInBackground());
    }

    @After
    public void closeDatabase() throws Exception {
        resetAdapter();
    }

    private static void resetAdapter() throws Exception {
        Field field = DBAdapter.class.getDeclaredField("adapter");
        field.setAccessible(true);
        DBAdapter adapter = (DBAdapter) field.get(null);
        if (adapter != null) adapter.close();
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results there).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
