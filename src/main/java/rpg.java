/*
 * Runs a tile-based action role-playing game on a 96-tile-wide world that is divided into rooms of
 * 8 by 6 tiles, with one room on screen at a time and story dialogs, warps, levers, pushable
 * blocks and wandering enemies. The constructor builds the world arrays from packed strings and
 * fixed placements, reads any saved record, and shows MenuCanvas. MenuCanvas plays the intro
 * inside its paint and, on selection, calls loadGame or resetGame and then startGame. startGame
 * creates a GameThread, which replays story events up to the current level and then runs the frame
 * loop that moves the player, handles interaction, enemies and combat, and repaints PlayCanvas.
 * All nested classes share state only through fields of the one rpg instance: key handlers write
 * direction and cursor fields, and the thread reads them on its next tick.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class rpg extends MIDlet {
    private Display display;
    private PlayCanvas gameCanvas;
    private MenuCanvas menuCanvas;
    private EndCanvas endCanvas;
    private GameThread gameThread;
    /**
     * Shared by loadGame and saveGame. Each opens the "wcsave" store, works on record 1 and closes
     * the store in its finally block, so the field only holds an open store during one of those
     * calls.
     */
    static RecordStore rs = null;
    /**
     * Sleep in milliseconds after each frame of the game loop, and the pause between wakes while
     * the pause screen is up.
     */
    long frameDelay;
    /**
     * Counts intro images already shown. MenuCanvas.paint draws stages 0 to 2 and ends the intro
     * when it reaches 3.
     */
    int introStage;
    /**
     * Set to 1 after a save from the pause screen. PlayCanvas.paint then shows the alternate pause
     * screen, and the next key press is swallowed and only clears the flag.
     */
    int skipKey;
    /**
     * Set above 0 by the pause screen's third entry. The game loop then shows the menu and ends
     * its thread.
     */
    int returnToMenu;
    boolean introPlaying;
    /**
     * gameStarted and hasSave decide which menu entries are drawn, where the arrow sits, and the
     * smallest cursor value that UP can reach.
     */
    int gameStarted;
    int hasSave;
    int screenWidth;
    int screenHeight;
    /**
     * Main menu entry: 0 continues the in-memory game, 1 continues or loads the save, 2 starts a
     * new game, and 3 opens the help text.
     */
    int menuCursor;
    /**
     * Value 100 selects the main menu. Any other value is the index of the first help line shown,
     * kept between 1 and helpLines.length - 9.
     */
    int menuScroll;
    /**
     * Four enemy slots for the current room, in pixel coordinates that use the same world origin
     * as playerX and playerY.
     */
    int[] enemyX;
    int[] enemyY;
    /**
     * 1 while a slot is in play. updateCombat clears it one tick after the enemy is defeated.
     */
    int[] enemyAlive;
    /**
     * Holds the room's strength (its monsterData value / 5), or 100 once defeated. PlayCanvas uses
     * the strength to choose the enemy's sprite group.
     */
    int[] enemyHp;
    /**
     * Direction code: +1 or -1 moves one pixel along x per tick, and +2 or -2 moves one pixel
     * along y per tick, because the y step is dir / 2.
     */
    int[] enemyDir;
    /**
     * Sprite sheet, hit effect, cursor arrow, the current background (menu, win or lose) and HUD
     * icons. Index 3 is reloaded whenever the screen changes.
     */
    Image images[];
    Image altHeroImage;
    /**
     * 1 while playing and 10 while the pause screen is shown. pauseApp and the soft keys set 10,
     * and the pause screen's resume entry sets 1.
     */
    int gameState;
    /**
     * Flips between 0 and 1 every second tick and drives tile animation, enemy frames and the hit
     * flash blink.
     */
    int spriteFrame;
    int walkFrame;
    /**
     * Flips every tick. It halves the rate of spriteFrame and horizontal walk frames, blinks the
     * dying hero, and nudges cursor arrows by one pixel.
     */
    int tickPhase;
    /**
     * Pages of the open dialog that are still to be read; 0 means no dialog. dialogPages keeps the
     * starting count so drawWrappedText can work out the current page.
     */
    int dialogStep;
    /**
     * Non-zero while a full-screen message is shown. The loop lowers it only on a tick when the
     * player is moving or swinging, so the message stays up until such a key is used.
     */
    int dialogTimer;
    /**
     * 1 when the open dialog ends in a two-way choice. It stays 1 after the dialog closes until
     * interactTile clears it on the next interaction.
     */
    int hasChoice;
    /**
     * 0 selects the left option and 1 the right. It keeps its value from the previous choice,
     * because nothing shown resets it when a new dialog opens.
     */
    int choiceIndex;
    int dialogSpeaker;
    int dialogId;
    int dialogPages;
    /**
     * Flips every second tick while a dialog is open and makes the choice arrow jiggle slowly.
     */
    int slowPhase;
    int hp;
    int maxHp;
    /**
     * Player position in world pixels. Dividing by tileWidth and tileHeight gives the tile, and
     * dividing that by 8 and 6 gives the room.
     */
    int playerX;
    int playerY;
    /**
     * Eight columns of 22 pixels fill the 176-pixel screen width, and six rows of 33 give the
     * 198-pixel play area above the HUD.
     */
    final int tileWidth = 22;
    final int tileHeight = 33;
    private boolean gameOver;
    /**
     * Pairs (dx, dy) indexed by swingFrame * 2. Frames 11 down to 7 sweep the column to the right
     * from dy +32 to -32, and frames 5 down to 1 sweep the column to the left the same way. Frames
     * 6 and 12 hold (0, 0).
     */
    int[] swingOffsets = {0, 0, -22, -32, -22, -16, -22, 0, -22, 16, -22, 32, 0, 0, 22, -32, 22, -16, 22, 0, 22, 16, 22, 32, 0, 0};
    Random random;
    /**
     * Tile under the player, recomputed at the start of every tick. viewTileX and viewTileY are
     * the room indices, tile / 8 and tile / 6.
     */
    int tileX;
    int tileY;
    int viewTileX;
    int viewTileY;
    /**
     * Counts down once per tick from 12 or 6 and is reset to 0 when it reaches 6, so a swing lasts
     * five frames. 0 means not swinging.
     */
    int swingFrame;
    /**
     * hitFlag is set on a tick when an enemy touches the player outside a swing. hitLatch makes
     * that contact cost hp only once, until a tick passes with no contact.
     */
    int hitLatch;
    int hitFlag;
    /**
     * Held direction from the keys, -1, 0 or 1 on each axis; keyReleased clears it. lastDirX and
     * lastDirY keep the last non-zero value, so a move that has started finishes its tile.
     */
    int dirX;
    int dirY;
    /**
     * 0 for facing up or right and 44 (two tile widths) for down or left. It shifts the sprite
     * sheet column and decides which side a swing sweeps.
     */
    int facingOffset;
    int lastDirX;
    int lastDirY;
    /**
     * Story progress. applyEvent(n) sets it to n + 1, and reaching 28 with no dialog open ends the
     * game with the win screen.
     */
    int level;
    int score;
    int gold;
    /**
     * 0 when nothing is carried. Stepping on certain warp tiles sets it to 1 to 4, and
     * useItemOnTile spends it to redirect the warp from three other tiles.
     */
    int item;
    /**
     * 1 draws the hero from images[0] (last moved horizontally) and 2 from altHeroImage (last
     * moved vertically).
     */
    int heroSheet;
    int armour;
    int swords;
    int potions;
    /**
     * Pause screen arrow: 0, 1 and 2 are the bottom row (save, resume, menu), and any value of 10
     * or more is the potion entry.
     */
    int pauseCursor;
    /**
     * Index into Texts.statusNames shown on the pause screen. It is recomputed by every applyEvent
     * call.
     */
    int statIndex;
    String glyphData;
    String mapText;
    /**
     * One byte per world tile, indexed [x][y]. Values below 46 can be walked on by player and
     * enemies, values of 46 and above block, and negative values are drawn as two-frame
     * animations.
     */
    byte[][] tiles;
    /**
     * 0 means empty. Values 1 to 32 block movement, and 2 to 31 are also drawn as sprites. Values
     * above 32 can be walked on and warp the player to tile x + y * 96 + 32. Any non-zero value in
     * front of the player triggers interactTile.
     */
    int[][] objects;
    /**
     * One value per room, indexed [roomX][roomY]: value % 5 enemies of strength value / 5. For
     * example 22 gives two enemies of strength 4.
     */
    int[][] monsterData;
    String monsterText;

    public rpg() {
        this.introPlaying = true;
        this.heroSheet = 1;
        // About 33 frames a second before the time spent painting is added.
        this.frameDelay = 30L;
        this.menuScroll = 0;
        // Entry 2 (new game) is preselected. The end of the constructor moves it to 1 when a save
        // exists.
        this.menuCursor = 2;
        this.returnToMenu = 0;
        this.gameState = 0;
        this.skipKey = 0;
        this.hasSave = 0;
        this.gameStarted = 0;
        this.swords = 1;
        this.armour = 1;
        this.level = 0;
        this.gold = 15;
        this.score = 0;
        this.pauseCursor = 0;
        this.potions = 1;
        this.statIndex = 0;
        this.enemyX = new int[4];
        this.enemyY = new int[4];
        this.enemyAlive = new int[4];
        this.enemyHp = new int[4];
        this.enemyDir = new int[4];
        this.images = new Image[10];
        this.random = new Random();
        // Glyphs: the inside, the four sides of the world, its four corners, and a wall under a lever.
        this.glyphData = "%%%%NN%%%%NNN%N%%N%NNNN%NN%NN%NN%NNNN%%%";
        this.mapText =
                "\5\1\1\1\3\0\0\0\3\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\1\0\0\0\0\0\0\0\0\1\1\1\6\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\11\11\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\11\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\11\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\11\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\11\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\11\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\3\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\4\0\0\0\4\0\0\0\4" +
                "\3\0\0\0\3\0\0\0\7\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\0\0\0\0\0\2\2\2\2\0\0\0\4\0\0\0\4\2\2\2\10";
        // One digit a room, a row of rooms a line: v % 5 enemies of strength v / 5.
        this.monsterText =
                "000000000000" +
                "000000000000" +
                "000000000000" +
                "000000000000" +
                "000001100000" +
                "000000000000" +
                "000000000000" +
                "000000000000" +
                "000000000000" +
                "000000000000";
        this.tiles = new byte[97][61];
        this.objects = new int[97][61];
        this.monsterData = new int[12][10];
        // Stays true until startGame, so a GameThread only loops after startGame has cleared it.
        this.gameOver = true;
        this.display = Display.getDisplay(this);
        this.gameCanvas = new PlayCanvas(this);
        this.menuCanvas = new MenuCanvas(this);
        this.endCanvas = new EndCanvas(this);
        // All images share one try block, so a failed load leaves that image and every later one
        // null.
        try {
            this.images[0] = Image.createImage("/role.png");
            this.images[1] = Image.createImage("/kard.png");
            this.images[2] = Image.createImage("/arrow.png");
            this.images[5] = Image.createImage("/sword.png");
            this.images[6] = Image.createImage("/shield.png");
            this.images[7] = Image.createImage("/gold.png");
            this.images[8] = Image.createImage("/light.png");
            this.altHeroImage = Image.createImage("/zj.png");
        } catch (Exception e) {
            System.out.println("can't load image");
        }
        // Converts each digit character to its value by subtracting 48 ('0'). Row j of the string
        // is room row j, so the '1' at string index 5 + 4 * 12 sets monsterData[5][4] to 1: one
        // enemy of strength 0.
        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < 10; ++j) {
                this.monsterData[i][j] = this.monsterText.charAt(j * 12 + i) - 48;
            }
        }
        for (int k = 0; k < 96; ++k) {
            for (int l = 0; l < 60; ++l) {
                this.tiles[k][l] = 0;
                this.objects[k][l] = 0;
            }
        }
        // Fixed placements use the objects encoding. 1003 at (3,5) gives 1003 - 32 = 971, which is
        // tile (971 % 96, 971 / 96) = (11,10). Some cells are assigned more than once below, and
        // the last assignment is the one that holds.
        this.objects[3][5] = 1003;
        this.objects[11][9] = 419;
        this.objects[5][1] = 2;
        this.objects[19][20] = 1;
        this.objects[22][22] = 4;
        this.objects[10][28] = 4;
        this.objects[11][28] = 1;
        this.objects[13][21] = 3;
        this.objects[13][4] = 3;
        this.objects[11][5] = 1961;
        this.objects[9][19] = 427;
        this.objects[19][5] = 1577;
        this.objects[9][15] = 435;
        this.objects[27][5] = 1581;
        this.objects[13][15] = 443;
        this.objects[20][3] = 4;
        this.objects[28][3] = 2;
        this.objects[4][25] = 4;
        this.objects[4][15] = 3876;
        this.objects[4][41] = 1572;
        this.objects[3][15] = 3875;
        this.objects[3][41] = 1571;
        this.objects[13][39] = 4;
        this.objects[3][46] = 1;
        this.objects[3][21] = 451;
        this.objects[35][5] = 2052;
        this.objects[6][56] = 3;
        this.objects[3][57] = 461;
        this.objects[45][5] = 5603;
        this.objects[43][2] = 4;
        this.objects[41][2] = 4;
        this.objects[43][3] = 3;
        this.objects[7][51] = 427;
        this.objects[21][51] = 435;
        this.objects[18][57] = 2;
        this.objects[13][55] = 443;
        this.objects[43][50] = 3;
        this.objects[36][38] = 50;
        this.objects[34][34] = 50;
        this.objects[13][51] = 467;
        this.objects[51][5] = 5037;
        this.objects[28][25] = 2;
        this.objects[52][2] = 3;
        this.objects[85][38] = 3;
        this.objects[59][44] = 1;
        this.objects[77][40] = 1;
        this.objects[75][39] = 3371;
        this.objects[75][35] = 3947;
        this.objects[76][39] = 3372;
        this.objects[76][35] = 3948;
        this.objects[60][32] = 4;
        this.objects[79][33] = 427;
        this.objects[11][5] = 3375;
        this.objects[85][27] = 435;
        this.objects[19][5] = 2805;
        this.objects[73][27] = 443;
        this.objects[27][5] = 2697;
        this.objects[70][25] = 492;
        this.objects[76][5] = 2598;
        this.objects[69][25] = 491;
        this.objects[75][5] = 2597;
        this.objects[75][1] = 499;
        this.objects[83][5] = 299;
        this.objects[76][1] = 500;
        this.objects[84][5] = 300;
        this.objects[67][33] = 485;
        this.objects[69][5] = 3363;
        this.objects[79][25] = 475;
        this.objects[59][5] = 2607;
        this.objects[85][33] = 2;
        this.objects[85][32] = 2;
        this.objects[82][28] = 3;
        this.objects[74][33] = 3;
        this.objects[67][28] = 4;
        this.objects[67][27] = 4;
        this.objects[91][46] = 1;
        this.objects[74][2] = 4;
        this.objects[82][3] = 4;
        this.objects[85][3] = 4;
        this.objects[83][1] = 5;
        this.objects[36][54] = 5674;
        this.objects[74][59] = 5348;
        this.objects[72][56] = 3389;
        this.objects[93][35] = 5576;
        this.objects[76][56] = 3;
        this.objects[67][54] = 4;
        this.objects[76][49] = 4;
        this.objects[90][32] = 4;
        this.objects[75][59] = 5354;
        this.objects[42][54] = 5675;
        this.objects[53][57] = 443;
        this.objects[51][56] = 1;
        this.objects[61][57] = 507;
        this.objects[91][5] = 5661;
        this.objects[60][54] = 4498;
        this.objects[50][47] = 5372;
        this.objects[52][36] = 1;
        this.objects[52][36] = 50;
        this.objects[42][33] = 50;
        this.objects[44][33] = 50;
        this.objects[46][33] = 50;
        this.objects[52][24] = 50;
        this.objects[89][3] = 3;
        this.objects[90][2] = 2;
        this.objects[52][24] = 50;
        this.objects[42][20] = 51;
        this.objects[53][32] = 1;
        this.objects[58][55] = 4;
        this.objects[30][8] = 4;
        this.objects[60][12] = 1619;
        this.objects[51][17] = 1340;
        this.objects[61][21] = 4;
        this.objects[50][12] = 50;
        this.objects[42][6] = 50;
        this.objects[44][6] = 50;
        this.objects[43][6] = 50;
        this.objects[85][10] = 1;
        this.objects[59][15] = 1083;
        this.objects[91][11] = 1627;
        this.objects[90][7] = 2;
        this.objects[83][9] = 1051;
        this.objects[84][9] = 1051;
        this.objects[59][11] = 1075;
        this.objects[62][7] = 961;
        this.objects[65][10] = 862;
        this.objects[70][7] = 1561;
        this.objects[89][16] = 870;
        this.objects[59][9] = 764;
        this.objects[59][7] = 857;
        this.objects[58][8] = 859;
        this.objects[60][8] = 953;
        this.objects[61][7] = 1053;
        this.objects[61][9] = 857;
        this.objects[66][8] = 867;
        this.objects[67][7] = 964;
        this.objects[67][9] = 772;
        this.objects[66][10] = 770;
        this.objects[68][8] = 964;
        this.objects[68][10] = 869;
        this.objects[69][7] = 865;
        this.objects[69][9] = 772;
        this.objects[90][14] = 1372;
        this.objects[90][16] = 1564;
        this.objects[91][15] = 1372;
        this.objects[91][13] = 1562;
        this.objects[92][16] = 1662;
        this.objects[92][14] = 1465;
        this.objects[93][15] = 1659;
        this.objects[93][13] = 1467;
        this.objects[83][25] = 1;
        // Each map character expands into a 2x2 block of tiles taken from the glyph table.
        int blockX = -2;
        int blockY = 4;
        for (int index = 0; index < this.mapText.length(); ++index) {
            // At the start of each group of four, x goes back by 6 (to the room's first block) and
            // y goes down one block.
            if (index % 4 == 0) {
                blockX -= 6;
                blockY += 2;
            } else if (index != 0) {
                blockX += 2;
            }
            // At the start of each room, x goes forward 8 and y back up 6. Index 12 traced: first
            // step gives (0,6), this step gives (8,0).
            if (index % 12 == 0) {
                blockX += 8;
                blockY -= 6;
            }
            // Index 144 traced: (94,4) becomes (88,6), then (96,0), then (0,6), the first room of
            // the second row.
            if (index % 144 == 0 && index != 0) {
                blockX -= 96;
                blockY += 6;
            }
            char glyph = this.mapText.charAt(index);
            for (int part = 0; part < 4; ++part) {
                // part % 2 and part / 2 fill the block left to right, then top to bottom, from
                // four consecutive glyph characters. Subtracting 32 maps each printable character
                // to its tile number.
                this.tiles[blockX + part % 2][blockY + part / 2] = (byte) this.glyphData.charAt(glyph * 4 + part);
                this.tiles[blockX + part % 2][blockY + part / 2] -= 32;
            }
        }
        // Single-tile overrides run after the expansion so they replace what the glyph table
        // produced. Tiles of 46 and above set here block movement, and 5 is walkable.
        this.tiles[42][33] = 67;
        this.tiles[44][33] = 67;
        this.tiles[46][33] = 67;
        this.tiles[44][38] = 6;
        this.tiles[44][39] = 6;
        this.tiles[44][40] = 6;
        this.tiles[44][41] = 6;
        this.tiles[42][20] = 79;
        this.tiles[53][32] = 80;
        this.tiles[40][9] = 71;
        this.tiles[43][9] = 69;
        this.tiles[40][11] = 71;
        this.tiles[84][9] = 59;
        this.tiles[83][9] = 59;
        this.tiles[5][41] = 50;
        this.tiles[14][23] = 50;
        this.tiles[15][28] = 61;
        this.tiles[15][11] = 61;
        this.tiles[16][14] = 62;
        this.tiles[16][15] = 64;
        this.tiles[32][19] = 46;
        this.tiles[24][18] = 46;
        this.tiles[23][53] = 61;
        this.tiles[8][57] = 0;
        this.tiles[9][56] = 47;
        this.tiles[40][51] = 46;
        this.tiles[27][42] = 68;
        this.tiles[31][44] = 5;
        this.tiles[31][45] = 70;
        this.tiles[32][41] = 70;
        this.tiles[32][42] = 68;
        this.tiles[34][42] = 5;
        this.tiles[35][42] = 69;
        this.tiles[38][35] = 5;
        this.tiles[39][35] = 69;
        this.tiles[12][53] = 61;
        this.tiles[13][53] = 62;
        this.tiles[91][31] = 18;
        this.tiles[79][54] = 72;
        this.tiles[82][59] = 76;
        this.tiles[86][57] = 73;
        this.tiles[85][58] = 76;
        this.tiles[87][57] = 76;
        this.tiles[63][43] = 47;
        this.tiles[64][41] = 61;
        this.tiles[65][41] = 62;
        this.tiles[79][41] = 61;
        this.tiles[91][41] = 1;
        this.tiles[72][19] = 47;
        this.tiles[78][11] = 61;
        this.tiles[79][11] = 62;
        this.tiles[84][17] = 46;
        this.tiles[85][17] = 46;
        this.tiles[65][17] = 61;
        this.tiles[66][17] = 62;
        this.tiles[67][17] = 46;
        this.tiles[48][9] = 71;
        this.tiles[47][41] = 70;
        this.tiles[48][30] = 68;
        this.tiles[48][29] = 70;
        this.tiles[44][19] = 79;
        // A pushable block needs both tile 79 (which blocks) and object 51 (which interactTile
        // recognises).
        this.objects[44][19] = 51;
        this.tiles[46][6] = 68;
        this.tiles[43][6] = 67;
        this.tiles[46][55] = 76;
        this.tiles[75][55] = 81;
        this.tiles[81][57] = 81;
        this.tiles[83][55] = 81;
        this.tiles[85][55] = 81;
        this.tiles[81][51] = 81;
        this.tiles[75][51] = 81;
        // loadGame leaves playerX at 0 when no record can be read, which is what the next test
        // uses to detect a missing save.
        this.loadGame();
        if (this.playerX == 0) {
            // These starting values are overwritten by resetGame when a new game is chosen.
            this.playerX = 66;
            this.playerY = 297;
            this.tileX = 3;
            this.tileY = 9;
            this.gold = 0;
            this.score = 0;
            this.level = 0;
            this.menuCursor = 2;
        } else {
            this.hasSave = 1;
            this.menuCursor = 1;
        }
        this.screenWidth = 176;
        this.screenHeight = 208;
        // The menu's first paint starts the intro, because introPlaying is true.
        this.display.setCurrent(this.menuCanvas);
    }

    /**
     * Clears the screen to white and centres the image for the current introStage at (88,104), the
     * middle of the 176 by 208 screen (anchor 3 is HCENTER | VCENTER). Each image is loaded again
     * on every call.
     */
    private void drawIntro(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.introStage == 0) {
            try {
                g.drawImage(Image.createImage("/mw.png"), 88, 104, 3);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (this.introStage == 1) {
            try {
                g.drawImage(Image.createImage("/company.png"), 88, 104, 3);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (this.introStage == 2) {
            try {
                g.drawImage(Image.createImage("/logo.png"), 88, 104, 3);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            this.introPlaying = false;
        }
    }

    /**
     * Blocks the calling thread. MenuCanvas.paint uses it to time the intro, so the display thread
     * is held during those waits.
     */
    private void sleepMillis(final int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void startApp() {
    }

    /**
     * Switching to state 10 makes the game loop idle on the pause screen until the player resumes.
     */
    protected void pauseApp() {
        this.gameState = 10;
    }

    /**
     * Setting gameOver stops the game loop at its next check before the MIDlet reports itself
     * destroyed.
     */
    protected void destroyApp(final boolean unconditional) {
        this.gameOver = true;
        this.display.setCurrent(null);
        this.notifyDestroyed();
    }

    /**
     * Resets playerX first so a missing store or record leaves 0 as the sign that no save exists.
     * The decoding reverses saveGame's packing. Fields after a failing read keep their old values,
     * and the exception is only printed.
     */
    public void loadGame() {
        this.playerX = 0;
        try {
            rpg.rs = RecordStore.openRecordStore("wcsave", false);
            final byte[] data = rpg.rs.getRecord(1);
            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // Each int packs two or three values; see saveGame.
            this.playerX = dis.readInt();
            // Example: 135465 % 2048 = 297 for playerY and 135465 / 2048 = 66 for playerX, the
            // starting pixel position.
            this.playerY = this.playerX % 2048;
            this.playerX /= 2048;
            this.score = dis.readInt();
            this.gold = this.score % 2048;
            this.score /= 2048;
            this.level = dis.readInt();
            // The third int holds level * 65536 + potions * 256 + item. Each % 256 peels off the
            // low byte, and the last % 256 keeps level in 0..255.
            this.item = this.level % 256;
            this.level /= 256;
            this.potions = this.level % 256;
            this.level /= 256;
            this.level %= 256;
            this.hp = dis.readInt();
            this.armour = this.hp % 2048;
            this.hp /= 2048;
            // maxHp is not stored. It is derived from score in the same way updateCombat derives
            // it.
            this.maxHp = 20 + this.score / 40;
        }
        catch (Exception e) {
            System.out.println(e);
        }
        finally {
            try {
                rpg.rs.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Marks a save as present before writing, so the menu offers loading even if the write then
     * fails.
     */
    public void saveGame() {
        this.hasSave = 1;
        try {
            rpg.rs = RecordStore.openRecordStore("wcsave", true);
            final int numRecords = rpg.rs.getNumRecords();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(baos);
            int playerX = this.playerX;
            int playerY = this.playerY;
            // Positions inside these areas are saved at their entrances instead.
            if (playerX > 384 && playerX < 624 && playerY > 432 && playerY < 864) {
                playerX = 448;
                playerY = 882;
            }
            if (playerX > 640 && playerX < 880 && playerY > 324 && playerY < 846) {
                playerX = 960;
                playerY = 990;
            }
            if (playerX > 640 && playerX < 880 && playerY > 108 && playerY < 306) {
                playerX = 960;
                playerY = 234;
            }
            // Packing holds only while playerY, gold and armour stay below 2048 and potions and
            // item below 256. Larger values spill into the neighbouring field when read back.
            out.writeInt(playerX * 2048 + playerY);
            out.writeInt(this.score * 2048 + this.gold);
            out.writeInt(this.level * 256 * 256 + this.potions * 256 + this.item);
            out.writeInt(this.hp * 2048 + this.armour);
            final byte[] b = baos.toByteArray();
            // A new store has no records, and its first addRecord gets ID 1, the record that
            // loadGame reads and later saves overwrite.
            if (numRecords == 0) {
                rpg.rs.addRecord(b, 0, b.length);
            }
            else {
                rpg.rs.setRecord(1, b, 0, b.length);
            }
        }
        catch (Exception e) {
            System.out.println("Exception: " + e);
        }
        finally {
            try {
                rpg.rs.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Values for a new game. The menu calls this just before startGame, and with level 0 the new
     * thread's replay only runs the no-op event -1.
     */
    public void resetGame() {
        this.playerX = 66;
        this.playerY = 297;
        this.tileX = 3;
        this.tileY = 9;
        this.gold = 15;
        this.score = 0;
        this.potions = 1;
        this.hp = 20;
        this.level = 0;
        this.swords = 1;
        this.armour = 1;
    }

    /**
     * The GameThread constructor replays story events here on the calling thread. gameOver must be
     * false before start, or run would exit at once.
     */
    public void startGame() {
        this.gameThread = new GameThread(this);
        this.gameStarted = 1;
        this.display.setCurrent(this.gameCanvas);
        this.gameOver = false;
        this.returnToMenu = 0;
        this.gameThread.start();
    }

    /**
     * Shows the win or lose picture that the game loop put in images[3], and returns to the menu
     * on any key.
     */
    static class EndCanvas extends FullCanvas
    {
        private final rpg game;

        EndCanvas(final rpg game) {
            this.game = game;
        }

        public void keyPressed(final int keyCode) {
            // Reloads the menu background into images[3], which the end picture replaced. The 1x1
            // blank stays if loading fails.
            if (keyCode != 0) {
                this.game.gameStarted = 0;
                this.game.images[3] = Image.createImage(1, 1);
                try {
                    this.game.images[3] = Image.createImage("/menubg.png");
                }
                catch (Exception ex) {}
                this.game.display.setCurrent(this.game.menuCanvas);
            }
        }

        public void paint(final Graphics g) {
            // Anchor 20 is TOP | LEFT.
            g.drawImage(this.game.images[3], 0, 0, 20);
        }
    }

    /**
     * Owns the game loop and all world updates. It is created anew by each startGame, and run
     * returns when the game ends or returns to the menu.
     */
    static class GameThread extends Thread
    {
        private final rpg game;

        public GameThread(final rpg game) {
            this.game = game;
            // Runs before start, so the world already matches the current level on the first tick.
            this.replayStory();
        }

        // Replays every story event up to the current level; the gold already holds their rewards.
        void replayStory() {
            // Example with level 3: events -1, 0, 1 and 2 run in order, and each applyEvent sets
            // level to event + 1, so level ends at 3. Event -1 hits no case and only sets level to
            // 0.
            int target = this.game.level;
            int gold = this.game.gold;
            for (int event = -1; event < target; ++event) {
                this.applyEvent(event);
            }
            // Events 5 and 6 change gold by 100, so the saved gold is put back after the replay. A
            // replay that passes event 26 also moves the player to that event's fixed position.
            this.game.gold = gold;
        }

        /**
         * Refills the enemy slots for room (roomX, roomY). Every slot is cleared first, so slots
         * above the room's count stay empty.
         */
        void spawnEnemies(final int roomX, final int roomY) {
            int cellX = 0;
            int cellY = 0;
            for (int i = 0; i < 4; ++i) {
                this.game.enemyAlive[i] = 0;
            }
            // The count is monsterData % 5, between 0 and 4, which fits the four slots.
            for (int slot = 0; slot < this.game.monsterData[roomX][roomY] % 5; ++slot) {
                boolean found = false;
                int attempt = 0;
                while (!found && attempt < 5) {
                    // Math.abs of nextInt() % 6 gives 0 to 5, and the +1 makes 1 to 6. With 1 to 4
                    // for y, enemies never start on a room's border columns (0 and 7) or rows (0
                    // and 5).
                    cellX = Math.abs(this.game.random.nextInt() % 6);
                    ++cellX;
                    cellY = Math.abs(this.game.random.nextInt() % 4);
                    ++cellY;
                    // A cell is accepted only if its tile is below 45 and not 6. After five
                    // rejected tries the slot stays empty.
                    if (this.game.tiles[cellX + roomX * 8][cellY + roomY * 6] < 45 && this.game.tiles[cellX + roomX * 8][cellY + roomY * 6] != 6) {
                        found = true;
                    }
                    ++attempt;
                }
                if (found) {
                    this.game.enemyAlive[slot] = 1;
                    // Room-relative cells become world pixels that sit on the tile grid, which
                    // updateEnemies needs before it picks a direction.
                    this.game.enemyX[slot] = (cellX + roomX * 8) * this.game.tileWidth;
                    this.game.enemyY[slot] = (cellY + roomY * 6) * this.game.tileHeight;
                    this.game.enemyHp[slot] = this.game.monsterData[roomX][roomY] / 5;
                }
                else {
                    this.game.enemyAlive[slot] = 0;
                }
            }
        }

        /**
         * Moves each live enemy one pixel per tick. A new direction is chosen only when the enemy
         * sits exactly on a tile corner, so every move runs a whole tile before the next choice.
         */
        void updateEnemies() {
            for (int i = 0; i < 4; ++i) {
                if (this.game.enemyAlive[i] == 1) {
                    if (this.game.enemyX[i] % this.game.tileWidth == 0 && this.game.enemyY[i] % this.game.tileHeight == 0) {
                        if (this.game.enemyX[i] / this.game.tileWidth > 1 && this.game.enemyY[i] / this.game.tileHeight > 1) {
                            // Math.abs of nextInt() % 4 is 0 to 3, so this yields 2, 1, 0 or -1.
                            // In the world's first two tile columns or rows the enemy is sent down
                            // (2) instead.
                            this.game.enemyDir[i] = 2 - Math.abs(this.game.random.nextInt() % 4);
                        }
                        else {
                            this.game.enemyDir[i] = 2;
                        }
                        // Moves 0 to -1 and -1 to -2, leaving 2, 1, -1 and -2: down, right, left
                        // and up.
                        if (this.game.enemyDir[i] < 1) {
                            this.game.enemyDir[i]--;
                        }
                        // Takes the first pixel of a horizontal step only when the tile ahead is
                        // below 46. Otherwise the enemy waits and chooses again next tick.
                        if (Math.abs(this.game.enemyDir[i]) < 2 && this.game.tiles[this.game.enemyX[i] / this.game.tileWidth + this.game.enemyDir[i]][this.game.enemyY[i] / this.game.tileHeight] < 46) {
                            this.game.enemyX[i] += this.game.enemyDir[i];
                        }
                        // Vertical codes step y by dir / 2, one pixel. The tile check uses the
                        // same offset, so it looks at the tile above or below.
                        if (this.game.tiles[this.game.enemyX[i] / this.game.tileWidth][this.game.enemyY[i] / this.game.tileHeight + this.game.enemyDir[i] / 2] < 46 && (this.game.enemyDir[i] == 2 || this.game.enemyDir[i] == -2)) {
                            this.game.enemyY[i] += this.game.enemyDir[i] / 2;
                        }
                    }
                    // Once off the grid, the enemy keeps stepping in its current direction until
                    // both coordinates line up again. A contact reversal in updateCombat therefore
                    // walks it back to the tile it left.
                    if (this.game.enemyX[i] % this.game.tileWidth != 0) {
                        this.game.enemyX[i] += this.game.enemyDir[i];
                    }
                    if (this.game.enemyY[i] % this.game.tileHeight != 0) {
                        this.game.enemyY[i] += this.game.enemyDir[i] / 2;
                    }
                    // Only the room's left and top edges are enforced, using the player's room: an
                    // enemy past them is moved back onto the edge.
                    if (this.game.enemyX[i] / this.game.tileWidth < this.game.viewTileX * 8) {
                        this.game.enemyX[i] = this.game.viewTileX * this.game.tileWidth * 8;
                    }
                    if (this.game.enemyY[i] / this.game.tileHeight < this.game.viewTileY * 6) {
                        this.game.enemyY[i] = this.game.viewTileY * this.game.tileHeight * 6;
                    }
                }
            }
        }

        /**
         * Checks every slot for contact and sword hits, awards score and gold, then applies
         * contact damage and the dying countdown to the player.
         */
        void updateCombat() {
            this.game.hitFlag = 0;
            for (int i = 0; i < 4; ++i) {
                // 100 marks a defeated enemy
                if (this.game.enemyHp[i] == 100) {
                    // Clearing this one tick after the kill lets PlayCanvas draw the defeat image
                    // for one frame.
                    this.game.enemyAlive[i] = 0;
                }
                if (this.game.enemyAlive[i] == 1) {
                    // Contact means the enemy's corner is within one tile width horizontally and
                    // within one tile height vertically of the player's corner (32 pixels below).
                    if (this.game.enemyX[i] > this.game.playerX - this.game.tileWidth && this.game.enemyX[i] < this.game.playerX + this.game.tileWidth && this.game.enemyY[i] > this.game.playerY - this.game.tileHeight && this.game.enemyY[i] < this.game.playerY + this.game.tileHeight - 1) {
                        if (this.game.swingFrame == 0) {
                            // An unarmed touch damages the player later in this method and turns
                            // the enemy back the way it came.
                            this.game.hitFlag = 1;
                            this.game.enemyDir[i] = -1 * this.game.enemyDir[i];
                        }
                        else {
                            // Touching an enemy during any swing frame defeats it. Strength 4 or
                            // more pays 2 score and 2 gold, and weaker enemies pay 1 of each.
                            if (this.game.enemyHp[i] > 3) {
                                this.game.score += 2;
                                this.game.gold += 2;
                            }
                            else {
                                ++this.game.score;
                                ++this.game.gold;
                            }
                            this.game.enemyHp[i] = 100;
                        }
                    }
                    // The sword box is the player's cell shifted by this frame's swingOffsets
                    // pair. For example, frame 9 tests a tile-sized box 22 pixels to the right.
                    // The hp check stops an enemy already defeated by contact from paying twice.
                    if (this.game.swingFrame > 0 && this.game.enemyHp[i] != 100 && this.game.enemyX[i] > this.game.playerX + this.game.swingOffsets[this.game.swingFrame * 2] - this.game.tileWidth && this.game.enemyX[i] < this.game.playerX + this.game.swingOffsets[this.game.swingFrame * 2] + this.game.tileWidth && this.game.enemyY[i] > this.game.playerY + this.game.swingOffsets[this.game.swingFrame * 2 + 1] - this.game.tileHeight && this.game.enemyY[i] < this.game.playerY + this.game.swingOffsets[this.game.swingFrame * 2 + 1] + this.game.tileHeight) {
                        if (this.game.enemyHp[i] > 3) {
                            this.game.score += 2;
                            this.game.gold += 2;
                        }
                        else {
                            ++this.game.score;
                            ++this.game.gold;
                        }
                        this.game.enemyHp[i] = 100;
                    }
                }
            }
            // Example: score 85 gives 20 + 2 = 22. Score only rises, so maxHp never falls during
            // play.
            this.game.maxHp = 20 + this.game.score / 40;
            // Damage uses the strength of the current room, not of the enemy touched. Below 2 it
            // costs 1 with armour above 1, or 2 otherwise. Strength 2 costs 2 or 3. Strength 3 or
            // more costs 4, 3 or 2 for armour 1, 2 and 3 or more. A room value of 22 (strength 4)
            // with armour 2 costs 3.
            if (this.game.hitFlag == 1 && this.game.hitLatch == 0) {
                this.game.hitLatch = 1;
                if (this.game.monsterData[this.game.viewTileX][this.game.viewTileY] / 5 < 2) {
                    if (this.game.armour > 1) {
                        --this.game.hp;
                    }
                    else {
                        this.game.hp -= 2;
                    }
                }
                else if (this.game.monsterData[this.game.viewTileX][this.game.viewTileY] / 5 < 3) {
                    if (this.game.armour > 1) {
                        this.game.hp -= 2;
                    }
                    else {
                        this.game.hp -= 3;
                    }
                }
                else if (this.game.armour < 2) {
                    this.game.hp -= 4;
                }
                else if (this.game.armour == 2) {
                    this.game.hp -= 3;
                }
                else {
                    this.game.hp -= 2;
                }
            }
            // A tick with no contact re-arms the latch, so the next touch costs hp again.
            if (this.game.hitFlag == 0) {
                this.game.hitLatch = 0;
            }
            // Once hp reaches 0 or less it drops by one every tick. From 0 it takes seven ticks to
            // pass -6 and end the game, and from -3 it takes four.
            if (this.game.hp < 1) {
                --this.game.hp;
            }
            if (this.game.hp < -6) {
                this.game.gameOver = true;
            }
        }

        /**
         * Called when the player faces a tile holding any non-zero object. Pushes a block, or
         * opens the dialog and runs the story event tied to that tile.
         */
        void interactTile(final int x, final int y) {
            // 51 is a pushable block
            if (this.game.objects[x][y] == 51) {
                // The block moves one tile away from the player, only into a cell with no object
                // and tile 5. Its old cell becomes walkable tile 5 and the new one gets tile 79
                // and object 51. Example: a player at x 41 pushes a block at 42 into 43 when
                // tiles[43][y] is 5.
                if (this.game.tileX < x && this.game.objects[x + 1][y] == 0 && this.game.tiles[x + 1][y] == 5) {
                    this.game.objects[x][y] = 0;
                    this.game.tiles[x][y] = 5;
                    this.game.tiles[x + 1][y] = 79;
                    this.game.objects[x + 1][y] = 51;
                    return;
                }
                if (this.game.tileX > x && this.game.objects[x - 1][y] == 0 && this.game.tiles[x - 1][y] == 5) {
                    this.game.objects[x][y] = 0;
                    this.game.tiles[x][y] = 5;
                    this.game.tiles[x - 1][y] = 79;
                    this.game.objects[x - 1][y] = 51;
                    return;
                }
                if (this.game.tileY > y && this.game.objects[x][y - 1] == 0 && this.game.tiles[x][y - 1] == 5) {
                    this.game.objects[x][y] = 0;
                    this.game.tiles[x][y] = 5;
                    this.game.tiles[x][y - 1] = 79;
                    this.game.objects[x][y - 1] = 51;
                    return;
                }
                if (this.game.tileY < y && this.game.objects[x][y + 1] == 0 && this.game.tiles[x][y + 1] == 5) {
                    this.game.objects[x][y] = 0;
                    this.game.tiles[x][y] = 5;
                    this.game.tiles[x][y + 1] = 79;
                    this.game.objects[x][y + 1] = 51;
                    return;
                }
                return;
            }
            // Cleared first so a tile with no case, or a case whose level tests all fail, opens no
            // dialog.
            this.game.dialogId = 0;
            this.game.dialogSpeaker = 0;
            this.game.dialogStep = 0;
            this.game.hasChoice = 0;
            // Same position key as the warp encoding without its +32. Case 101 is x 5, y 1, where
            // objects[5][1] = 2 is placed.
            switch (x + y * 96) {
                case 101: {
                    this.game.dialogId = 0;
                    this.game.dialogSpeaker = 1;
                    this.game.dialogStep = 2;
                    break;
                }
                case 179: {
                    // Tests that call applyEvent raise level by one, and later tests in the same
                    // case then see the new value. Each case orders its tests so one visit
                    // triggers one step: at level 7, event 7 makes it 8, and none of the tests
                    // after it match 8.
                    if (this.game.level > 7 && this.game.level < 10) {
                        this.game.dialogId = 42;
                        this.game.dialogStep = 1;
                    }
                    if (this.game.level == 7) {
                        this.game.dialogId = 41;
                        this.game.dialogStep = 2;
                        this.applyEvent(7);
                    }
                    this.game.dialogSpeaker = 7;
                    if (this.game.level == 22) {
                        this.game.dialogId = 90;
                        this.game.dialogStep = 1;
                        this.game.dialogSpeaker = 5;
                        this.applyEvent(22);
                    }
                    if (this.game.level == 25) {
                        this.game.dialogId = 93;
                        this.game.dialogStep = 3;
                        this.game.dialogSpeaker = 5;
                        this.applyEvent(25);
                    }
                    if (this.game.level == 27) {
                        this.game.dialogId = 95;
                        this.game.dialogStep = 3;
                        this.game.dialogSpeaker = 7;
                        this.applyEvent(27);
                    }
                    break;
                }
                case 233: {
                    if (this.game.level < 13) {
                        this.game.dialogId = 17;
                    }
                    else {
                        this.game.dialogId = 61;
                    }
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 235: {
                    this.game.dialogId = 15;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 244: {
                    // The == 5 test comes last. Had it come first, event 5 would raise level to 6
                    // and the > 5 test would then replace dialog 23 with 24.
                    if (this.game.level < 5) {
                        this.game.dialogId = 22;
                        this.game.dialogStep = 1;
                    }
                    if (this.game.level > 5) {
                        this.game.dialogId = 24;
                        this.game.dialogStep = 1;
                    }
                    if (this.game.level == 5) {
                        this.game.dialogId = 23;
                        this.applyEvent(5);
                        this.game.dialogStep = 2;
                    }
                    this.game.dialogSpeaker = 3;
                    break;
                }
                case 245: {
                    this.game.dialogId = 24;
                    this.game.dialogSpeaker = 10;
                    this.game.dialogStep = 1;
                    break;
                }
                case 266: {
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    if (this.game.level < 20) {
                        this.game.dialogId = 39;
                        break;
                    }
                    if (this.game.level < 26) {
                        this.game.dialogId = 89;
                        break;
                    }
                    this.game.dialogId = 100;
                    break;
                }
                case 282: {
                    if (this.game.level < 11) {
                        this.game.dialogId = 53;
                    }
                    if (this.game.level > 10) {
                        this.game.dialogId = 56;
                    }
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    break;
                }
                case 308: {
                    if (this.game.level == 1) {
                        this.game.dialogId = 11;
                        this.applyEvent(1);
                    }
                    else {
                        this.game.dialogId = 7;
                        this.game.hasChoice = 1;
                    }
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 316: {
                    this.game.dialogId = 8;
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    this.game.hasChoice = 1;
                    break;
                }
                case 331: {
                    // Level 3 is tested last for the same reason: event 3 makes level 4, which the
                    // first range test would otherwise also match.
                    if (this.game.level > 3 && this.game.level < 12) {
                        this.game.dialogId = 25;
                        this.game.dialogStep = 2;
                    }
                    if (this.game.level == 13) {
                        this.game.dialogId = 65;
                        this.game.dialogStep = 4;
                    }
                    if (this.game.level == 14) {
                        this.applyEvent(14);
                        this.game.dialogId = 67;
                        this.game.dialogStep = 3;
                    }
                    if (this.game.level == 3) {
                        this.game.dialogId = 16;
                        this.game.dialogStep = 2;
                        this.applyEvent(3);
                    }
                    this.game.dialogSpeaker = 6;
                    break;
                }
                case 370:
                case 373: {
                    this.game.dialogId = 40;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 377: {
                    if (this.game.level < 11) {
                        this.game.dialogId = 52;
                    }
                    if (this.game.level > 10) {
                        this.game.dialogId = 56;
                    }
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                case 397: {
                    this.game.dialogId = 6;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    this.game.hasChoice = 1;
                    break;
                }
                case 465: {
                    if (this.game.level == 23) {
                        this.game.dialogSpeaker = 5;
                        this.game.dialogId = 91;
                        this.game.dialogStep = 1;
                        this.applyEvent(23);
                    }
                    break;
                }
                // dialogTimer shows a full-screen message instead of a dialog box. applyEvent(26)
                // runs afterwards and sets dialogId to 94, so 94 is the message shown.
                case 467: {
                    if (this.game.level == 26) {
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 95;
                        this.applyEvent(26);
                    }
                    break;
                }
                case 468: {
                    if (this.game.level == 26) {
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 95;
                        this.applyEvent(26);
                    }
                    break;
                }
                case 470: {
                    if (this.game.level == 24) {
                        this.game.dialogSpeaker = 5;
                        this.game.dialogId = 92;
                        this.game.dialogStep = 1;
                        this.applyEvent(24);
                    }
                    break;
                }
                // 618, 619 and 620 are x 42, 43 and 44 on row 6, where object 50 sits on blocking
                // tiles. Each switch turns tiles between walkable 5 and blocking 70 or 69.
                case 618: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    if (this.game.tiles[41][9] == 70) {
                        this.game.tiles[41][9] = 5;
                        break;
                    }
                    this.game.tiles[41][9] = 70;
                    break;
                }
                case 619: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    if (this.game.tiles[41][11] == 70) {
                        this.game.tiles[41][11] = 5;
                    }
                    else {
                        this.game.tiles[41][11] = 70;
                    }
                    if (this.game.tiles[41][9] == 70) {
                        this.game.tiles[41][9] = 5;
                        break;
                    }
                    this.game.tiles[41][9] = 70;
                    break;
                }
                case 620: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.game.tiles[41][9] = 70;
                    this.game.tiles[42][9] = 5;
                    this.game.tiles[41][11] = 70;
                    break;
                }
                case 762: {
                    this.game.dialogSpeaker = 9;
                    this.game.dialogStep = 2;
                    if (this.game.level == 17) {
                        this.game.dialogId = 75;
                        this.applyEvent(17);
                    }
                    if (this.game.level == 16) {
                        this.game.dialogId = 73;
                    }
                    if (this.game.level == 15) {
                        this.game.dialogId = 72;
                        this.applyEvent(15);
                    }
                    break;
                }
                // Runs at any level and sets level to 14. Event 13 removes objects[30][8], the
                // object that leads here, so the case can fire only once.
                case 798: {
                    this.game.dialogId = 66;
                    this.game.dialogSpeaker = 8;
                    this.game.dialogStep = 3;
                    this.applyEvent(13);
                    break;
                }
                case 849: {
                    this.game.dialogSpeaker = 9;
                    this.game.dialogStep = 1;
                    this.game.dialogId = 77;
                    if (this.game.level == 18) {
                        this.game.dialogId = 76;
                        this.game.dialogStep = 2;
                        this.applyEvent(18);
                    }
                    break;
                }
                case 1045: {
                    this.game.dialogId = 71;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 1202: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.game.tiles[54][12] = 5;
                    this.game.tiles[55][12] = 69;
                    break;
                }
                case 1292: {
                    this.game.dialogId = 74;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.applyEvent(16);
                    break;
                }
                case 1342: {
                    this.game.dialogSpeaker = 7;
                    this.game.dialogStep = 3;
                    this.game.dialogId = 78;
                    this.applyEvent(19);
                    break;
                }
                case 1939: {
                    this.game.dialogId = 1;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 1969:
                case 2636: {
                    this.game.dialogId = 55;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2029: {
                    this.game.dialogId = 4;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2077: {
                    this.game.dialogId = 70;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2134: {
                    this.game.dialogId = 2;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2356: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.game.tiles[54][28] = 5;
                    this.game.tiles[55][28] = 69;
                    break;
                }
                case 2404: {
                    if (this.game.level > 1) {
                        this.game.dialogId = 10;
                    }
                    else {
                        this.game.dialogId = 9;
                    }
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2428: {
                    this.game.dialogId = 21;
                    this.game.dialogSpeaker = 10;
                    this.game.dialogStep = 2;
                    this.applyEvent(4);
                    break;
                }
                case 2483: {
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.game.dialogId = 101;
                    break;
                }
                case 2563:
                case 2663:
                case 2854: {
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    this.game.dialogId = 98;
                    break;
                }
                case 2567:
                case 2853: {
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    this.game.dialogId = 96;
                    break;
                }
                case 2659: {
                    if (this.game.level < 20) {
                        this.game.dialogId = 37;
                        this.game.dialogSpeaker = 2;
                        this.game.dialogStep = 1;
                        break;
                    }
                    if (this.game.level < 27) {
                        this.game.dialogId = 99;
                        this.game.dialogSpeaker = 2;
                        this.game.dialogStep = 1;
                        break;
                    }
                    this.game.dialogId = 96;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2698: {
                    this.game.dialogId = 3;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2699: {
                    this.game.dialogId = 5;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 2755: {
                    if (this.game.level < 27) {
                        this.game.dialogId = 36;
                        this.game.dialogSpeaker = 2;
                        this.game.dialogStep = 1;
                    }
                    if (this.game.level == 27) {
                        this.game.dialogId = 96;
                        this.game.dialogSpeaker = 2;
                        this.game.dialogStep = 1;
                    }
                    break;
                }
                case 2759:
                case 2852:
                case 2855: {
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    this.game.dialogId = 97;
                    break;
                }
                case 2770: {
                    this.game.dialogId = 34;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                // Event 10 clears objects[53][32], the object at this position (53 + 32 * 96), and
                // sets level to 11.
                case 3125: {
                    this.game.dialogId = 54;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 2;
                    this.applyEvent(10);
                    break;
                }
                case 3132: {
                    this.game.dialogId = 30;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 3157: {
                    this.game.dialogId = 32;
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    break;
                }
                case 3162: {
                    if (this.game.level < 9) {
                        this.game.dialogId = 46;
                        this.game.hasChoice = 1;
                    }
                    if (this.game.level == 9) {
                        this.game.dialogId = 47;
                        this.game.hasChoice = 1;
                    }
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                // 3210, 3212 and 3214 are the three object-50 spots at x 42, 44 and 46 on row 33.
                // Each toggles gates on row 31 between 5 and 69. The first and second each flip
                // two gates and the third flips one.
                case 3210: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    if (this.game.tiles[42][31] == 5) {
                        this.game.tiles[42][31] = 69;
                    }
                    else {
                        this.game.tiles[42][31] = 5;
                    }
                    if (this.game.tiles[46][31] == 5) {
                        this.game.tiles[46][31] = 69;
                        break;
                    }
                    this.game.tiles[46][31] = 5;
                    break;
                }
                case 3212: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    if (this.game.tiles[42][31] == 5) {
                        this.game.tiles[42][31] = 69;
                    }
                    else {
                        this.game.tiles[42][31] = 5;
                    }
                    if (this.game.tiles[44][31] == 5) {
                        this.game.tiles[44][31] = 69;
                        break;
                    }
                    this.game.tiles[44][31] = 5;
                    break;
                }
                case 3214: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    if (this.game.tiles[44][31] == 5) {
                        this.game.tiles[44][31] = 69;
                        break;
                    }
                    this.game.tiles[44][31] = 5;
                    break;
                }
                case 3242: {
                    this.game.dialogId = 35;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                case 3253: {
                    this.game.dialogId = 33;
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    break;
                }
                case 3298: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.game.tiles[38][32] = 5;
                    this.game.tiles[39][32] = 69;
                    break;
                }
                case 3354: {
                    this.game.dialogId = 59;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    this.game.hasChoice = 1;
                    break;
                }
                case 3508: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.game.tiles[50][38] = 5;
                    this.game.tiles[50][39] = 5;
                    break;
                }
                case 3684: {
                    this.game.dialogId = 20;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    this.game.tiles[38][38] = 5;
                    this.game.tiles[39][38] = 69;
                    break;
                }
                case 3733: {
                    this.game.dialogId = 27;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    this.game.hasChoice = 1;
                    break;
                }
                // The tests run 3, 1, 2, 0 so that event 2 (level 2 to 3) and event 0 (0 to 1) run
                // after the tests that would otherwise catch their new level. The > 3 test cannot
                // match either raised value.
                case 3757: {
                    if (this.game.level == 3) {
                        this.game.dialogId = 13;
                    }
                    if (this.game.level == 1) {
                        this.game.dialogId = 12;
                    }
                    if (this.game.level == 2) {
                        this.game.dialogId = 13;
                        this.applyEvent(2);
                    }
                    if (this.game.level == 0) {
                        this.game.dialogId = 12;
                        this.applyEvent(0);
                    }
                    if (this.game.level > 3) {
                        this.game.dialogId = 31;
                    }
                    this.game.dialogSpeaker = 5;
                    this.game.dialogStep = 2;
                    break;
                }
                case 3817: {
                    this.game.dialogSpeaker = 6;
                    if (this.game.level < 20) {
                        this.game.dialogId = 69;
                        this.game.dialogSpeaker = 6;
                        this.game.dialogStep = 2;
                    }
                    if (this.game.level >= 20) {
                        this.game.dialogId = 79;
                        this.game.dialogStep = 1;
                    }
                    break;
                }
                case 3819: {
                    // Level 21 is tested before < 21, so event 20 raising the level to 21 does not
                    // also open the choice dialog meant for 21.
                    if (this.game.level != 20 && this.game.level != 21) {
                        break;
                    }
                    this.game.dialogSpeaker = 7;
                    if (this.game.level == 21) {
                        this.game.dialogId = 81;
                        this.game.dialogStep = 1;
                        this.game.hasChoice = 1;
                    }
                    if (this.game.level < 21) {
                        this.game.dialogId = 80;
                        this.game.dialogStep = 2;
                        this.applyEvent(20);
                    }
                    break;
                }
                case 3820: {
                    if (this.game.level != 20 && this.game.level != 21) {
                        break;
                    }
                    this.game.dialogSpeaker = 2;
                    this.game.dialogId = 83;
                    this.game.dialogStep = 1;
                    break;
                }
                case 3917: {
                    this.game.dialogId = 29;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 3918: {
                    this.game.dialogSpeaker = 2;
                    this.game.dialogId = 82;
                    this.game.dialogStep = 1;
                    this.game.hasChoice = 1;
                    break;
                }
                case 4283: {
                    this.game.dialogId = 28;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 4419: {
                    this.game.dialogId = 14;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 4507: {
                    this.game.dialogId = 38;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 4780:
                case 5251: {
                    if (this.game.level < 11) {
                        this.game.dialogId = 45;
                        this.game.dialogSpeaker = 2;
                        this.game.dialogStep = 1;
                        break;
                    }
                    this.game.dialogId = 103;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 4804: {
                    this.game.dialogId = 61;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                case 4843: {
                    if (this.game.level < 6) {
                        this.game.dialogId = 26;
                    }
                    else {
                        this.game.dialogId = 19;
                        this.game.hasChoice = 1;
                    }
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                case 4913: {
                    this.game.dialogId = 62;
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    break;
                }
                case 4914: {
                    this.game.dialogId = 63;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                case 5011:
                case 5493: {
                    this.game.dialogId = 43;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 5015: {
                    this.game.dialogId = 64;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    if (this.game.level == 12) {
                        this.applyEvent(12);
                    }
                    break;
                }
                case 5338: {
                    this.game.dialogId = 58;
                    this.game.dialogSpeaker = 2;
                    this.game.dialogStep = 1;
                    break;
                }
                case 5382: {
                    this.game.dialogId = 15;
                    this.game.dialogSpeaker = 3;
                    this.game.dialogStep = 1;
                    break;
                }
                case 5388: {
                    this.game.dialogId = 63;
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    break;
                }
                case 5427: {
                    this.game.dialogId = 51;
                    this.game.dialogSpeaker = 0;
                    this.game.dialogStep = 1;
                    break;
                }
                case 5452: {
                    if (this.game.level < 9) {
                        this.game.dialogId = 44;
                    }
                    if (this.game.level == 9) {
                        this.game.dialogId = 48;
                    }
                    if (this.game.level == 10) {
                        this.game.dialogId = 50;
                    }
                    if (this.game.level == 11) {
                        this.game.dialogId = 57;
                    }
                    if (this.game.level == 12) {
                        this.game.dialogId = 60;
                    }
                    this.game.dialogSpeaker = 6;
                    this.game.dialogStep = 2;
                    break;
                }
                case 5490: {
                    if (this.game.level < 13) {
                        this.game.dialogId = 18;
                        this.game.dialogSpeaker = 4;
                        this.game.dialogStep = 1;
                        break;
                    }
                    this.game.dialogId = 104;
                    this.game.dialogSpeaker = 4;
                    this.game.dialogStep = 1;
                    break;
                }
                // Only runs the event and opens no dialog. objects[22][58] is placed by event 11
                // and cleared by event 12, so this step happens once.
                case 5590: {
                    this.applyEvent(12);
                    break;
                }
                default: {
                    break;
                }
            }
            // Stores the page count for drawWrappedText. PlayCanvas lowers dialogStep as pages are
            // read.
            this.game.dialogPages = this.game.dialogStep;
        }

        // Called when a dialog with a yes/no choice is closed.
        public void updateDialog() {
            // Each price test is "more than price - 1", so exactly enough gold is accepted. The
            // right option (choiceIndex 1) never does anything. Cases that set dialogTimer show a
            // follow-up message.
            switch (this.game.dialogId) {
                case 6: {
                    if (this.game.choiceIndex == 0 && this.game.gold > 5) {
                        this.game.gold -= 6;
                        // Heals to full for 6 gold.
                        this.game.hp = this.game.maxHp;
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 68;
                    }
                    break;
                }
                case 7: {
                    if (this.game.choiceIndex == 0 && this.game.gold > 29) {
                        this.game.gold -= 30;
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 84;
                        ++this.game.armour;
                    }
                    break;
                }
                case 8:
                case 82: {
                    if (this.game.choiceIndex == 0 && this.game.gold > 9) {
                        this.game.gold -= 10;
                        ++this.game.potions;
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 85;
                    }
                    break;
                }
                case 19: {
                    // Only checks that 100 gold is there. Event 6 takes it and removes
                    // objects[43][50].
                    if (this.game.choiceIndex == 0 && this.game.gold > 99) {
                        this.applyEvent(6);
                    }
                    break;
                }
                case 27: {
                    if (this.game.choiceIndex == 0 && this.game.gold > 29) {
                        this.game.gold -= 30;
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 88;
                    }
                    break;
                }
                case 46: {
                    if (this.game.choiceIndex == 0) {
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 86;
                        this.applyEvent(8);
                    }
                    break;
                }
                case 47: {
                    if (this.game.choiceIndex == 0) {
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 87;
                        this.applyEvent(9);
                    }
                    break;
                }
                case 59: {
                    if (this.game.choiceIndex == 0) {
                        this.game.dialogTimer = 1;
                        this.game.dialogId = 102;
                        this.applyEvent(11);
                    }
                    break;
                }
                case 81: {
                    if (this.game.choiceIndex == 0) {
                        this.applyEvent(21);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        /**
         * Applies the world changes for story step level, then sets game.level to level + 1.
         * Callers pass the current level to advance one step. Passing another value (for example
         * event 13 at any level) jumps the level to that event + 1.
         */
        public void applyEvent(final int level) {
            switch (level) {
                case 1: {
                    // One enemy of strength 0 now appears in room (0,4).
                    this.game.monsterData[0][4] = 1;
                    break;
                }
                case 2: {
                    this.game.objects[10][28] = 0;
                    break;
                }
                case 4: {
                    this.game.objects[28][25] = 0;
                    this.game.objects[53][2] = 2;
                    break;
                }
                case 5: {
                    this.game.gold += 100;
                    break;
                }
                case 6: {
                    this.game.gold -= 100;
                    this.game.objects[43][50] = 0;
                    break;
                }
                case 7: {
                    this.game.tiles[35][55] = 73;
                    this.game.tiles[35][54] = 73;
                    this.game.tiles[34][55] = 73;
                    this.game.tiles[34][54] = 73;
                    this.game.tiles[33][55] = 73;
                    this.game.tiles[33][54] = 73;
                    this.game.tiles[32][55] = 73;
                    this.game.tiles[32][54] = 73;
                    this.game.tiles[37][55] = 73;
                    this.game.tiles[37][54] = 73;
                    this.game.tiles[38][55] = 73;
                    this.game.tiles[38][54] = 73;
                    this.game.tiles[39][54] = 73;
                    this.game.tiles[39][55] = 73;
                    this.game.tiles[36][55] = 8;
                    this.game.tiles[36][54] = 8;
                    this.game.objects[19][52] = 4;
                    this.game.objects[21][57] = 4;
                    this.game.objects[43][3] = 0;
                    this.game.tiles[31][55] = 73;
                    this.game.tiles[31][54] = 73;
                    this.game.tiles[30][55] = 73;
                    this.game.tiles[30][54] = 73;
                    this.game.tiles[29][54] = 73;
                    this.game.tiles[28][54] = 73;
                    break;
                }
                case 8: {
                    this.game.tiles[74][59] = 73;
                    break;
                }
                case 9: {
                    this.game.tiles[74][58] = 74;
                    this.game.tiles[75][58] = 8;
                    this.game.tiles[75][59] = 8;
                    this.game.tiles[43][54] = 73;
                    this.game.objects[90][32] = 0;
                    this.game.tiles[44][43] = 79;
                    this.game.tiles[43][43] = 79;
                    this.game.tiles[42][44] = 79;
                    this.game.tiles[42][45] = 79;
                    this.game.tiles[41][46] = 79;
                    this.game.tiles[46][46] = 79;
                    this.game.tiles[45][45] = 79;
                    this.game.tiles[45][44] = 79;
                    this.game.tiles[45][46] = 79;
                    this.game.tiles[42][46] = 79;
                    // Each pushed block needs tile 79 and object 51 on the same cell, which is why
                    // both arrays are set for the same ten cells.
                    this.game.objects[44][43] = 51;
                    this.game.objects[43][43] = 51;
                    this.game.objects[42][44] = 51;
                    this.game.objects[42][45] = 51;
                    this.game.objects[41][46] = 51;
                    this.game.objects[46][46] = 51;
                    this.game.objects[45][45] = 51;
                    this.game.objects[45][44] = 51;
                    this.game.objects[45][46] = 51;
                    this.game.objects[42][46] = 51;
                    this.game.tiles[29][55] = 75;
                    this.game.tiles[27][54] = 75;
                    break;
                }
                case 10: {
                    this.game.tiles[53][32] = 5;
                    this.game.objects[53][32] = 0;
                    this.game.objects[49][20] = 4;
                    this.game.objects[44][27] = 4;
                    this.game.objects[58][55] = 0;
                    this.game.objects[90][34] = 4;
                    // 21 gives 21 % 5 = 1 enemy of strength 21 / 5 = 4 in rooms (5,3) and (6,3),
                    // and rooms (5,4) and (6,4) are emptied.
                    this.game.monsterData[6][3] = 21;
                    this.game.monsterData[5][3] = 21;
                    this.game.monsterData[5][4] = 0;
                    this.game.monsterData[6][4] = 0;
                    break;
                }
                case 11: {
                    this.game.objects[90][34] = 0;
                    this.game.tiles[75][58] = 74;
                    this.game.tiles[75][59] = 73;
                    this.game.tiles[74][58] = 8;
                    this.game.tiles[74][59] = 8;
                    this.game.objects[19][52] = 0;
                    this.game.objects[21][57] = 0;
                    this.game.objects[13][39] = 0;
                    this.game.objects[23][52] = 4;
                    this.game.objects[18][51] = 3;
                    this.game.objects[12][56] = 2;
                    this.game.objects[4][50] = 3;
                    this.game.objects[17][51] = 2;
                    this.game.objects[22][58] = 1;
                    break;
                }
                case 12: {
                    this.game.objects[43][3] = 3;
                    this.game.objects[76][56] = 0;
                    this.game.objects[22][22] = 0;
                    this.game.objects[22][58] = 0;
                    break;
                }
                case 13: {
                    this.game.objects[30][8] = 0;
                    this.game.swords = 3;
                    break;
                }
                case 14: {
                    this.game.objects[23][52] = 0;
                    this.game.objects[43][3] = 0;
                    this.game.objects[73][39] = 3;
                    this.game.tiles[75][39] = 59;
                    this.game.tiles[76][39] = 59;
                    this.game.objects[60][32] = 0;
                    break;
                }
                case 15: {
                    this.game.objects[44][13] = 1;
                    this.game.tiles[44][13] = 80;
                    break;
                }
                case 16: {
                    this.game.tiles[44][13] = 5;
                    this.game.objects[44][13] = 0;
                    break;
                }
                case 17: {
                    this.game.objects[90][7] = 0;
                    this.game.objects[81][8] = 2;
                    break;
                }
                case 18: {
                    this.game.tiles[83][9] = 6;
                    this.game.tiles[84][9] = 6;
                    this.game.objects[94][13] = 5;
                    break;
                }
                case 19: {
                    this.game.objects[94][13] = 0;
                    this.game.objects[75][39] = 5;
                    this.game.objects[76][39] = 4;
                    this.game.objects[78][40] = 4;
                    break;
                }
                case 21: {
                    this.game.objects[75][39] = 3371;
                    this.game.objects[76][39] = 3372;
                    this.game.tiles[75][39] = 6;
                    this.game.tiles[76][39] = 6;
                    this.game.objects[74][33] = 0;
                    this.game.objects[85][32] = 0;
                    this.game.objects[85][33] = 0;
                    this.game.objects[82][28] = 0;
                    this.game.objects[83][1] = 4;
                    this.game.objects[67][28] = 0;
                    this.game.objects[82][3] = 0;
                    this.game.objects[85][3] = 0;
                    // 22 gives two enemies of strength 4 in each listed room.
                    this.game.monsterData[8][4] = 22;
                    this.game.monsterData[9][4] = 22;
                    this.game.monsterData[10][4] = 22;
                    this.game.monsterData[8][5] = 22;
                    this.game.monsterData[9][5] = 22;
                    this.game.monsterData[10][5] = 22;
                    this.game.monsterData[9][0] = 22;
                    break;
                }
                case 22: {
                    // Room (10,0) gets 23, three enemies of strength 4, and is respawned at once,
                    // because run only spawns when the player changes room.
                    this.game.monsterData[10][0] = 23;
                    this.spawnEnemies(10, 0);
                    this.game.objects[83][1] = 0;
                    this.game.objects[81][4] = 4;
                    break;
                }
                case 23: {
                    // 24 gives four enemies of strength 4, which fills all four slots.
                    this.game.monsterData[10][0] = 24;
                    this.spawnEnemies(10, 0);
                    this.game.objects[81][4] = 0;
                    this.game.objects[86][4] = 4;
                    break;
                }
                case 24: {
                    this.game.monsterData[10][0] = 24;
                    this.spawnEnemies(10, 0);
                    this.game.objects[86][4] = 0;
                    this.game.objects[83][1] = 4;
                    break;
                }
                case 25: {
                    this.game.objects[83][1] = 0;
                    this.game.objects[83][4] = 1;
                    this.game.objects[84][4] = 1;
                    break;
                }
                // Moves the player to a fixed pixel position and clears the held directions so the
                // move in progress does not continue. dialogId 94 is shown full screen through
                // dialogTimer.
                case 26: {
                    this.game.dialogTimer = 1;
                    this.game.dirX = 0;
                    this.game.dirY = 0;
                    this.game.dialogId = 94;
                    this.game.objects[83][1] = 5;
                    this.game.playerX = 1104;
                    this.game.playerY = 504;
                    this.game.objects[68][29] = 2;
                    this.game.objects[67][28] = 4;
                    this.game.objects[67][26] = 3;
                    this.game.objects[71][26] = 4;
                    this.game.objects[71][27] = 3;
                    this.game.objects[71][28] = 2;
                    this.game.objects[71][29] = 2;
                    this.game.objects[70][29] = 3;
                    this.game.objects[69][29] = 4;
                    this.game.objects[67][29] = 4;
                    this.game.objects[82][3] = 4;
                    this.game.objects[85][3] = 4;
                    this.game.objects[83][4] = 0;
                    this.game.objects[84][4] = 0;
                    this.game.monsterData[10][0] = 0;
                    this.game.monsterData[9][0] = 0;
                    this.game.monsterData[8][4] = 0;
                    break;
                }
                default: {
                    break;
                }
            }
            // Uses game.level as it was before this call. Applying event 2 from level 2 shows
            // statIndex 1 until the next event resets it, and event 16 from level 16 shows 2.
            switch (this.game.level) {
                case 2: {
                    this.game.statIndex = 1;
                    break;
                }
                case 16: {
                    this.game.statIndex = 2;
                    break;
                }
                default: {
                    this.game.statIndex = 0;
                    break;
                }
            }
            this.game.level = level + 1;
        }

        // Returns the destination for a warp tile, or the object value unchanged.
        public int useItemOnTile(final int value, final int x, final int y) {
            switch (x + y * 96) {
                case 491: {
                    if (this.game.item == 1) {
                        this.game.item = 0;
                        return 5031;
                    }
                    if (this.game.item == 2) {
                        this.game.item = 0;
                        return 3375;
                    }
                    if (this.game.item == 3) {
                        this.game.item = 0;
                        return 1961;
                    }
                    break;
                }
                case 499: {
                    if (this.game.item == 1) {
                        this.game.item = 0;
                        return 5045;
                    }
                    if (this.game.item == 2) {
                        this.game.item = 0;
                        return 2805;
                    }
                    if (this.game.item == 3) {
                        this.game.item = 0;
                        return 1577;
                    }
                    break;
                }
                case 507: {
                    if (this.game.item == 1) {
                        this.game.item = 0;
                        return 5421;
                    }
                    if (this.game.item == 2) {
                        this.game.item = 0;
                        return 2793;
                    }
                    if (this.game.item == 3) {
                        this.game.item = 0;
                        return 5653;
                    }
                    if (this.game.item == 4) {
                        this.game.item = 0;
                        return 1581;
                    }
                    break;
                }
                // 1449 is tile (9,15), which holds warp 435. item becomes 3 and the unchanged
                // value still warps the player.
                case 1449: {
                    this.game.item = 3;
                    break;
                }
                case 1453: {
                    this.game.item = 4;
                    break;
                }
                case 1833: {
                    this.game.item = 3;
                    break;
                }
                case 2665: {
                    this.game.item = 2;
                    break;
                }
                case 2677: {
                    this.game.item = 2;
                    break;
                }
                case 3247: {
                    this.game.item = 2;
                    break;
                }
                case 4903: {
                    this.game.item = 1;
                    break;
                }
                case 4917: {
                    this.game.item = 1;
                    break;
                }
                case 5293: {
                    this.game.item = 1;
                    break;
                }
                case 5525: {
                    this.game.item = 3;
                    break;
                }
                default: {
                    break;
                }
            }
            return value;
        }

        /**
         * One iteration per frame: work out tile and room, handle the pause, message and dialog
         * states, then movement, interaction, warps, enemies, combat, animation, the end check, a
         * repaint and a sleep. Each early state repaints and skips the rest of the tick.
         */
        public void run() {
            // Both start at 0, so the first tick spawns enemies unless the player starts in room
            // (0,0).
            int lastRoomX = 0;
            int lastRoomY = 0;
            this.game.spriteFrame = 0;
            this.game.walkFrame = 0;
            this.game.gameState = 1;
            while (!this.game.gameOver) {
                // Integer division rounds down. Moving right or down, the player counts as in the
                // old tile until the step ends. Moving left or up, the new tile counts as soon as
                // the step starts.
                this.game.tileX = this.game.playerX / this.game.tileWidth;
                this.game.tileY = this.game.playerY / this.game.tileHeight;
                this.game.viewTileX = this.game.tileX / 8;
                this.game.viewTileY = this.game.tileY / 6;
                // Entering another room spawns its enemies.
                if (lastRoomX != this.game.viewTileX || lastRoomY != this.game.viewTileY) {
                    this.spawnEnemies(this.game.viewTileX, this.game.viewTileY);
                }
                lastRoomX = this.game.viewTileX;
                lastRoomY = this.game.viewTileY;
                // The pause screen only repaints and waits. Leaving for the menu ends this thread,
                // and a later startGame makes a new one.
                if (this.game.gameState == 10) {
                    if (this.game.returnToMenu == 0) {
                        this.game.gameCanvas.repaint();
                        this.game.gameCanvas.serviceRepaints();
                    }
                    if (this.game.returnToMenu > 0) {
                        this.game.display.setCurrent(this.game.menuCanvas);
                        return;
                    }
                    try {
                        Thread.sleep(this.game.frameDelay);
                        continue;
                    }
                    catch (Exception ex) {
                        return;
                    }
                }
                // Nothing moves while a message is shown. A tick with a swing or held direction
                // lowers the timer, so the message ends when the player tries to act.
                if (this.game.dialogTimer > 0) {
                    if (this.game.swingFrame > 0 || this.game.dirX != 0 || this.game.dirY != 0) {
                        --this.game.dialogTimer;
                    }
                    this.game.gameCanvas.repaint();
                    this.game.gameCanvas.serviceRepaints();
                    continue;
                }
                // With a dialog open, only the phase counters advance, which animate the choice
                // arrow. Movement, enemies and combat stay frozen.
                if (this.game.dialogStep > 0) {
                    this.game.tickPhase = (this.game.tickPhase + 1) % 2;
                    if (this.game.tickPhase == 0) {
                        this.game.slowPhase = (this.game.slowPhase + 1) % 2;
                    }
                    this.game.gameCanvas.repaint();
                    this.game.gameCanvas.serviceRepaints();
                    continue;
                }
                while (this.game.gameState == 20) {
                    try {
                        Thread.sleep(this.game.frameDelay * 5L);
                    }
                    catch (Exception ex) {}
                }
                // From 12 the counter runs 11 to 7 and then jumps from 6 to 0. From 6 it runs 5 to
                // 1. The same tick's combat and paint use the new value.
                if (this.game.swingFrame > 0) {
                    --this.game.swingFrame;
                }
                if (this.game.swingFrame == 6) {
                    this.game.swingFrame = 0;
                }
                if (this.game.dirX != 0) {
                    this.game.lastDirX = this.game.dirX;
                }
                if (this.game.dirY != 0) {
                    this.game.lastDirY = this.game.dirY;
                }
                // The horizontal tests run last, so when both axes are held the horizontal
                // direction sets the facing.
                if (this.game.dirY == 1) {
                    this.game.facingOffset = 44;
                }
                if (this.game.dirY == -1) {
                    this.game.facingOffset = 0;
                }
                if (this.game.dirX == 1) {
                    this.game.facingOffset = 0;
                }
                if (this.game.dirX == -1) {
                    this.game.facingOffset = 44;
                }
                // A move can start only when the player sits exactly on a tile corner. Between
                // tiles the continuation steps below take over.
                if (this.game.dirX != 0 && this.game.playerY % this.game.tileHeight == 0 && this.game.playerX % this.game.tileWidth == 0) {
                    // Entry needs a tile below 46 and an object that is 0 or above 32, such as a
                    // warp. The first step to the right is 2 pixels.
                    if (this.game.dirX == 1 && this.game.tiles[this.game.tileX + 1][this.game.tileY] < 46 && (this.game.objects[this.game.tileX + 1][this.game.tileY] > 32 || this.game.objects[this.game.tileX + 1][this.game.tileY] < 1)) {
                        this.game.playerX += this.game.dirX + 1;
                    }
                    // Any non-zero object ahead, even a passable warp, calls interactTile, and it
                    // is called again on every aligned tick while the key is held.
                    if (this.game.dirX == 1 && this.game.objects[this.game.tileX + 1][this.game.tileY] > 0) {
                        this.interactTile(this.game.tileX + 1, this.game.tileY);
                    }
                    if (this.game.dirX == -1 && this.game.tiles[this.game.tileX - 1][this.game.tileY] < 46 && (this.game.objects[this.game.tileX - 1][this.game.tileY] > 32 || this.game.objects[this.game.tileX - 1][this.game.tileY] < 1)) {
                        this.game.playerX += this.game.dirX - 1;
                    }
                    // (playerX - 1) / tileWidth gives the tile to the left whether or not the
                    // player just stepped 2 pixels left.
                    if (this.game.dirX == -1 && this.game.objects[(this.game.playerX - 1) / this.game.tileWidth][this.game.tileY] > 0) {
                        this.interactTile(this.game.tileX - 1, this.game.tileY);
                    }
                }
                if (this.game.dirY != 0 && this.game.playerX % this.game.tileWidth == 0 && this.game.playerY % this.game.tileHeight == 0) {
                    if (this.game.dirY == 1 && this.game.tiles[this.game.tileX][this.game.tileY + 1] < 46 && (this.game.objects[this.game.tileX][this.game.tileY + 1] > 32 || this.game.objects[this.game.tileX][this.game.tileY + 1] < 1)) {
                        // The first vertical step is 1 pixel, against 2 horizontally, so the
                        // continuation steps below come out exact.
                        this.game.playerY += this.game.dirY;
                    }
                    if (this.game.dirY == 1 && this.game.objects[this.game.tileX][this.game.tileY + 1] > 0) {
                        this.interactTile(this.game.tileX, this.game.tileY + 1);
                    }
                    if (this.game.dirY == -1 && this.game.tiles[this.game.tileX][this.game.tileY - 1] < 46 && (this.game.objects[this.game.tileX][this.game.tileY - 1] > 32 || this.game.objects[this.game.tileX][this.game.tileY - 1] < 1)) {
                        this.game.playerY += this.game.dirY;
                    }
                    if (this.game.dirY == -1 && this.game.objects[this.game.tileX][(this.game.playerY - 1) / this.game.tileHeight] > 0) {
                        this.interactTile(this.game.tileX, this.game.tileY - 1);
                    }
                }
                // Down from a row edge: 1, 3, 8, 13, 18, 23, 28, 33. Up: 32, 27, 22, 17, 15, 10,
                // 5, 0. The steps of 2 at remainders 1 and 17 are what make steps of 5 land on the
                // next multiple of 33.
                if (this.game.playerY % this.game.tileHeight == 1 || this.game.playerY % this.game.tileHeight == 17) {
                    this.game.playerY += 2 * this.game.lastDirY;
                }
                else if (this.game.playerY % this.game.tileHeight != 0) {
                    this.game.playerY += 5 * this.game.lastDirY;
                }
                // Right: 2, 6, 10, 14, 18, 22. Left: 20, 16, 12, 8, 4, 0. Positions left with
                // remainder 1 or 15 take a step of 3 instead.
                if (this.game.playerX % this.game.tileWidth == 1 || this.game.playerX % this.game.tileWidth == 15) {
                    this.game.playerX += 3 * this.game.lastDirX;
                }
                else if (this.game.playerX % this.game.tileWidth != 0) {
                    this.game.playerX += 4 * this.game.lastDirX;
                }
                // Uses the tile worked out at the start of the tick. The returned value may be a
                // warp redirected by the carried item.
                if (this.game.objects[this.game.tileX][this.game.tileY] != 0) {
                    final int destination = this.useItemOnTile(this.game.objects[this.game.tileX][this.game.tileY], this.game.tileX, this.game.tileY);
                    // Values above 32 encode a target tile as x + y * 96 + 32.
                    if (destination > 32) {
                        this.game.playerY = (destination - 32) / 96 * this.game.tileHeight;
                        this.game.playerX = (destination - 32) % 96 * this.game.tileWidth;
                    }
                }
                // interactTile may have opened a dialog earlier in this tick, and this test keeps
                // enemies from moving on that tick.
                if (this.game.dialogStep == 0) {
                    this.updateEnemies();
                }
                this.updateCombat();
                this.game.tickPhase = (this.game.tickPhase + 1) % 2;
                if (this.game.tickPhase == 0) {
                    this.game.spriteFrame = (this.game.spriteFrame + 1) % 2;
                }
                // Vertical moves change walk frame every tick and horizontal ones every second
                // tick.
                if (this.game.dirY != 0 || (this.game.dirX != 0 && this.game.tickPhase == 0)) {
                    this.game.walkFrame = (this.game.walkFrame + 1) % 2;
                }
                // Level 28 is reached by event 27. The win screen waits until that event's dialog
                // has been read. A 1x1 blank stands in for the picture if loading fails.
                if ((this.game.dialogStep == 0 && this.game.level == 28) || this.game.gameOver) {
                    this.game.images[3] = Image.createImage(1, 1);
                    try {
                        if (this.game.level == 28) {
                            this.game.images[3] = Image.createImage("/win.png");
                        }
                        else {
                            this.game.images[3] = Image.createImage("/lose.png");
                        }
                    }
                    catch (Exception ex) {}
                    this.game.display.setCurrent(this.game.endCanvas);
                    return;
                }
                // serviceRepaints waits for the paint to finish, so each tick lasts the paint time
                // plus frameDelay.
                this.game.gameCanvas.repaint();
                this.game.gameCanvas.serviceRepaints();
                try {
                    Thread.sleep(this.game.frameDelay);
                }
                catch (Exception ex) {}
            }
        }
    }

    /**
     * Draws the play screen, the pause screen and full-screen messages from the shared game
     * fields, and turns key events into direction, cursor, dialog and swing changes that the game
     * loop applies.
     */
    static class PlayCanvas extends FullCanvas
    {
        private final rpg game;

        PlayCanvas(final rpg game) {
            this.game = game;
        }

        /**
         * Handles keys by mode: pause screen, open dialog, then play. Direction keys set dirX and
         * dirY even in the other modes, but the loop does not move the player then.
         */
        public void keyPressed(final int keyCode) {
            if (this.game.skipKey == 1) {
                this.game.skipKey = 0;
                return;
            }
            // A dying player cannot act, not even to drink a potion.
            if (this.game.hp < 1) {
                return;
            }
            if (keyCode == -5 || keyCode == KEY_NUM5) {
                if (this.game.gameState == 10) {
                    // 0 saves and arms skipKey, 1 resumes, 2 asks the loop to return to the menu,
                    // and any value of 10 or more drinks a potion if one is left.
                    switch (this.game.pauseCursor) {
                        case 0: {
                            this.game.saveGame();
                            this.game.skipKey = 1;
                            break;
                        }
                        case 1: {
                            this.game.gameState = 1;
                            break;
                        }
                        case 2: {
                            this.game.returnToMenu = 1;
                            break;
                        }
                        default: {
                            if (this.game.potions > 0) {
                                --this.game.potions;
                                this.game.hp = this.game.maxHp;
                            }
                            break;
                        }
                    }
                    return;
                }
                // Reading the last page of a choice dialog runs updateDialog with the current
                // choiceIndex.
                if (this.game.dialogStep > 0) {
                    --this.game.dialogStep;
                    if (this.game.dialogStep == 0 && this.game.hasChoice == 1) {
                        this.game.gameThread.updateDialog();
                    }
                    return;
                }
                // Swings start only after story level 1. Facing up or right starts at 12 (right
                // column) and facing down or left at 6 (left column).
                if (this.game.level > 1) {
                    if (this.game.facingOffset == 0) {
                        this.game.swingFrame = 12;
                    }
                    else {
                        this.game.swingFrame = 6;
                    }
                }
            }
            else if (keyCode == -4 || keyCode == KEY_NUM6) {
                this.game.heroSheet = 1;
                // Any direction key turns the page of a dialog with no choice. A choice dialog can
                // be closed only with the fire key, since these keys do not lower dialogStep while
                // hasChoice is 1.
                if (this.game.dialogStep > 0 && this.game.hasChoice == 0) {
                    --this.game.dialogStep;
                    return;
                }
                if (this.game.hasChoice == 1) {
                    // Left and right toggle between the two options, and keep doing so after the
                    // dialog closes until the next interaction clears hasChoice.
                    this.game.choiceIndex = (this.game.choiceIndex + 1) % 2;
                }
                this.game.dirX = 1;
                // On the pause screen, right stops at the row ends 2 and 12. Left stops at 0 and
                // 10 below.
                if (this.game.pauseCursor != 2 && this.game.pauseCursor != 12) {
                    ++this.game.pauseCursor;
                }
            }
            else if (keyCode == -3 || keyCode == KEY_NUM4) {
                this.game.heroSheet = 1;
                if (this.game.dialogStep > 0 && this.game.hasChoice == 0) {
                    --this.game.dialogStep;
                    return;
                }
                if (this.game.hasChoice == 1) {
                    this.game.choiceIndex = (this.game.choiceIndex + 1) % 2;
                }
                this.game.dirX = -1;
                if (this.game.pauseCursor != 0 && this.game.pauseCursor != 10) {
                    --this.game.pauseCursor;
                }
            }
            else if (keyCode == -2 || keyCode == KEY_NUM8) {
                this.game.heroSheet = 2;
                if (this.game.dialogStep > 0 && this.game.hasChoice == 0) {
                    --this.game.dialogStep;
                    return;
                }
                this.game.dirY = 1;
                // Down moves the pause arrow from the potion row (10 and up) to the bottom row,
                // and up below moves it back.
                if (this.game.pauseCursor > 9) {
                    this.game.pauseCursor -= 10;
                }
            }
            else if (keyCode == -1 || keyCode == KEY_NUM2) {
                this.game.heroSheet = 2;
                if (this.game.dialogStep > 0 && this.game.hasChoice == 0) {
                    --this.game.dialogStep;
                    return;
                }
                this.game.dirY = -1;
                if (this.game.pauseCursor < 10) {
                    this.game.pauseCursor += 10;
                }
            }
            else if (keyCode == -6 || keyCode == -5 || keyCode == -7) {
                if (this.game.gameState != 10 && this.game.dialogStep == 0 && this.game.hp > 0) {
                    this.game.pauseCursor = 1;
                    this.game.gameState = 10;
                    return;
                }
            }
            // Key 0 drinks a potion in any mode, refilling hp to maxHp.
            if (keyCode == KEY_NUM0 && this.game.potions > 0) {
                --this.game.potions;
                this.game.hp = this.game.maxHp;
            }
        }

        /**
         * Only clears the held direction. lastDirX and lastDirY still finish the tile the player
         * is crossing.
         */
        public void keyReleased(final int keyCode) {
            if (keyCode == -4 || keyCode == -3 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6) {
                this.game.dirX = 0;
            }
            else if (keyCode == -1 || keyCode == -2 || keyCode == KEY_NUM2 || keyCode == KEY_NUM8) {
                this.game.dirY = 0;
            }
        }

        // Draws the three lines of the current dialog page.
        private void drawWrappedText(final Graphics g, final String s, final int x, int y, final int anchor, final int lineHeight) {
            int line = 0;
            int end;
            for (int start = 0; start < s.length(); start = end + 1) {
                ++line;
                end = s.indexOf("\n", start);
                if (end < 0) {
                    end = s.length();
                }
                if (line > (this.game.dialogPages - this.game.dialogStep) * 3 && line < (this.game.dialogPages - this.game.dialogStep) * 3 + 4) {
                    g.drawSubstring(s, start, end - start, x, y, anchor);
                    y += lineHeight;
                }
            }
        }

        /**
         * Chooses one of three layouts: the pause screen, a full-screen message, or the room view
         * with HUD and optional dialog box.
         */
        public void paint(final Graphics graphics) {
            // The background is stretched by drawing it again under clips at y 66 and 73, shifted
            // so each copy repeats the band that starts 14 pixels into the image.
            if (this.game.gameState == 10) {
                // The screen shown right after a save, until the next key press clears skipKey.
                if (this.game.skipKey == 1) {
                    graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    graphics.drawImage(this.game.images[3], 0, 0, 20);
                    graphics.setClip(0, 66, this.game.screenWidth, this.game.screenHeight);
                    graphics.drawImage(this.game.images[3], 0, 52, 20);
                    graphics.setClip(0, 73, this.game.screenWidth, this.game.screenHeight);
                    graphics.drawImage(this.game.images[3], 0, 59, 20);
                    graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    graphics.setColor(115, 34, 0);
                    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.drawString("", this.game.screenWidth / 2, 40, 17);
                    return;
                }
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, 0, 20);
                graphics.setClip(0, 66, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, 52, 20);
                graphics.setClip(0, 73, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, 59, 20);
                graphics.setColor(0, 0, 64);
                // Hero portrait clipped to one cell at (6,28). walkFrame picks sheet column 0 or
                // 1.
                graphics.setClip(6, 28, this.game.tileWidth, this.game.tileHeight);
                graphics.drawImage(this.game.images[0], 6 - this.game.tileWidth * this.game.walkFrame, 28, 20);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawImage(this.game.images[5], this.game.screenWidth / 3 - 10, 18, 20);
                graphics.drawImage(this.game.images[6], 2 * this.game.screenWidth / 3 - 7, 18, 20);
                graphics.drawImage(this.game.images[7], this.game.screenWidth / 3 - 10, 49, 20);
                graphics.drawImage(this.game.images[8], 2 * this.game.screenWidth / 3 - 7, 49, 20);
                graphics.setColor(16744512);
                graphics.drawString("" + this.game.swords, this.game.screenWidth / 3 + 4, 16, 20);
                graphics.drawString("" + this.game.armour, 2 * this.game.screenWidth / 3 + 8, 16, 20);
                graphics.drawString("" + this.game.gold, this.game.screenWidth / 3 + 4, 49, 20);
                graphics.drawString("" + this.game.score, 2 * this.game.screenWidth / 3 + 8, 49, 20);
                graphics.drawString("" + Texts.statusNames[this.game.statIndex], this.game.screenWidth / 3 + 8, 70, 20);
                graphics.drawString("" + this.game.potions, 2 * this.game.screenWidth / 3, 86, 20);
                graphics.drawString(Texts.labels[3], 8, 70, 20);
                graphics.drawString(Texts.labels[4], 8, 86, 20);
                // Anchor 36 is BOTTOM | LEFT, so these copies fill the bottom 20-pixel strip with
                // the image's lower rows.
                graphics.setClip(0, this.game.screenHeight - 20, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, this.game.screenHeight, 36);
                graphics.drawImage(this.game.images[3], 0, this.game.screenHeight - 17, 36);
                graphics.setColor(0, 0, 0);
                graphics.drawString(Texts.labels[5], 8, this.game.screenHeight - 17, 20);
                graphics.drawString(Texts.labels[6], this.game.screenWidth / 2, this.game.screenHeight - 17, 17);
                graphics.drawString(Texts.labels[7], this.game.screenWidth - 33, this.game.screenHeight - 17, 20);
                // Bottom row arrow x is 2, 64 or 126 for entries 0 to 2. All values of 10 or more
                // share the one spot beside the potion line. tickPhase jiggles the arrow one
                // pixel.
                if (this.game.pauseCursor < 10) {
                    graphics.drawImage(this.game.images[2], 2 + this.game.pauseCursor * 62 - this.game.tickPhase, this.game.screenHeight - 14, 20);
                }
                else {
                    graphics.drawImage(this.game.images[2], 2 - this.game.tickPhase, 89, 20);
                }
                return;
            }
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (this.game.dialogTimer > 0) {
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, 0, 20);
                graphics.setClip(0, 66, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, 52, 20);
                graphics.setClip(0, 73, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, 59, 20);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                graphics.setColor(115, 34, 0);
                this.game.dialogPages = 1;
                this.game.dialogStep = 1;
                this.drawWrappedText(graphics, Texts.dialogs[this.game.dialogId], 8, 28, 20, 14);
                this.game.dialogStep = 0;
                graphics.setColor(0, 0, 0);
                return;
            }
            // Draws the room's 8 by 6 tiles, each by clipping to its cell and shifting the sprite
            // sheet so the chosen cell falls inside the clip.
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 6; ++j) {
                    int tile = this.game.tiles[this.game.viewTileX * 8 + i][this.game.viewTileY * 6 + j];
                    int row;
                    graphics.setClip(i * this.game.tileWidth, j * this.game.tileHeight, this.game.tileWidth, this.game.tileHeight);
                    // Tile 66 is drawn as tile 77 on every other spriteFrame, which makes a
                    // two-frame animation.
                    if (tile == 66 && this.game.spriteFrame == 0) {
                        tile += 11;
                    }
                    // Sheet cell from the tile value. 0 to 45 use row 0, 46 and up subtract 46 and
                    // use row 1, and negative values give column (-value - 1) * 4 + spriteFrame on
                    // row -1. Columns above 19 move down one row. Example: 67 becomes column 21 on
                    // row 1, then column 2 on row 2.
                    if (tile > 45) {
                        tile -= 46;
                        row = 1;
                    }
                    else if (tile < 0) {
                        tile = (tile + 1) * -1 * 4 + this.game.spriteFrame;
                        row = -1;
                    }
                    else {
                        row = 0;
                    }
                    if (tile > 19) {
                        tile -= 19;
                        ++row;
                    }
                    // The row offset j - 1 - row means row r is sheet row r + 1 from the top, so
                    // row -1 animations come from the sheet's top row.
                    graphics.drawImage(this.game.images[0], (i - tile) * this.game.tileWidth, (j - 1 - row) * this.game.tileHeight, 20);
                }
            }
            // Objects 2 to 31 are drawn over the tiles. They are turned negative, so only the
            // animated branch applies. Object 2 uses columns 4 and 5 of the top row, and object 6
            // gives 20, which becomes column 1 of the next row.
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 6; ++j) {
                    if (this.game.objects[this.game.viewTileX * 8 + i][this.game.viewTileY * 6 + j] > 1 && this.game.objects[this.game.viewTileX * 8 + i][this.game.viewTileY * 6 + j] < 32) {
                        int tile = -this.game.objects[this.game.viewTileX * 8 + i][this.game.viewTileY * 6 + j];
                        int row;
                        graphics.setClip(i * this.game.tileWidth, j * this.game.tileHeight, this.game.tileWidth, this.game.tileHeight);
                        if (tile == 66 && this.game.spriteFrame == 0) {
                            tile += 11;
                        }
                        if (tile > 45) {
                            tile -= 46;
                            row = 2;
                        }
                        else if (tile < 0) {
                            tile = (tile + 1) * -1 * 4 + this.game.spriteFrame;
                            row = -1;
                        }
                        else {
                            row = 0;
                        }
                        if (tile > 19) {
                            tile -= 19;
                            ++row;
                        }
                        graphics.drawImage(this.game.images[0], (i - tile) * this.game.tileWidth, (j - 1 - row) * this.game.tileHeight, 20);
                    }
                }
            }
            // Loops over the room's enemy count, the same number of slots spawnEnemies filled.
            for (int i = 0; i < this.game.monsterData[this.game.viewTileX][this.game.viewTileY] % 5; ++i) {
                if (this.game.enemyAlive[i] == 1) {
                    graphics.setClip(this.game.enemyX[i] - this.game.viewTileX * this.game.tileWidth * 8, this.game.enemyY[i] - this.game.viewTileY * this.game.tileHeight * 6, this.game.tileWidth, this.game.tileHeight);
                    if (this.game.enemyHp[i] != 100) {
                        // The y shift of 132 (four rows of 33) picks the enemy row of the sheet.
                        // Strength moves four columns per level (hp * 88 pixels), and the shared
                        // facingOffset and spriteFrame pick the column within the group.
                        graphics.drawImage(this.game.images[0], this.game.enemyX[i] - this.game.viewTileX * this.game.tileWidth * 8 - this.game.facingOffset - this.game.tileWidth * this.game.spriteFrame - this.game.enemyHp[i] * this.game.tileWidth * 4, this.game.enemyY[i] - this.game.viewTileY * this.game.tileHeight * 6 - 132, 20);
                    }
                    else {
                        // A defeated enemy shows the effect image, which lasts one frame before
                        // updateCombat clears its slot.
                        graphics.drawImage(this.game.images[1], this.game.enemyX[i] - this.game.viewTileX * this.game.tileWidth * 8 - 16, this.game.enemyY[i] - this.game.viewTileY * this.game.tileHeight * 6 - 18, 20);
                    }
                }
            }
            graphics.setClip(this.game.playerX - this.game.viewTileX * this.game.tileWidth * 8, this.game.playerY - this.game.viewTileY * this.game.tileHeight * 6, this.game.tileWidth, this.game.tileHeight);
            // At or below 0 hp the hero is drawn only on even ticks, so it blinks during the dying
            // countdown.
            if (this.game.hp > 0 || (this.game.hp < 1 && this.game.tickPhase == 0)) {
                if (this.game.heroSheet == 1) {
                    graphics.drawImage(this.game.images[0], this.game.playerX - this.game.viewTileX * this.game.tileWidth * 8 - this.game.facingOffset - this.game.tileWidth * this.game.walkFrame, this.game.playerY - this.game.viewTileY * this.game.tileHeight * 6, 20);
                }
                else if (this.game.heroSheet == 2) {
                    graphics.drawImage(this.game.altHeroImage, this.game.playerX - this.game.viewTileX * this.game.tileWidth * 8 - this.game.facingOffset - this.game.tileWidth * this.game.walkFrame, this.game.playerY - this.game.viewTileY * this.game.tileHeight * 6, 20);
                }
            }
            // Blinks the effect image over the player while hitLatch holds after a hit.
            if (this.game.hitLatch > 0 && this.game.spriteFrame == 0) {
                graphics.setClip(this.game.playerX - this.game.viewTileX * this.game.tileWidth * 8, this.game.playerY - this.game.viewTileY * this.game.tileHeight * 6, this.game.tileWidth, this.game.tileHeight);
                graphics.drawImage(this.game.images[1], this.game.playerX - 16 - this.game.viewTileX * this.game.tileWidth * 8, this.game.playerY - 18 - this.game.viewTileY * this.game.tileHeight * 6, 20);
            }
            if (this.game.swingFrame > 0) {
                // The clip is moved to the swing cell, but the image is drawn at the player's own
                // spot. Only the part of images[1] inside the swing cell shows.
                graphics.setClip(this.game.playerX + this.game.swingOffsets[this.game.swingFrame * 2] - this.game.viewTileX * this.game.tileWidth * 8, this.game.playerY + this.game.swingOffsets[this.game.swingFrame * 2 + 1] - this.game.viewTileY * this.game.tileHeight * 6, this.game.tileWidth, this.game.tileHeight);
                graphics.drawImage(this.game.images[1], this.game.playerX - 16 - this.game.viewTileX * this.game.tileWidth * 8, this.game.playerY - 18 - this.game.viewTileY * this.game.tileHeight * 6, 20);
            }
            graphics.setClip(0, this.game.screenHeight - 20, this.game.screenWidth, this.game.screenHeight);
            graphics.drawImage(this.game.images[3], 0, this.game.screenHeight, 36);
            graphics.drawImage(this.game.images[3], 0, this.game.screenHeight - 17, 36);
            graphics.setColor(115, 34, 0);
            // Anchor 40 is BOTTOM | RIGHT, which right-aligns the hp text, and the gold text below
            // is bottom-left aligned with 36.
            graphics.drawString(Texts.labels[8] + this.game.hp + "/" + this.game.maxHp, this.game.screenWidth - 10, this.game.screenHeight - 4, 40);
            graphics.drawString(Texts.labels[9] + this.game.gold, 10, this.game.screenHeight - 5, 36);
            if (this.game.dialogStep > 0) {
                int boxY;
                // The box goes at the top when the player is more than 44 pixels down the room
                // view, and 20 pixels lower otherwise, so it covers less of the area around the
                // player.
                if (this.game.playerY - this.game.viewTileY * this.game.tileHeight * 6 > 44) {
                    boxY = 0;
                }
                else {
                    boxY = 20;
                }
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                graphics.drawImage(this.game.images[3], 0, boxY, 20);
                graphics.setColor(656468);
                graphics.drawString(Texts.speakers[this.game.dialogSpeaker], 10, boxY + 2, 20);
                graphics.setColor(0, 0, 0);
                this.drawWrappedText(graphics, Texts.dialogs[this.game.dialogId], 6, boxY + 16, 20, 14);
                // The choice arrow shows only on the first page (dialogPages equals dialogStep).
                // choiceIndex 1 moves it 39 pixels right.
                if (this.game.hasChoice == 1 && this.game.dialogPages == this.game.dialogStep) {
                    graphics.drawImage(this.game.images[2], 6 + this.game.choiceIndex * 39 - this.game.slowPhase, boxY + 44, 20);
                }
            }
        }
    }

    /**
     * Plays the intro inside paint, then shows the main menu and the scrollable help. Its key
     * handler moves the menu cursor and starts, loads or resets the game through the rpg methods.
     */
    static class MenuCanvas extends FullCanvas
    {
        private final rpg game;

        MenuCanvas(final rpg game) {
            this.game = game;
        }

        public void keyPressed(final int keyCode) {
            int gameAction = 0;
            try {
                // getGameAction can throw for a key code it does not know, which leaves gameAction
                // at 0 so only the raw code tests below can match.
                gameAction = this.getGameAction(keyCode);
            }
            catch (Exception ex) {}
            // 100 is the main menu; other values scroll the help text
            if (this.game.menuScroll == 100) {
                if (gameAction == FIRE || keyCode == -6) {
                    if (this.game.menuCursor == 0) {
                        this.game.startGame();
                    }
                    if (this.game.menuCursor == 1 && this.game.hasSave == 0) {
                        this.game.startGame();
                    }
                    if (this.game.menuCursor == 1 && this.game.hasSave == 1) {
                        this.game.loadGame();
                        this.game.startGame();
                    }
                    if (this.game.menuCursor == 2) {
                        this.game.resetGame();
                        this.game.startGame();
                    }
                    if (this.game.menuCursor == 3) {
                        this.game.menuScroll = 1;
                        this.game.menuCanvas.repaint();
                    }
                    return;
                }
                // Codes -5 and -7 on the main menu close the MIDlet.
                if (keyCode == -5 || keyCode == -7) {
                    this.game.destroyApp(true);
                }
                if (gameAction == DOWN && this.game.menuCursor < 3) {
                    ++this.game.menuCursor;
                }
                if (gameAction == UP && this.game.menuCursor > 0) {
                    --this.game.menuCursor;
                    // Hidden entries are skipped. With no save and no game started the cursor
                    // stays at 2 or above. With just one of the two (sum 1) it stays at 1 or
                    // above, and with both it can reach 0.
                    if (this.game.hasSave == 0 && this.game.gameStarted == 0 && this.game.menuCursor < 2) {
                        this.game.menuCursor = 2;
                    }
                    if (this.game.gameStarted + this.game.hasSave > 0 && this.game.gameStarted + this.game.hasSave < 2 && this.game.menuCursor < 1) {
                        this.game.menuCursor = 1;
                    }
                }
                this.game.menuCanvas.repaint();
            }
            else {
                // Scrolls one line per key while keeping nine lines on screen. Fire or any soft
                // key goes back to the main menu.
                if (gameAction == DOWN && this.game.menuScroll + 9 < Texts.helpLines.length) {
                    ++this.game.menuScroll;
                }
                else if (gameAction == UP && this.game.menuScroll > 1) {
                    --this.game.menuScroll;
                }
                else if (gameAction == FIRE || keyCode == -6 || keyCode == -5 || keyCode == -7) {
                    this.game.menuScroll = 100;
                }
                this.game.menuCanvas.repaint();
            }
        }

        public void paint(final Graphics g) {
            // Each paint draws one intro stage and asks for another paint. The sleeps before each
            // later stage add up: stage 0 stays about 2 s, stage 1 about 4 s and stage 2 about 4.2
            // s. Then the menu background loads and menuScroll becomes 100.
            if (this.game.introPlaying) {
                if (this.game.introStage == 0) {
                    this.game.drawIntro(g);
                    ++this.game.introStage;
                    this.repaint();
                    return;
                }
                this.game.sleepMillis(2000);
                if (this.game.introStage == 1) {
                    this.game.drawIntro(g);
                    ++this.game.introStage;
                    this.repaint();
                    return;
                }
                this.game.sleepMillis(2000);
                if (this.game.introStage == 2) {
                    this.game.drawIntro(g);
                    ++this.game.introStage;
                    this.repaint();
                    return;
                }
                this.game.sleepMillis(200);
                this.game.images[4] = Image.createImage(1, 1);
                try {
                    this.game.images[3] = Image.createImage("/menubg.png");
                }
                catch (Exception ex) {}
                this.game.introPlaying = false;
                this.game.menuScroll = 100;
                this.repaint();
                return;
            }
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
            g.setColor(0, 0, 0);
            switch (this.game.menuScroll) {
                case 100: {
                    g.drawImage(this.game.images[3], 0, 0, 20);
                    // Stretches the background with shifted, clipped copies: the band 15 pixels
                    // into the image repeats from y 75 and y 120, and the image's top rows are
                    // drawn again in two 13-pixel strips at 190 and 203.
                    g.setClip(0, 75, this.game.screenWidth, this.game.screenHeight);
                    g.drawImage(this.game.images[3], 0, 60, 20);
                    g.setClip(0, 120, this.game.screenWidth, this.game.screenHeight);
                    g.drawImage(this.game.images[3], 0, 105, 20);
                    g.setClip(0, 190, this.game.screenWidth, 13);
                    g.drawImage(this.game.images[3], 0, 190, 20);
                    g.setClip(0, 203, this.game.screenWidth, 13);
                    g.drawImage(this.game.images[3], 0, 201, 20);
                    g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                    g.setColor(115, 34, 0);
                    // Toggles spriteFrame while tickPhase is 0, the same counter the game loop
                    // animates with.
                    if (this.game.tickPhase == 0) {
                        this.game.spriteFrame = (this.game.spriteFrame + 1) % 2;
                    }
                    // Entries 2 and 3 come from Texts.menuItems[2] and [3]. Without a save or game
                    // they sit at y 53 and 71, and otherwise at 71 and 89 below the row at 53.
                    if (this.game.hasSave == 0) {
                        if (this.game.gameStarted == 0) {
                            for (int i = 1; i < 3; ++i) {
                                g.drawString(Texts.menuItems[i + 1], this.game.screenWidth / 2, 35 + i * 18, 17);
                            }
                        }
                        else {
                            g.drawString("", this.game.screenWidth / 2, 53, 17);
                            for (int j = 1; j < 3; ++j) {
                                g.drawString(Texts.menuItems[j + 1], this.game.screenWidth / 2, 53 + j * 18, 17);
                            }
                        }
                    }
                    if (this.game.hasSave == 1) {
                        if (this.game.gameStarted == 1) {
                            g.drawString("", this.game.screenWidth / 2, 35, 17);
                        }
                        g.drawString("", this.game.screenWidth / 2, 53, 17);
                        for (int k = 1; k < 3; ++k) {
                            g.drawString(Texts.menuItems[k + 1], this.game.screenWidth / 2, 53 + k * 18, 17);
                        }
                    }
                    g.setColor(115, 34, 0);
                    g.drawString("", 5, this.game.screenHeight - 14, 20);
                    g.drawString("", this.game.screenWidth - 5, this.game.screenHeight - 14, 24);
                    // The arrow sits next to its entry: 38 + cursor * 18 matches the lower layout
                    // (cursor 2 gives 74, beside the entry at 71), and 20 + cursor * 18 matches
                    // the higher one (cursor 2 gives 56, beside 53).
                    if (this.game.hasSave == 1) {
                        g.drawImage(this.game.images[2], 6, 38 + this.game.menuCursor * 18, 20);
                        break;
                    }
                    if (this.game.gameStarted == 0) {
                        g.drawImage(this.game.images[2], 6, 20 + this.game.menuCursor * 18, 20);
                        break;
                    }
                    g.drawImage(this.game.images[2], 6, 38 + this.game.menuCursor * 18, 20);
                    break;
                }
                default: {
                    g.drawImage(this.game.images[3], 0, 0, 20);
                    g.setClip(0, 75, this.game.screenWidth, this.game.screenHeight);
                    g.drawImage(this.game.images[3], 0, 60, 20);
                    g.setClip(0, 120, this.game.screenWidth, this.game.screenHeight);
                    g.drawImage(this.game.images[3], 0, 105, 20);
                    g.setClip(0, 190, this.game.screenWidth, 13);
                    g.drawImage(this.game.images[3], 0, 190, 20);
                    g.setClip(0, 203, this.game.screenWidth, 13);
                    g.drawImage(this.game.images[3], 0, 201, 20);
                    g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                    g.setColor(115, 34, 0);
                    // Draws nine help lines from menuScroll at 18-pixel spacing. DOWN's bound
                    // keeps the last index below helpLines.length.
                    for (int i = this.game.menuScroll; i < this.game.menuScroll + 9; ++i) {
                        g.drawString(Texts.helpLines[i], this.game.screenWidth / 2, 20 + (i - this.game.menuScroll) * 18, 17);
                    }
                    // The up and down marks show only when there are lines above (scroll past 1)
                    // or below the nine shown.
                    if (this.game.menuScroll > 1) {
                        g.drawString("/\\", this.game.screenWidth / 2 - 10, this.game.screenHeight - 14, 20);
                    }
                    if (this.game.menuScroll + 9 < Texts.helpLines.length) {
                        g.drawString("\\/", this.game.screenWidth / 2 + 5, this.game.screenHeight - 14, 20);
                    }
                    g.setColor(115, 34, 0);
                    g.drawString("", this.game.screenWidth - 37, this.game.screenHeight - 15, 20);
                    break;
                }
            }
        }
    }
}
