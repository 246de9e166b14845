/*
 * Drives MainActivity under Robolectric for the tests. The constructor sends the activity's
 * AsyncTask to a daemon thread it records, and replaces the activity's rand with draws from a
 * queue of scripted rolls. Only then does it set the activity up. A test then alternates two
 * calls: type waits until that thread is inside a method named input before filling the edit
 * field, and waitFor idles the main looper until the text view shows a string. Saved state lives
 * in the preferences returned by prefs, so save must run before the Game that should read it is
 * built.
 */
package com.wordpress.talriza.dungeon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Deque;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/**
 * Starts MainActivity as the app starts it, with rand drawing the given rolls in order, and plays
 * it through its text view and edit field. When the rolls run out, the next draw ends the game
 * thread.
 */
class Game {

    static final String PROMPT = "Enter a response...";
    static final long TIMEOUT = 60000;

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    /**
     * Concurrent, because the game thread polls it while end clears it from the test thread.
     */
    final Deque<Integer> rolls = new ConcurrentLinkedDeque<>();
    /**
     * Set only once the activity starts its task, so waiting, over and end need a game that has
     * started.
     */
    Thread thread;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("DungeonScoutPrefs", Context.MODE_PRIVATE);
    }

    /** Saves a game for the next start to resume. */
    static void save(int room, int coins, int health, boolean hasSword) {
        // commit writes synchronously, so the values are stored before the next Game's start reads
        // them.
        prefs().edit().putInt("room", room).putInt("coins", coins).putInt("health", health)
                .putBoolean("hasSword", hasSword).commit();
    }

    Game(Integer... rolls) {
        this.rolls.addAll(Arrays.asList(rolls));
        // A thread of its own, so that the test knows it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            thread = new Thread(task);
            thread.setDaemon(true);
            // The exception that ends the thread when the rolls run out is dropped instead of
            // printed, and the daemon flag keeps a stuck game from holding the JVM open.
            thread.setUncaughtExceptionHandler((t, e) -> { });
            thread.start();
        });
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        // Replaced after get and before setup, so every draw the start makes already comes from
        // rolls.
        activity.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                Integer roll = Game.this.rolls.poll();
                // An empty queue or a roll out of range throws and ends the game thread; for
                // example, roll 4 for nextInt(4) throws.
                if (roll == null || roll >= bound) {
                    throw new IllegalStateException("no roll below " + bound);
                }
                return roll;
            }
        };
        controller.setup();
    }

    String screen() {
        // Runs what the game thread has posted to the main looper, so the text read next is
        // current.
        shadowOf(getMainLooper()).idle();
        return activity.mainTextView.getText().toString();
    }

    /** Updates the screen until done holds, and fails with the screen after TIMEOUT. */
    void until(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail(what + " on\n" + screen());
            }
            sleep(20);
            screen();
        }
    }

    /** Waits until the screen shows text the given number of times, and returns the screen. */
    String waitFor(String text, int times) {
        // The limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces even at the
        // screen's end: "a|b|" split on "|" gives three. quote makes brackets and dots match
        // literally.
        until("no " + text, () -> screen().split(Pattern.quote(text), -1).length > times);
        // read without idling, so that it is the screen that matched
        return activity.mainTextView.getText().toString();
    }

    String waitFor(String text) {
        return waitFor(text, 1);
    }

    boolean waiting() {
        // This is a snapshot, and the thread may leave input right after it is taken.
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getMethodName().equals("input")) {
                return true;
            }
        }
        return false;
    }

    /** Types the answer and Enter once the game waits for it, and not for the last answer. */
    void type(String answer) {
        // The flag check keeps a second answer from being typed while the activity is still
        // handling the one before.
        until("not waiting for " + answer, () -> !activity.textSubmitFinished && waiting());
        sleep(50);
        // The trailing newline is the Enter that submits the field.
        activity.mainEditText.setText(answer + "\n");
        screen();
    }

    /** Answers each room's riddle and leaves the room. */
    void pass(String... answers) {
        for (String answer : answers) {
            type(answer);
            type("");
        }
    }

    /** Waits until the game thread has ended, the rolls having run out. */
    void over() {
        try {
            // Returns after at most TIMEOUT even if the thread still lives, so callers check the
            // outcome themselves.
            thread.join(TIMEOUT);
        } catch (InterruptedException e) {
            fail(e.toString());
        }
    }

    /**
     * Ends a game left waiting: the answer leaves any room's prompt, and with no rolls left the
     * next draw ends the thread.
     */
    void end() {
        // Cleared first, so the next draw throws, whatever room the game is in.
        rolls.clear();
        long deadline = System.currentTimeMillis() + TIMEOUT;
        // Stops without failing when the deadline passes, so cleanup never fails a test.
        while (thread.isAlive() && System.currentTimeMillis() < deadline) {
            if (waiting()) {
                activity.mainEditText.setText("attack leave continue\n");
            }
            screen();
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            fail(e.toString());
        }
    }
}
