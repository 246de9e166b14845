/*
 * Lets a person play the app from a terminal. A daemon reader thread queues the lines of standard
 * input and adds END after the last one. The JUnit test thread alone runs the loop: it idles the
 * main looper, prints what the screen gained, and prints each new toast. It takes a queued line
 * only after the screen has not changed for STILL milliseconds. main runs the test through
 * JUnitCore and turns the result into the exit status, 0 on success.
 */
package com.wordpress.talriza.dungeon;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's host in a terminal: Robolectric starts MainActivity as a launcher would, and this
 * shows its text view as it changes and prints each toast as a line. Each line of standard input
 * is typed into the edit field with the newline that Enter gives, once the screen has stood still
 * for about three seconds; the line /reset clicks the toolbar menu's Reset item instead. It ends
 * at the end of input.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /**
     * Sentinel queued after the last line, both on end of input and on a read error.
     */
    static final String END = "\0";
    /**
     * Milliseconds the screen must stay unchanged before the next line is typed.
     */
    static final long STILL = 3000;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println(e);
            }
            lines.add(END);
        });
        // Daemon, so a readLine still blocked does not keep the JVM alive after play returns.
        reader.setDaemon(true);
        reader.start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        String shown = "";
        Toast toast = null;
        long changed = System.currentTimeMillis();
        for (;;) {
            shadowOf(getMainLooper()).idle();
            String screen = activity.mainTextView.getText().toString();
            if (!screen.equals(shown)) {
                // When the screen only grew, just the new tail is printed: with shown "Room" and
                // screen "Room 1", only " 1" is printed.
                if (screen.startsWith(shown)) {
                    System.out.print(screen.substring(shown.length()));
                } else {
                    // cleared: the whole screen again, from a new line
                    System.out.print((shown.endsWith("\n") ? "" : "\n") + screen);
                }
                System.out.flush();
                shown = screen;
                changed = System.currentTimeMillis();
            }
            // Compared by identity, so each new toast prints once even when its text repeats.
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("\n[" + ShadowToast.getTextOfLatestToast() + "]");
            }
            // take cannot block here, since the queue is not empty and only this thread takes from
            // it.
            if (System.currentTimeMillis() - changed >= STILL && !lines.isEmpty()) {
                String line = lines.take();
                if (line.equals(END)) {
                    return;
                } else if (line.equals("/reset")) {
                    toolbar.getMenu().performIdentifierAction(R.id.action_reset, 0);
                } else {
                    activity.mainEditText.setText(line + "\n");
                }
                // Reset so that the next line again waits until the screen has stood still after
                // this one.
                changed = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
