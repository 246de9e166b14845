/*
 * Tests the shop and the spikes room by passing the riddles of the earlier rooms. Once the rolls
 * run out, it checks the saved coins and health.
 */
package com.wordpress.talriza.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void theShopSellsByCoinsAndHealthThenLeadsToTheSpikes() {
        // rooms 1 to 3 draw ids 7, 8 and 9, room 4 the shop; no coin is found, the spikes miss
        Game.save(1, 3, 3, false);
        Game game = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0);
        game.pass("an egg", "steps", "glove");
        game.waitFor("[leave] Leave the store");
        game.type("a shield");
        game.waitFor("-3 Coins");
        game.type("a potion");
        game.waitFor("'You don't have the money.Come back when you do.'");
        game.type("leave");
        game.waitFor("Spikes appear above you. [run] or [sneak]");
        game.type("run");
        game.over();
        assertEquals(0, Game.prefs().getInt("coins", -1));
        // One heart above the saved three, with the spikes missing.
        assertEquals(4, Game.prefs().getInt("health", 0));
    }

    @Test
    public void theSpikesAskUntilRunOrSneak() {
        // rooms 1 to 4 draw ids 7 to 10, room 5 the spikes; only run draws the spikes' roll
        Game game = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 9, 1);
        game.pass("an egg", "steps", "glove", "towel");
        game.waitFor("Spikes appear above you. [run] or [sneak]");
        game.type("jump");
        // The refused answer brings the prompt a second time, so the wait is for two prompts on
        // the screen.
        game.waitFor(Game.PROMPT, 2);
        game.type("run");
        game.over();
        assertTrue(game.screen().contains("You sprint to the other side of the room.\n"
                + "The spikes fall down as you are underneath them"));
        // One heart below the three of a fresh start, after the spikes fall.
        assertEquals(2, Game.prefs().getInt("health", 0));
    }
}
