/*
 * Follows the MIDlet through its splashes to the menu. It checks that New game, already under the
 * cursor, starts play with the hero's first position, hp and gold.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @Test
    public void splashesLeadToTheMenuWhereNewGameStartsPlay() {
        final rpg game = Phone.start();
        assertTrue(Phone.current() instanceof rpg.MenuCanvas);
        assertEquals(2, game.menuCursor);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the play canvas", () -> Phone.current() instanceof rpg.PlayCanvas);
        // 66, 297 is tile (3, 9), at 22 by 33 pixels a tile.
        assertEquals(66, game.playerX);
        assertEquals(297, game.playerY);
        assertEquals(20, game.hp);
        assertEquals(15, game.gold);
    }
}
