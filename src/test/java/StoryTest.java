/*
 * Checks that story events depend on the level: the same person speaks different dialogs as the
 * level rises. Events raise the level and change monsters, objects or tiles. The last event ends
 * on the win screen, from which a key returns to the menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StoryTest {
    @Test
    public void storyEventsRaiseTheLevelAndChangeTheWorld() {
        final rpg game = Phone.newGame();
        Phone.place(game, 13, 40);
        Phone.talk(game, Phone.UP);
        // At level 1 the person above (13, 40) speaks dialog 12 and leaves the level alone. The
        // two FIREs turn its pages.
        assertEquals(12, game.dialogId);
        assertEquals(5, game.dialogSpeaker);
        assertEquals(1, game.level);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        Phone.place(game, 20, 4);
        Phone.talk(game, Phone.UP);
        assertEquals(11, game.dialogId);
        // This event raises the level to 2 and sets the room (0, 4) entry of monsterData to 1.
        assertEquals(2, game.level);
        assertEquals(1, game.monsterData[0][4]);
        Phone.tap(Phone.FIRE);
        Phone.place(game, 13, 40);
        Phone.talk(game, Phone.UP);
        // Back at level 2, the same person now speaks dialog 13, raises the level to 3 and clears
        // the object at (10, 28).
        assertEquals(13, game.dialogId);
        assertEquals(3, game.level);
        assertEquals(0, game.objects[10][28]);
    }

    @Test
    public void aYesToAStoryChoiceRunsItsEvent() {
        final rpg game = Phone.newGame();
        // Level 8 lets the person above (90, 33) ask question 46. A yes gives result 86, level 9
        // and a new tile at (74, 59).
        game.level = 8;
        Phone.place(game, 90, 33);
        Phone.talk(game, Phone.UP);
        assertEquals(46, game.dialogId);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the result", () -> game.dialogTimer == 1);
        assertEquals(86, game.dialogId);
        assertEquals(9, game.level);
        assertEquals(73, game.tiles[74][59]);
    }

    @Test
    public void theLastEventEndsOnTheWinScreenAndAKeyGoesBackToTheMenu() {
        final rpg game = Phone.newGame();
        // At level 27 the person above (83, 2) runs the last event: dialog 95 and level 28.
        game.level = 27;
        Phone.place(game, 83, 2);
        Phone.talk(game, Phone.UP);
        assertEquals(95, game.dialogId);
        assertEquals(28, game.level);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        // After two pages the game is still in play. A third FIRE opens the win screen.
        assertTrue(Phone.current() instanceof rpg.PlayCanvas);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the win screen", () -> Phone.current() instanceof rpg.EndCanvas);
        Phone.tap(Phone.DOWN);
        Phone.waitFor("the menu", () -> Phone.current() instanceof rpg.MenuCanvas);
        // Back at the menu, gameStarted is 0.
        assertEquals(0, game.gameStarted);
    }
}
