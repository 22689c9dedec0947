package com.jaltara.invitation;

import android.app.Application;
import android.os.Looper;

import com.jaltara.invitation.db.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: each test starts on a fresh install (a new database behind
 * the DBAdapter singleton).
 */
public abstract class AppTest {

    protected Application ctx;

    @Before
    public void freshInstall() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        resetAdapter();
        Constants.CALL_SYNC = 0;
        new File(Constants.fldr).mkdirs();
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
