/*
 * Base of the game tests. Before each test it puts the static AppState flags and PlayStore back to
 * their starting values. It gives tests startGame, settle and readers of the log per tag.
 */
package com.skyscraper.property.create;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.garsavik.sdk.state.AppState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android does and reads what the parts logged, each test in a fresh process state. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {
    @Before
    public void freshProcess() {
        // These fields and PlayStore are static and outlive a test within one JVM, so they are set
        // back before every test.
        AppState.IsNonOrganicUser = false;
        AppState.IsGameMain = false;
        AppState.IsYjOnNoWithTheWind = false;
        PlayStore.reset();
    }

    protected static UnityPlayerActivity startGame() {
        // Robolectric's setup() takes the activity through create, start and resume, as Android
        // would.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the work queued on the main looper, with a short wait for background threads. */
    protected static void settle() {
        // Runs what is already posted, waits 300 ms so background threads can post their answers,
        // then runs those too.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every entry of the current test, so the lists only grow and tests count
        // repeats with Collections.frequency.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What UnitySendMessage delivered, as "object.method(text)". */
    protected static List<String> unity() {
        return logs("Unity");
    }
}
