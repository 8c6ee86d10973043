import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WorldTest {
    @Test
    public void theHeroStopsAtTheWallRoundTheWorldWhileTheGameGoesOn() {
        final rpg game = Phone.newGame();
        Phone.hold(Phone.LEFT, "the hero beside the wall", () -> game.playerX == 22);
        Phone.press(Phone.LEFT);
        Phone.sleep(500);
        Phone.release(Phone.LEFT);
        assertEquals(22, game.playerX);
        Phone.hold(Phone.RIGHT, "a step back right", () -> game.playerX == 44);
    }

    @Test
    public void aSwingKillsTheEnemyBesideTheHero() {
        final rpg game = Phone.newGame();
        game.level = 2;
        game.enemyX[0] = game.playerX + 22;
        game.enemyY[0] = game.playerY;
        game.enemyHp[0] = 1;
        game.enemyAlive[0] = 1;
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the enemy dead", () -> game.enemyAlive[0] == 0);
        assertEquals(1, game.score);
        assertEquals(16, game.gold);
        assertEquals(20, game.hp);
    }
}
