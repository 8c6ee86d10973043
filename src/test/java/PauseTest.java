/*
 * Checks the ways the game pauses and drinks potions: the 0 key, the pause menu's items, and the
 * host calling pauseApp. Each is judged by gameState, pauseCursor, hp, potions and hasSave.
 */
import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class PauseTest {
    @Test
    public void keyZeroDrinksAPotionButNoneWithoutPotions() {
        final rpg game = Phone.newGame();
        game.hp = 5;
        // 48 is the 0 key's code. One potion restores hp to 20 and uses up the single potion a new
        // game has.
        Phone.tap(48);
        assertEquals(20, game.hp);
        assertEquals(0, game.potions);
        game.hp = 5;
        // With no potions left, hp stays at 5.
        Phone.tap(48);
        assertEquals(5, game.hp);
    }

    @Test
    public void thePauseMenuDrinksAPotionSavesAndResumes() {
        final rpg game = Phone.newGame();
        game.hp = 5;
        // LEFT_SOFT pauses the game (gameState 10) with the cursor on 1. UP then FIRE drinks a
        // potion.
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(10, game.gameState);
        assertEquals(1, game.pauseCursor);
        Phone.tap(Phone.UP);
        Phone.tap(Phone.FIRE);
        assertEquals(20, game.hp);
        assertEquals(0, game.potions);
        Phone.tap(Phone.DOWN);
        // DOWN then LEFT reach the save item.
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.FIRE);
        assertEquals(1, game.hasSave);
        Phone.tap(Phone.RIGHT);
        assertEquals(0, game.pauseCursor);
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        // Resuming sets gameState back to 1, and a step right shows play goes on.
        assertEquals(1, game.gameState);
        Phone.hold(Phone.RIGHT, "a step right", () -> game.playerX == 88);
    }

    @Test
    public void theHostPausingTheMidletOpensThePauseMenu() {
        final rpg game = Phone.newGame();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(10, game.gameState);
        // While the host has the game paused, holding RIGHT for 300 ms moves nothing, and
        // LEFT_SOFT keeps gameState at 10.
        Phone.holdFor(Phone.RIGHT, 300);
        assertEquals(66, game.playerX);
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(10, game.gameState);
    }
}
