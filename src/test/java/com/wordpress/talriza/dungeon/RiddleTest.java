/*
 * Tests the riddle room by running several games side by side and checking health and coins on
 * their activities. Each game has its own rolls, thread and activity.
 */
package com.wordpress.talriza.dungeon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RiddleTest {

    @Test
    public void aRiddlePassesOnTheRightWordOrACoinAndElseCostsAHeart() {
        // Each room 1 draws id 7, the egg riddle; the game ends at the coin roll after it.
        Game.save(1, 1, 3, false);
        Game right = new Game(0, 0, 0, 0);
        Game bribe = new Game(0, 0, 0, 0);
        Game.save(1, 0, 3, false);
        Game broke = new Game(0, 0, 0, 0);
        Game wrong = new Game(0, 0, 0, 0);

        // All four answers are typed before any outcome is awaited, so the games run at the same
        // time.
        right.type("an egg");
        bribe.type("bribe");
        broke.type("bribe");
        wrong.type("a stone");

        right.waitFor("He scurries off");
        bribe.waitFor("He seems fixated on the shiny coin.");
        broke.waitFor("-1 Health");
        wrong.waitFor("-1 Health");
        for (Game game : new Game[] {right, bribe, broke, wrong}) {
            game.over();
        }
        // Read from the activities, since all four games write the same preferences.
        assertEquals(3, right.activity.health);
        assertEquals(1, right.activity.coins);
        assertEquals(3, bribe.activity.health);
        assertEquals(0, bribe.activity.coins);
        assertEquals(2, broke.activity.health);
        assertEquals(2, wrong.activity.health);
    }

    @Test
    public void theThirdRoomHealsBelowThreeHealth() {
        // rooms 1 and 2 draw ids 7 and 8, room 3 draws id 3; no coin is found
        Game.save(1, 0, 2, false);
        Game game = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9);
        game.pass("an egg", "steps");
        game.waitFor("'You look hurt,' says a voice.");
        game.type("a deck of cards");
        game.waitFor("+1 Health");
        game.over();
        assertEquals(3, Game.prefs().getInt("health", 0));
    }
}
