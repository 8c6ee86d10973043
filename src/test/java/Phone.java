import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Runs the MIDlet rpg in MicroEmulator's headless host inside the test JVM and presses the phone's keys.
class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private static rpg game;

    // Starts the MIDlet anew, with the record store kept, and waits for the main menu after the splashes.
    static rpg start() {
        final rpg old = game;
        if (old == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "rpg"});
        } else {
            // The old game's thread goes back to its menu and ends, as the pause menu's Main menu does.
            old.gameState = 10;
            old.returnToMenu = 1;
            waitFor("the old game's end", () -> !(current() instanceof rpg.PlayCanvas));
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        final long begun = System.currentTimeMillis();
        waitFor("the main menu", () -> {
            final rpg started = (rpg) MIDletBridge.getCurrentMIDlet();
            if (started.introStage == 0 && System.currentTimeMillis() - begun > 1000) {
                // A MIDlet started again in the same emulator may miss its first paint.
                MIDletBridge.getMIDletAccess().getDisplayAccess().repaint();
            }
            return started != old && started.menuScroll == 100;
        });
        game = (rpg) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    // Starts the MIDlet and a new game from its menu.
    static rpg newGame() {
        final rpg started = start();
        while (started.menuCursor < 2) {
            tap(DOWN);
        }
        tap(FIRE);
        waitFor("the game", () -> current() instanceof rpg.PlayCanvas && started.gameState == 1);
        return started;
    }

    // Sets the hero on a tile, as a test sets the scene.
    static void place(final rpg game, final int tileX, final int tileY) {
        game.playerX = tileX * 22;
        game.playerY = tileY * 33;
        waitFor("the hero placed", () -> game.tileX == tileX && game.tileY == tileY);
    }

    // Puts an enemy of the given strength in the first slot, on the hero's row.
    static void enemy(final rpg game, final int x, final int strength) {
        game.enemyX[0] = x;
        game.enemyY[0] = game.playerY;
        game.enemyHp[0] = strength;
        game.enemyAlive[0] = 1;
    }

    // Swings at an enemy of the given strength, from level 2 on, and waits for it to die.
    static void swingAt(final rpg game, final int x, final int strength) {
        game.level = 2;
        enemy(game, x, strength);
        tap(FIRE);
        waitFor("the enemy dead", () -> game.enemyAlive[0] == 0);
    }

    // Walks into the person or thing beside the hero until its dialog opens.
    static void talk(final rpg game, final int key) {
        hold(key, "a dialog", () -> game.dialogStep > 0 || game.dialogTimer > 0);
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static void press(final int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(final int key) {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyReleased(key);
        // The display runs a call after the events before it: then the key has been handled.
        final AtomicBoolean handled = new AtomicBoolean();
        display.getDisplay().callSerially(() -> handled.set(true));
        waitFor("the key handled", handled::get);
        sleep(150);
    }

    static void tap(final int key) {
        press(key);
        release(key);
    }

    // Holds a key down until the condition holds.
    static void hold(final int key, final String what, final BooleanSupplier condition) {
        press(key);
        waitFor(what, condition);
        release(key);
    }

    // Holds a key down for a while, for what should not happen.
    static void holdFor(final int key, final int millis) {
        press(key);
        sleep(millis);
        release(key);
    }

    static void waitFor(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(final int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
