/*
 * Checks movement in the world: the wall around it, a swing, room changes that spawn enemies and
 * switch the hero's image, pushed blocks, levers and their gates, warps, and a door that depends
 * on the item held. Each test walks by holding keys through Phone and reads the game's fields and
 * its tiles and objects grids.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WorldTest {
    @Test
    public void theHeroStopsAtTheWallRoundTheWorldWhileTheGameGoesOn() {
        final rpg game = Phone.newGame();
        // The hero stops at playerX 22, tile 1. Holding LEFT for 500 ms more does not move it, and
        // the step back right shows the loop still runs.
        Phone.hold(Phone.LEFT, "the hero beside the wall", () -> game.playerX == 22);
        Phone.holdFor(Phone.LEFT, 500);
        assertEquals(22, game.playerX);
        Phone.hold(Phone.RIGHT, "a step back right", () -> game.playerX == 44);
    }

    @Test
    public void aSwingKillsTheEnemyBesideTheHero() {
        final rpg game = Phone.newGame();
        // A strength-1 enemy one tile to the right dies from one swing: score 1, gold from 15 to
        // 16, and hp untouched.
        Phone.swingAt(game, game.playerX + 22, 1);
        assertEquals(1, game.score);
        assertEquals(16, game.gold);
        assertEquals(20, game.hp);
    }

    @Test
    public void walkingChangesTheRoomInViewSpawnsItsEnemiesAndTheHeroImage() {
        final rpg game = Phone.newGame();
        // The start row 9 lies in room row 1 (rooms are 6 tiles high). Walking down into room row
        // 2 sets heroSheet to 2.
        Phone.hold(Phone.DOWN, "the room below", () -> game.viewTileY == 2);
        assertEquals(2, game.heroSheet);
        // Tile (39, 26) lies in room (4, 4), as rooms are 8 by 6 tiles, and slot 0 is empty there.
        // Entering room (5, 4) spawns an enemy with hp 0 and sets heroSheet to 1.
        Phone.place(game, 39, 26);
        assertEquals(0, game.enemyAlive[0]);
        Phone.hold(Phone.RIGHT, "the next room", () -> game.viewTileX == 5);
        assertEquals(1, game.heroSheet);
        assertEquals(1, game.enemyAlive[0]);
        assertEquals(0, game.enemyHp[0]);
        // Dividing the pixel position by the tile size and then the room size gives the room:
        // enemyX / 22 / 8 = 5.
        assertEquals(5, game.enemyX[0] / 22 / 8);
        assertEquals(4, game.enemyY[0] / 33 / 6);
    }

    @Test
    public void blocksArePushedOntoFloorButNotOntoAnotherObjectOrAWall() {
        final rpg game = Phone.newGame();
        Phone.place(game, 44, 18);
        // Walking down from (44, 18) pushes the block from (44, 19) to (44, 20). The tile it
        // leaves and the tile it lands on change too.
        Phone.hold(Phone.DOWN, "the block pushed down", () -> game.objects[44][20] == 51);
        assertEquals(0, game.objects[44][19]);
        assertEquals(5, game.tiles[44][19]);
        assertEquals(79, game.tiles[44][20]);
        Phone.place(game, 41, 20);
        Phone.hold(Phone.RIGHT, "the block pushed right", () -> game.objects[43][20] == 51);
        // From (42, 20) the block at (43, 20) would land on the one at (44, 20), so neither moves.
        Phone.place(game, 42, 20);
        Phone.holdFor(Phone.RIGHT, 300);
        assertEquals(51, game.objects[43][20]);
        assertEquals(51, game.objects[44][20]);
        // Tile 46 below the block at (44, 20) stops the push, and the hero stays on row 19.
        game.tiles[44][21] = 46;
        Phone.place(game, 44, 19);
        Phone.holdFor(Phone.DOWN, 300);
        assertEquals(51, game.objects[44][20]);
        assertEquals(19, game.tileY);
    }

    @Test
    public void aLeverOpensAndClosesItsGates() {
        final rpg game = Phone.newGame();
        Phone.place(game, 42, 34);
        Phone.talk(game, Phone.UP);
        // Each pull toggles both gates, at (42, 31) and (46, 31), between 69 and 5, while the hero
        // stays on row 34.
        assertEquals(20, game.dialogId);
        assertEquals(69, game.tiles[42][31]);
        assertEquals(69, game.tiles[46][31]);
        Phone.tap(Phone.FIRE);
        Phone.talk(game, Phone.UP);
        assertEquals(5, game.tiles[42][31]);
        assertEquals(5, game.tiles[46][31]);
        assertEquals(34, game.tileY);
        Phone.tap(Phone.FIRE);
        Phone.place(game, 35, 38);
        Phone.talk(game, Phone.RIGHT);
        // The lever right of (35, 38) sets the gate at (39, 38) to 69. Afterwards, holding RIGHT
        // leaves the hero on column 35.
        assertEquals(69, game.tiles[39][38]);
        Phone.tap(Phone.FIRE);
        Phone.holdFor(Phone.RIGHT, 300);
        assertEquals(35, game.tileX);
    }

    @Test
    public void warpsMoveTheHeroAndADoorLeadsByTheItemHeldTakingIt() {
        final rpg game = Phone.newGame();
        Phone.place(game, 9, 16);
        // Walking up from (9, 16) picks up item 3, then a warp carries the hero to (19, 4).
        Phone.hold(Phone.UP, "the item", () -> game.item == 3);
        Phone.waitFor("the warp's target", () -> game.tileX == 19 && game.tileY == 4);
        // There, walking down through the door with item 3 leads back to (9, 16) and takes the
        // item. Without an item the same door leads to (85, 28).
        Phone.hold(Phone.DOWN, "the door's target", () -> game.tileX == 9);
        assertEquals(16, game.tileY);
        assertEquals(0, game.item);
        Phone.place(game, 19, 4);
        Phone.hold(Phone.DOWN, "the door's target without an item", () -> game.tileX == 85);
        assertEquals(28, game.tileY);
    }
}
