/*
 * Checks saving from the pause menu and loading after a restart. Phone.start keeps the record
 * store, so the new MIDlet reads the save. The tests compare the loaded fields, the world changes
 * and the hero's position with what was saved.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SaveTest {
    @Test
    public void aSaveIsReadAtStartAndLoadRestoresTheGameAndReplaysTheStory() {
        final rpg game = Phone.newGame();
        // The saved tile (20, 4) comes back as 440 = 20 × 22 and 132 = 4 × 33.
        Phone.place(game, 20, 4);
        game.score = 123;
        game.gold = 77;
        game.level = 6;
        game.potions = 4;
        game.item = 2;
        game.hp = 13;
        game.armour = 3;
        save();
        final rpg again = Phone.start();
        // A save puts the cursor on item 1, and UP cannot go higher.
        assertEquals(1, again.hasSave);
        assertEquals(1, again.menuCursor);
        Phone.tap(Phone.UP);
        assertEquals(1, again.menuCursor);
        // Before loading, objects[10][28] holds 4. After loading it is 0 and monsterData[0][4] is
        // 1, the changes StoryTest sees at levels 2 and 3. So loading at level 6 replays the
        // story's events.
        assertEquals(4, again.objects[10][28]);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the loaded game", () -> Phone.current() instanceof rpg.PlayCanvas && again.gameState == 1);
        assertEquals(440, again.playerX);
        assertEquals(132, again.playerY);
        assertEquals(123, again.score);
        assertEquals(77, again.gold);
        assertEquals(6, again.level);
        assertEquals(4, again.potions);
        assertEquals(2, again.item);
        assertEquals(13, again.hp);
        assertEquals(3, again.armour);
        // maxHp is 23 at score 123.
        assertEquals(23, again.maxHp);
        assertEquals(0, again.objects[10][28]);
        assertEquals(1, again.monsterData[0][4]);
    }

    @Test
    public void aPositionInsideAHouseIsSavedAtItsEntrance() {
        final rpg game = Phone.newGame();
        Phone.place(game, 20, 15);
        save();
        final rpg again = Phone.start();
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the loaded game", () -> Phone.current() instanceof rpg.PlayCanvas);
        // Saved on tile (20, 15) inside a house, the hero loads at 448, 882 rather than at 20 ×
        // 22, 15 × 33.
        assertEquals(448, again.playerX);
        assertEquals(882, again.playerY);
    }

    // Saves from the pause menu's left item.
    private static void save() {
        // RIGHT_SOFT opens the pause menu during play.
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.FIRE);
    }
}
