/*
 * Checks dialogs that open when the hero walks into a person or seller. Pages are turned with
 * FIRE, and shops are answered yes or no through choiceIndex. The tests read dialogId, gold, hp,
 * armour and potions after each answer. The buy helper clears any earlier result before talking,
 * so each purchase is seen on its own.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DialogTest {
    @Test
    public void walkingIntoAPersonOpensItsPagesWhichFireTurns() {
        final rpg game = Phone.newGame();
        Phone.place(game, 5, 2);
        Phone.talk(game, Phone.UP);
        assertEquals(0, game.dialogId);
        assertEquals(1, game.dialogSpeaker);
        assertEquals(2, game.dialogStep);
        // tileY stays 2: walking into a person opens its dialog instead of moving the hero.
        assertEquals(2, game.tileY);
        Phone.tap(Phone.FIRE);
        // Each FIRE turns one page, so dialogStep counts 2, 1, 0. At 0, DOWN moves the hero again.
        assertEquals(1, game.dialogStep);
        Phone.tap(Phone.FIRE);
        assertEquals(0, game.dialogStep);
        Phone.hold(Phone.DOWN, "the hero walking on", () -> game.tileY == 3);
    }

    @Test
    public void shopsTakeTheirPriceAndGiveTheirGoods() {
        final rpg game = Phone.newGame();
        game.gold = 46;
        game.hp = 5;
        // The seller stands above tile (13, 5). Gold 46 minus 6 leaves 40, and hp refills from 5
        // to 20.
        buy(game, 13, 5);
        assertEquals(68, game.dialogId);
        assertEquals(40, game.gold);
        assertEquals(20, game.hp);
        // 40 minus 30 leaves 10, and armour rises to 2.
        buy(game, 20, 4);
        assertEquals(84, game.dialogId);
        assertEquals(10, game.gold);
        assertEquals(2, game.armour);
        // The last 10 gold buys one potion, taking the count from 1 to 2.
        buy(game, 28, 4);
        assertEquals(85, game.dialogId);
        assertEquals(0, game.gold);
        assertEquals(2, game.potions);
    }

    @Test
    public void theDealTakesHundredGoldAndOpensTheWayAndTheOfferThirty() {
        final rpg game = Phone.newGame();
        game.level = 6;
        game.gold = 130;
        Phone.place(game, 43, 51);
        Phone.talk(game, Phone.UP);
        assertEquals(19, game.dialogId);
        // With level 6 and 130 gold, FIRE pays 100, clears the object at (43, 50) above the hero
        // and raises the level to 7. The 30 left buys the offer above (85, 39).
        Phone.tap(Phone.FIRE);
        assertEquals(30, game.gold);
        assertEquals(0, game.objects[43][50]);
        assertEquals(7, game.level);
        buy(game, 85, 39);
        assertEquals(88, game.dialogId);
        assertEquals(0, game.gold);
    }

    @Test
    public void noAnswerOrTooLittleGoldBuysNothing() {
        final rpg game = Phone.newGame();
        Phone.place(game, 28, 4);
        Phone.talk(game, Phone.UP);
        // RIGHT picks the no answer (choiceIndex 1). FIRE on it closes the dialog with no result
        // shown, so dialogTimer is 0.
        Phone.tap(Phone.RIGHT);
        assertEquals(1, game.choiceIndex);
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        assertEquals(0, game.dialogTimer);
        // With 9 gold, yes is picked (LEFT gives index 0), yet no result appears and gold and
        // potions stay as they were.
        game.gold = 9;
        Phone.talk(game, Phone.UP);
        Phone.tap(Phone.LEFT);
        assertEquals(0, game.choiceIndex);
        Phone.tap(Phone.FIRE);
        assertEquals(0, game.dialogTimer);
        assertEquals(9, game.gold);
        assertEquals(1, game.potions);
    }

    // Closes the last result, walks up into the seller from the tile below it, answers yes and sees the result.
    private static void buy(final rpg game, final int tileX, final int tileY) {
        // talk stops as soon as dialogTimer is above 0, so an old result still showing would end
        // the next talk at once. Holding DOWN until it is gone avoids that.
        Phone.hold(Phone.DOWN, "no result shown", () -> game.dialogTimer == 0);
        Phone.place(game, tileX, tileY);
        Phone.talk(game, Phone.UP);
        // hasChoice 1 marks a yes/no question. FIRE with no move answers yes, as the shop results
        // show.
        assertEquals(1, game.hasChoice);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the result", () -> game.dialogTimer == 1);
    }
}
