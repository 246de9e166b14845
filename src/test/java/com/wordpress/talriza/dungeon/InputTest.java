/*
 * Checks that an answer typed after a three-second pause shows in the text view without its
 * newline, and that the edit field is emptied afterwards.
 */
package com.wordpress.talriza.dungeon;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

    Game game;

    @After
    public void end() {
        game.end();
    }

    @Test
    public void aSlowAnswerIsEchoedWithoutItsNewlineAndTheFieldCleared() {
        // room 1 draws id 7, whose answer is an egg
        game = new Game(0, 0, 0, 0);
        game.waitFor(Game.PROMPT);
        // The game is left waiting at the prompt before the answer comes.
        Game.sleep(3000);
        game.type("an egg");
        game.waitFor(Game.PROMPT + "\nan egg\nHe scurries off");
        assertEquals("", game.activity.mainEditText.getText().toString());
    }
}
