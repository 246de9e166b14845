/*
 * Tests leaving a room, dying, and resetting from the toolbar menu, using the saved preferences
 * and the frames in the text view. The After hook ends each test's game, so no thread is left
 * waiting for input.
 */
package com.wordpress.talriza.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * How the screen starts once room 1 is drawn again.
     */
    static final String RESTARTED = "Room 1\n";
    /**
     * Stats line with three hearts, no sword and no coins.
     */
    static final String FULL_HEALTH = " ♥ ♥ ♥               0 ©";

    Game game;

    @After
    public void end() {
        game.end();
    }

    @Test
    public void leavingARoomSavesItAndEntersTheNextOppositeTheExit() {
        // room 1: exit right, id 7, a coin is found; room 2: exit top, id 8
        game = new Game(2, 0, 0, 0, 1, 0, 0, 0, 0);
        game.type("an egg");
        game.waitFor("Hastily you pick it up");
        game.type("");
        // the second frame of room 2 has the player two columns in from the left door
        String[] frame = game.waitFor(" ║¶").split("\n");
        assertEquals("Room 2", frame[0]);
        assertEquals("▒▒▒▒▒▒▒▒▒▒═══▒▒▒▒▒▒▒▒▒▒▒", frame[1]);
        assertEquals(" ║¶░░░░░░░░░░░░░░░░░░░▒▒", frame[6]);
        assertEquals(" ♥ ♥ ♥               1 ©", frame[12]);
        // Leaving room 1 saves room 2 along with the coin found there.
        assertEquals(2, Game.prefs().getInt("room", 0));
        assertEquals(1, Game.prefs().getInt("coins", 0));
        assertEquals(3, Game.prefs().getInt("health", 0));
    }

    @Test
    public void deathShowsTheRoomReachedAndRestarts() {
        // Health 1, so the heart lost to the wrong answer is the last one.
        Game.save(4, 2, 1, false);
        game = new Game(0, 0, 0, 0, 0, 0, 0, 0);
        game.type("a stone");
        game.waitFor("You made it to room 4");
        game.type("");
        assertRestarted();
        // saved at once, so that a start before room 1 is left is no dead player
        assertEquals(1, Game.prefs().getInt("room", 0));
        assertEquals(3, Game.prefs().getInt("health", 0));
    }

    @Test
    public void resetFromTheMenuSavesAtOnceAndRestartsAfterTheRoom() {
        Game.save(3, 2, 2, true);
        game = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0);
        game.waitFor(Game.PROMPT);
        Toolbar toolbar = game.activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_reset, 0);
        assertEquals("Game will reset after you leave the room", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Game.prefs().getInt("room", 0));
        // The defaults -1 and true keep a missing key from passing as a reset value.
        assertEquals(0, Game.prefs().getInt("coins", -1));
        assertEquals(3, Game.prefs().getInt("health", 0));
        assertFalse(Game.prefs().getBoolean("hasSword", true));

        // The room is still played after the reset; only leaving it restarts the game.
        game.pass("an egg");
        assertRestarted();
    }

    /** The intro, then room 1 with three hearts, no sword and no coins. */
    void assertRestarted() {
        // The intro is awaited first, so the next screen with © is the new room 1 and not the
        // stats of the room before.
        game.waitFor("Sample Studio");
        String screen = game.waitFor("©");
        assertEquals(RESTARTED, screen.substring(0, RESTARTED.length()));
        assertEquals(FULL_HEALTH, screen.split("\n")[12]);
    }
}
