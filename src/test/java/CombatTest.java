/*
 * Checks combat by driving the running game through Phone: enemies are placed on or beside the
 * hero, and the tests then wait on fields the game loop changes, such as hp, hitLatch, score and
 * gold. Hits are measured one at a time, swings are checked for their rewards, and a death is
 * followed through the lose screen back to the menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CombatTest {
    @Test
    public void anEnemyTouchingTheHeroCostsHpByTheRoomsStrengthAndTheArmour() {
        final rpg game = Phone.newGame();
        // Each row gives strength, armour and the expected hp lost. At the same strength, one more
        // armour point costs one hp less: strength 3 takes 4 with armour 1 and 3 with armour 2.
        assertEquals(2, touch(game, 0, 1));
        assertEquals(1, touch(game, 1, 2));
        assertEquals(3, touch(game, 2, 1));
        assertEquals(2, touch(game, 2, 2));
        assertEquals(4, touch(game, 3, 1));
        assertEquals(3, touch(game, 3, 2));
        assertEquals(2, touch(game, 4, 3));
    }

    @Test
    public void aStrongEnemyGivesTwoAndMaxHpGrowsWithScore() {
        final rpg game = Phone.newGame();
        // Score goes from 39 to 41, so a strength-4 kill adds 2 to score and to gold (15 to 17).
        // At that score maxHp is expected to be 21.
        game.score = 39;
        Phone.swingAt(game, game.playerX + 22, 4);
        assertEquals(41, game.score);
        assertEquals(17, game.gold);
        assertEquals(21, game.maxHp);
    }

    @Test
    public void anEnemyKilledWhileTouchingTheSwingingHeroCountsOnce() {
        final rpg game = Phone.newGame();
        // At 11 pixels, half a tile, the enemy overlaps the hero, yet score and gold each rise by
        // one only.
        Phone.swingAt(game, game.playerX + 11, 1);
        assertEquals(1, game.score);
        assertEquals(16, game.gold);
    }

    @Test
    public void theHeroDiesBlinksOutAndTheLoseScreenGoesBackToTheMenu() {
        final rpg game = Phone.newGame();
        game.hp = 1;
        Phone.enemy(game, game.playerX, 0);
        Phone.waitFor("the hero down", () -> game.hp < 1);
        // RIGHT leaves playerX at the start's 66, so a downed hero no longer moves.
        Phone.tap(Phone.RIGHT);
        assertEquals(66, game.playerX);
        Phone.waitFor("the lose screen", () -> Phone.current() instanceof rpg.EndCanvas);
        // The last story event sets level 28 before the win screen, so a level below 28 marks this
        // end screen as the loss.
        assertTrue(game.level < 28);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the menu", () -> Phone.current() instanceof rpg.MenuCanvas);
    }

    // Puts an enemy of the given strength on the hero in a room of that strength; returns the hp it costs.
    private static int touch(final rpg game, final int strength, final int armour) {
        game.armour = armour;
        game.hp = 20;
        // The room's strength is kept in monsterData for the room in view; strength 2 writes 10.
        game.monsterData[game.viewTileX][game.viewTileY] = strength * 5;
        Phone.enemy(game, game.playerX, strength);
        // Waiting for hitLatch 1 catches the single hit. Killing the enemy and then waiting for
        // the latch to drop back to 0 lets the next call count a fresh hit.
        Phone.waitFor("the hit", () -> game.hitLatch == 1);
        game.enemyAlive[0] = 0;
        Phone.waitFor("the enemy gone", () -> game.hitLatch == 0);
        return 20 - game.hp;
    }
}
