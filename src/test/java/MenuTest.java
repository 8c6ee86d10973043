/*
 * Checks the main menu: where the cursor can move with and without a running game, how far help
 * scrolls, Continue resuming the game left from the pause menu, and the right soft key ending the
 * MIDlet. Each test starts a fresh MIDlet through Phone.
 */
import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @Test
    public void withoutASaveTheCursorMovesBetweenNewGameAndHelp() {
        final rpg game = Phone.start();
        // Without a save the cursor starts on New game (2), and UP cannot move it above 2.
        Phone.tap(Phone.UP);
        assertEquals(2, game.menuCursor);
        Phone.tap(Phone.DOWN);
        // Help (3) is the last item, so a second DOWN stays there.
        Phone.tap(Phone.DOWN);
        assertEquals(3, game.menuCursor);
    }

    @Test
    public void helpScrollsBetweenItsBoundsAndGoesBack() {
        final rpg game = Phone.start();
        Phone.tap(Phone.DOWN);
        // LEFT_SOFT on Help opens it at scroll 1, which is also its top bound, so UP does nothing.
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(1, game.menuScroll);
        Phone.tap(Phone.UP);
        assertEquals(1, game.menuScroll);
        for (int i = 0; i < Texts.helpLines.length; ++i) {
            // One DOWN per help line overshoots, so the scroll stops at helpLines.length - 9, its
            // bottom bound.
            Phone.tap(Phone.DOWN);
        }
        assertEquals(Texts.helpLines.length - 9, game.menuScroll);
        Phone.tap(Phone.UP);
        assertEquals(Texts.helpLines.length - 10, game.menuScroll);
        Phone.tap(Phone.FIRE);
        // menuScroll 100 marks the main menu, the same value Phone.start waits for.
        assertEquals(100, game.menuScroll);
        assertTrue(Phone.current() instanceof rpg.MenuCanvas);
    }

    @Test
    public void continueGoesBackToTheGameLeftFromThePauseMenu() {
        final rpg game = Phone.newGame();
        // One step right moves playerX from 66 to 88, so a resumed position can be told apart from
        // a new game's.
        Phone.hold(Phone.RIGHT, "a step right", () -> game.playerX == 88);
        Phone.tap(Phone.RIGHT_SOFT);
        // RIGHT_SOFT opens the pause menu, and RIGHT then FIRE chooses its Main menu item.
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the menu", () -> Phone.current() instanceof rpg.MenuCanvas);
        Phone.tap(Phone.UP);
        Phone.tap(Phone.UP);
        // With a game running, UP reaches item 1. FIRE on it returns to play with the hero still
        // at 88, 297.
        assertEquals(1, game.menuCursor);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the game", () -> Phone.current() instanceof rpg.PlayCanvas && game.gameState == 1);
        assertEquals(88, game.playerX);
        assertEquals(297, game.playerY);
    }

    @Test
    public void theRightSoftKeyExits() {
        final rpg game = Phone.start();
        // The MIDlet ends on the key press, before the key is lifted.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet gone", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
