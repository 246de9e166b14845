/*
 * Plays a monster room and the empty room from a fresh start, then checks the health each one
 * leaves in the saved preferences.
 */
package com.wordpress.talriza.dungeon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonsterTest {

    @Test
    public void aMonsterTakesOnlyAttackOrContinue() {
        // room 1 draws id 11, the monster; the punch misses, no coin is found
        Game game = new Game(0, 0, 0, 4, 0);
        game.type("dance");
        // Any other word is refused and the prompt is shown again.
        game.waitFor("I can't do that\n------------------------\n" + Game.PROMPT);
        game.type("attack");
        game.waitFor("You throw a punch, but miss the creature.");
        // The coin draw that follows ends the thread, after which the saved values are final.
        game.over();
        // One heart fewer than the three the empty room leaves.
        assertEquals(2, Game.prefs().getInt("health", 0));
    }

    @Test
    public void theEmptyRoomIsCrossedByInspecting() {
        // room 1 draws id 14, the empty room; the tripwire is stepped over
        Game game = new Game(0, 0, 0, 7, 0);
        game.type("inspect");
        game.waitFor("stepping over the tripwire.");
        game.over();
        assertEquals(3, Game.prefs().getInt("health", 0));
    }
}
