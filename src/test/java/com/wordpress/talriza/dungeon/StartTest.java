/*
 * Tests what a start shows: the first frame of room 1 with the toolbar and stats, that closing the
 * activity ends the game thread, and that a saved game is resumed.
 */
package com.wordpress.talriza.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Game game;

    @After
    public void end() {
        game.end();
    }

    @Test
    public void startDrawsRoomOneWithTheToolbarAndStats() {
        // exit bottom, NPC at column 4 row 4, room 1 draws id 7, a riddle
        game = new Game(0, 0, 0, 0);
        // Rows of the first frame: 0 is the title, 1 and 11 the walls, 12 the stats.
        String[] frame = game.waitFor("©").split("\n");
        assertEquals("Room 1", frame[0]);
        assertEquals("▒▒▒▒▒▒▒▒▒▒═══▒▒▒▒▒▒▒▒▒▒▒", frame[1]);
        assertEquals("▒▒░░░░░░░░░¶░░░░░░░░░░▒▒", frame[2]);
        assertEquals("▒▒░░¶░░░░░░░░░░░░░░░░░▒▒", frame[5]);
        assertEquals("▒▒▒▒▒▒▒▒▒▒═══▒▒▒▒▒▒▒▒▒▒▒", frame[11]);
        assertEquals(" ♥ ♥ ♥               0 ©", frame[12]);
        // the fifth frame has the player in the middle row
        assertEquals("▒▒░░░░░░░░░¶░░░░░░░░░░▒▒", game.waitFor(Game.PROMPT).split("\n")[6]);

        Toolbar toolbar = game.activity.findViewById(R.id.toolbar);
        assertEquals("Dungeon", toolbar.getTitle());
        assertEquals("Reset", toolbar.getMenu().findItem(R.id.action_reset).getTitle());
    }

    @Test
    public void closingTheScreenEndsItsGame() {
        game = new Game(0, 0, 0, 0);
        game.waitFor(Game.PROMPT);
        // Pausing, stopping and destroying, as closing the screen does, must end the game thread
        // while rolls are still left.
        game.controller.pause().stop().destroy();
        game.over();
        assertFalse(game.thread.isAlive());
    }

    @Test
    public void startResumesTheSavedGame() {
        // Room 5 with 4 coins, 4 health and the sword, so the stats line shows four hearts, the †
        // and 4 ©.
        Game.save(5, 4, 4, true);
        game = new Game(0, 0, 0, 0);
        String[] frame = game.waitFor("©").split("\n");
        assertEquals("Room 5", frame[0]);
        assertEquals(" ♥ ♥ ♥ ♥          †  4 ©", frame[12]);
    }
}
