/*
 * Drives the shooter game through its canvas key handlers and checks the result in the game's
 * static state. The screen shown is in GameScreen.state and GameView.state, the curtain is in
 * GameView.transitionPhase, and play is in LevelController. Test methods run in name order over
 * one shared session, so each expects the menu idle at its start and leaves it so, and later tests
 * rely on scores and maxLevel left by earlier ones. The game loop runs on its own thread, so
 * helpers wait by polling with timeouts. Reflection reads counters and sets timers and the random
 * source.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The MIDlet as the phone runs it: MicroEmulator, with no window, in this JVM and on the
 * system class loader, so that the tests see the game's own static fields. Keys go in through
 * the canvas's handlers. The game is one session, so the jobs run in order, each from the main
 * menu back to it; the rules run while the menu is idle, and Exit ends the session last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShooterTest {

    /**
     * Key codes as handed to the canvas. The negative ones are the emulated device's direction
     * keys, fire and the two soft keys, and STAR is 42, the MIDP code of the * key. Tests also
     * pass 50, 52, 54 and 56, the MIDP codes of keys 2, 4, 6 and 8.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    /**
     * Starts the emulator once per JVM: if another class already brought the MIDlet up, its canvas
     * is set and nothing more happens. A daemon thread never holds the JVM open after the tests.
     * The system class loader makes Midlet, GameScreen and the rest the very classes the tests
     * reference, and the memory record store keeps records inside this process.
     */
    @BeforeClass
    public static void startPhone() {
        if (Midlet.gameCanvas != null) {
            return;
        }
        Thread phone = new Thread(() -> org.microemu.app.Headless.main(
                new String[]{"--rms", "memory", "--appclassloader", "system", "Midlet"}));
        phone.setDaemon(true);
        phone.start();
        waitFor("the MIDlet's canvas", () -> Midlet.gameCanvas != null, 20000);
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void t01StartShowsSplashThenMenuBehindCurtain() {
        // The splash follows the logo by itself, so the test only waits, and the logo image must
        // still be loaded then.
        waitFor("the splash after the logo", () -> GameScreen.state == -3, 5000);
        assertNotNull("the logo was loaded", GameAssets.logoB);
        assertNotNull(GameAssets.splash);
        // The curtain rests at phase 0 until a key starts it closing (phase 2); phase 3 means it
        // has opened again on the next screen.
        assertEquals(0, GameView.transitionPhase);
        press(FIRE);
        assertEquals("a key closes the curtain", 2, GameView.transitionPhase);
        waitFor("the menu", () -> GameScreen.state == -4, 5000);
        waitFor("the curtain open", () -> GameView.transitionPhase == 3, 5000);
        // The screen change behind the closed curtain frees the splash and loads the menu box, so
        // these hold only once phase 3 is reached.
        assertNull("the splash is unloaded", GameAssets.splash);
        assertNotNull(GameAssets.rightMenuBox);
    }

    @Test
    public void t02MenuHighlightMovesAndWraps() {
        assertEquals(0, num(GameScreen.class, "menuIndex"));
        // Seven items, 0 to 6: UP from the first wraps to the last, and DOWN from the last back to
        // 0.
        press(UP);
        assertEquals(6, num(GameScreen.class, "menuIndex"));
        press(DOWN);
        assertEquals(0, num(GameScreen.class, "menuIndex"));
        // Key 8 (code 56) steps down like DOWN, and key 2 (code 50) steps up like UP.
        press(56);
        assertEquals(1, num(GameScreen.class, "menuIndex"));
        press(50);
        assertEquals(0, num(GameScreen.class, "menuIndex"));
    }

    @Test
    public void t03NewGameFromIntroLeftToEndOrSkipped() {
        // lives and score left over from an earlier game
        LevelController.lives = 0;
        LevelController.score = 1234;
        // The new game must reset the leftover 0 lives and 1234 points, which
        // assertBriefingThenPlay checks as 3 and 0.
        choose(0);
        assertEquals("the intro", 0, GameScreen.state);
        // GameView.state turns 2 when the intro hands over to the level; here the intro scrolls to
        // its end unaided, hence the long timeout.
        waitFor("the intro to end by itself", () -> GameView.state == 2, 20000);
        assertBriefingThenPlay(1);
        quitToMenu();

        choose(0);
        // The 300 ms lets the intro start. State 1 shows it restarted rather than resumed at its
        // end, and FIRE then skips straight on.
        sleep(300);
        assertEquals("the intro scrolls again from its start", 1, GameView.state);
        press(FIRE);
        assertEquals(2, GameView.state);
        assertBriefingThenPlay(1);
        quitToMenu();
    }

    @Test
    public void t04PlayMovesShootsAndTakesHits() {
        newGame();
        clearField();
        // Left edges of the three life icons. Each is checked two pixels in, on row 204 of the
        // back buffer, against the icon's top-left colour.
        byte[] hud = {7, 17, 27};
        for (int i = 0; i < 3; i++) {
            final int x = hud[i] + 2;
            waitFor("life icon " + i + " in the HUD", () -> screen(x, 204) == colour(GameAssets.smallPlane), 2000);
        }
        // On a fresh 40 by 20 image the clip spans the whole width, so a width of 40 after
        // drawNumber shows the narrowed clip was restored.
        Graphics g = Image.createImage(40, 20).getGraphics();
        GameAssets.drawNumber(g, GameAssets.scoreNum, 25, (short) 30, (short) 0, (short) 16, (short) 10);
        assertEquals("the clip is given back after the digits", 40, g.getClipWidth());
        // scrollY must change within a second of this reading while play runs.
        int scroll = num(Backdrop.class, "scrollY");
        waitFor("the backdrop to scroll", () -> num(Backdrop.class, "scrollY") != scroll, 1000);

        assertTrue("auto-fire is on at the start", LevelController.autoFire);
        // In play FIRE toggles auto-fire rather than shooting.
        press(FIRE);
        assertFalse(LevelController.autoFire);
        press(FIRE);
        assertTrue(LevelController.autoFire);

        waitFor("normal flight", () -> LevelController.phase == 1, 5000);
        // hold keeps each key down 200 ms past the edge, so equality shows the plane is clamped:
        // 13 to 175 in y, 0 to viewWidth minus 38 in x.
        hold(UP, () -> LevelController.playerY <= 13);
        assertEquals("stays inside at the top", 13, LevelController.playerY);
        hold(DOWN, () -> LevelController.playerY >= 175);
        assertEquals(175, LevelController.playerY);
        hold(LEFT, () -> LevelController.playerX <= 0);
        assertEquals(0, LevelController.playerX);
        hold(RIGHT, () -> LevelController.playerX >= GameAssets.viewWidth - 38);
        assertEquals(GameAssets.viewWidth - 38, LevelController.playerX);

        // every enemy now the same: type 0 falling straight down at x 135, 24 wide
        fixRandom(900);
        set(Enemies.class, "spawnTimer", (byte) 0);
        // First steer until a shot scores; then, with auto-fire off, steer the plane under an
        // enemy until it is hit.
        steer(true);
        press(FIRE);
        assertFalse("auto-fire off, so that the enemies reach the plane", LevelController.autoFire);
        steer(false);
        set(GameAssets.class, "random", new Random());
        quitToMenu();
    }

    @Test
    public void t05PauseResumeAndQuitRecordsTheScore() {
        newGame();
        // Both soft keys pause play, and FIRE resumes it from pause.
        press(LEFT_SOFT);
        assertEquals(LevelController.pauseState, LevelController.state);
        press(FIRE);
        assertEquals(LevelController.playState, LevelController.state);
        press(RIGHT_SOFT);
        assertEquals(LevelController.pauseState, LevelController.state);
        // A second RIGHT_SOFT, from pause, quits. 7000 tops the table because the t13 rules have
        // not run yet, so row 1 is marked: cursorTarget is the rank index plus one.
        LevelController.score = 7000;
        press(RIGHT_SOFT);
        waitFor("the rank page", () -> GameView.state == 1 && GameScreen.state == 3, 5000);
        assertEquals(7000, GameAssets.highScores[0]);
        assertEquals("its row is marked", 1, GameScreen.cursorTarget);
        press(RIGHT_SOFT);
        assertEquals(-4, GameScreen.state);
    }

    @Test
    public void t06LevelEndSuccessFailureAndEnding() {
        // level 1 left to its 30 s with no enemy to shoot: the target is missed
        newGame();
        // With the field cleared and spawning stopped nothing scores, so the time runs out at 0
        // points and ends in failure, state 3; RIGHT_SOFT from there reaches the menu.
        clearField();
        waitFor("the time limit", () -> LevelController.state == 3, 60000);
        press(RIGHT_SOFT);
        waitFor("the menu", () -> GameView.state == 1 && GameScreen.state == -4, 5000);

        // target met: the summary, continue to level 2, then exit
        newGame();
        // On the success summary FIRE continues to level 2's briefing.
        winByTime();
        press(FIRE);
        waitFor("level 2's briefing", () -> LevelController.state == 0 && GameView.transitionPhase == 3, 5000);
        assertEquals(2, LevelController.level);
        press(FIRE);
        waitFor("play", () -> LevelController.state == 1 && GameView.transitionPhase == 3, 5000);
        winByTime();
        // RIGHT_SOFT on a success summary exits; after two wins maxLevel is 3.
        press(RIGHT_SOFT);
        waitFor("the menu or the rank", () -> GameView.state == 1 && GameView.transitionPhase == 3, 5000);
        assertEquals("a win raises the level reached", 3, GameAssets.maxLevel);
        backToMenu();

        // the ending after level 10
        GameAssets.maxLevel = 10;
        choose(1);
        press(FIRE);
        assertEquals(10, LevelController.level);
        waitFor("level 10's briefing", () -> GameView.state == 2, 5000);
        press(FIRE);
        waitFor("play", () -> LevelController.state == 1 && GameView.transitionPhase == 3, 5000);
        winByTime();
        // After level 10 the summary offers no exit: RIGHT_SOFT leaves state 2, FIRE leads to the
        // ending, state 4, and RIGHT_SOFT leaves that.
        press(RIGHT_SOFT);
        assertEquals("no exit after level 10", 2, LevelController.state);
        press(FIRE);
        assertEquals("the ending", 4, LevelController.state);
        press(RIGHT_SOFT);
        waitFor("the menu or the rank", () -> GameView.state == 1 && GameView.transitionPhase == 3, 5000);
        backToMenu();
    }

    @Test
    public void t07RankListsStoredScoresAndMarksANewOne() {
        // Opened from the menu, the rank page marks no row.
        choose(3);
        assertEquals(3, GameScreen.state);
        assertEquals("nothing marked", 0, GameScreen.cursorTarget);
        // Score i sits in record 2i + 1 as its decimal string: index 0 in record 1, index 9 in
        // record 19.
        for (int i = 0; i < 10; i++) {
            assertEquals(String.valueOf(GameAssets.highScores[i]), stored(2 * i + 1));
        }
        // listStart passing 1 shows the list scrolls by itself.
        waitFor("the list to scroll", () -> GameScreen.listStart > 1, 5000);
        press(RIGHT_SOFT);
        assertEquals(-4, GameScreen.state);

        // a failed game with a high score opens the rank page on its row
        newGame();
        // One life and no durability end the game in failure. 6500 ranks second under t05's 7000,
        // so row 2 is marked.
        clearField();
        LevelController.score = 6500;
        LevelController.lives = 1;
        LevelController.durability = 0;
        waitFor("the failure screen", () -> LevelController.state == 3 && GameView.transitionPhase == 3, 10000);
        press(RIGHT_SOFT);
        waitFor("the rank page", () -> GameView.state == 1 && GameScreen.state == 3, 5000);
        assertEquals(6500, GameAssets.highScores[1]);
        assertEquals(2, GameScreen.cursorTarget);
        press(RIGHT_SOFT);
    }

    @Test
    public void t08ContinueStepsAndStartsTheLevel() {
        choose(1);
        assertEquals(1, GameScreen.state);
        int max = GameAssets.maxLevel;
        // The slider opens at maxLevel and wraps: RIGHT from the top gives 1 and LEFT from 1 gives
        // the top. Keys 4 (52) and 6 (54) step it down and up.
        assertEquals(max, num(GameScreen.class, "sliderValue"));
        press(RIGHT);
        assertEquals(1, num(GameScreen.class, "sliderValue"));
        press(LEFT);
        assertEquals(max, num(GameScreen.class, "sliderValue"));
        press(52);
        assertEquals(max - 1, num(GameScreen.class, "sliderValue"));
        press(54);
        assertEquals(max, num(GameScreen.class, "sliderValue"));
        // One step down, so the level started is max minus 1, and the fresh game still has 3 lives
        // and 0 points.
        press(LEFT);
        press(FIRE);
        assertBriefingThenPlay(max - 1);
        quitToMenu();
    }

    @Test
    public void t09OptionsFlipAndAreKept() {
        choose(2);
        boolean music = GameAssets.musicOn, vibration = GameAssets.vibrationOn;
        // The first row toggles music; DOWN moves to vibration.
        press(FIRE);
        assertEquals(!music, GameAssets.musicOn);
        press(DOWN);
        press(FIRE);
        assertEquals(!vibration, GameAssets.vibrationOn);
        press(RIGHT_SOFT);
        assertEquals(-4, GameScreen.state);

        // Saving, putting the old values back in memory and loading again shows that the flipped
        // values came from the store.
        GameAssets.writeSaveData();
        GameAssets.musicOn = music;
        GameAssets.vibrationOn = vibration;
        GameAssets.loadSaveData();
        assertEquals(!music, GameAssets.musicOn);
        assertEquals(!vibration, GameAssets.vibrationOn);
    }

    @Test
    public void t10HelpAndAboutScrollAndReturn() {
        choose(4);
        assertEquals(4, GameScreen.state);
        // helpY and aboutY fall as the texts scroll up. Dropping below 150 within 3 s shows
        // motion, and RIGHT_SOFT leaves either page.
        waitFor("help to scroll", () -> num(GameScreen.class, "helpY") < 150, 3000);
        press(RIGHT_SOFT);
        assertEquals(-4, GameScreen.state);
        choose(5);
        assertEquals(5, GameScreen.state);
        waitFor("about to scroll", () -> num(GameScreen.class, "aboutY") < 150, 3000);
        press(RIGHT_SOFT);
        assertEquals(-4, GameScreen.state);
    }

    @Test
    public void t11StatisticsOpenReturnAndClear() {
        // STAR opens the statistics page, GameView state -1, from the idle menu.
        press(STAR);
        assertEquals(-1, GameView.state);
        long frames = (Long) get(GameView.class, "statCount");
        // statCount must not grow while that page shows. LEFT_SOFT returns to state 1, where
        // frames are counted again.
        sleep(300);
        assertEquals("the count stands still", frames, (long) (Long) get(GameView.class, "statCount"));
        press(LEFT_SOFT);
        assertEquals(1, GameView.state);
        waitFor("more frames", () -> (Long) get(GameView.class, "statCount") > frames + 3, 3000);
        // STAR then RIGHT_SOFT clears the counts and returns, so the count falls below the value
        // read earlier.
        press(STAR);
        press(RIGHT_SOFT);
        assertEquals(1, GameView.state);
        assertTrue("cleared", (Long) get(GameView.class, "statCount") < frames);
    }

    @Test
    public void t12SuspendInPlayResumesOnPause() {
        newGame();
        // hideNotify stops the loop. The 200 ms lets a frame in progress finish, and then
        // elapsedMillis must stand still for 300 ms. showNotify brings play back paused.
        Midlet.gameCanvas.hideNotify();
        sleep(200);
        long time = (Long) get(LevelController.class, "elapsedMillis");
        sleep(300);
        assertEquals("the loop stands still", time, (long) (Long) get(LevelController.class, "elapsedMillis"));
        Midlet.gameCanvas.showNotify();
        assertEquals(LevelController.pauseState, LevelController.state);
        quitToMenu();
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void t13RecordScoreRanksAndRaisesMaxLevel() {
        // Table 1000, 900 down to 100, all at level 1.
        for (int i = 0; i < 10; i++) {
            GameAssets.highScores[i] = 1000 - 100 * i;
            GameAssets.highLevels[i] = 1;
        }
        LevelController.score = 900;
        LevelController.level = 2;
        // 900 at level 2 ties index 1's 900 at level 1 and goes above it, pushing 100 off the end.
        assertEquals("a tie goes above a lower level", 1, GameAssets.recordScore(false));
        assertArrayEquals(new int[]{1000, 900, 900, 800, 700, 600, 500, 400, 300, 200}, GameAssets.highScores);
        assertEquals(2, GameAssets.highLevels[1]);
        LevelController.score = 800;
        LevelController.level = 1;
        // 800 at level 1 ties index 3's 800 at the same level, so it lands below, at index 4; the
        // table now ends at 300.
        assertEquals("a tie at the same level goes below", 4, GameAssets.recordScore(false));
        int[] before = GameAssets.highScores.clone();
        // 299 is below the last entry, 300, so the result is -1 and nothing moves.
        LevelController.score = 299;
        assertEquals(-1, GameAssets.recordScore(false));
        assertArrayEquals(before, GameAssets.highScores);

        // recordScore(false) leaves maxLevel at 3 when the level equals it. recordScore(true)
        // moves on to level 4 and raises maxLevel with it.
        GameAssets.maxLevel = 3;
        LevelController.level = 3;
        GameAssets.recordScore(false);
        assertEquals(3, GameAssets.maxLevel);
        GameAssets.recordScore(true);
        assertEquals(4, LevelController.level);
        assertEquals(4, GameAssets.maxLevel);
        // maxLevel is stored as text in record 23, and index 4's 800 is stored in record 9.
        assertEquals("4", stored(23));
        assertEquals("800", stored(9));
    }

    @Test
    public void t14RectsOverlapAtTouchingEdges() {
        short s0 = 0, s10 = 10, s11 = 11, s20 = 20;
        // Edges meeting at the shared coordinate 10 count as overlap, and so does containment; a
        // gap from 10 to 11, in x or in y, does not.
        assertTrue(LevelController.rectsOverlap(s0, s0, s10, s10, s10, s10, s20, s20));
        assertTrue(LevelController.rectsOverlap(s0, s0, s20, s20, s10, s10, s11, s11));
        assertFalse(LevelController.rectsOverlap(s0, s0, s10, s10, s11, s0, s20, s10));
        assertFalse(LevelController.rectsOverlap(s0, s0, s10, s10, s0, s11, s10, s20));
    }

    @Test
    public void t15KeyReleasedFallsBackToTheOtherHeldDirection() {
        // Calls the controller directly, posing as play in normal flight, and puts state back to 0
        // at the end.
        LevelController.state = LevelController.playState;
        LevelController.phase = 1;
        LevelController.keyPressed(RIGHT);
        LevelController.keyPressed(LEFT);
        // Releasing the later of two opposite keys falls back to the one still held: RIGHT gives
        // dirX 1 and DOWN gives dirY 1. Releasing both gives 0.
        LevelController.keyReleased(LEFT);
        assertEquals(1, num(LevelController.class, "dirX"));
        LevelController.keyReleased(RIGHT);
        assertEquals(0, num(LevelController.class, "dirX"));
        LevelController.keyPressed(DOWN);
        LevelController.keyPressed(UP);
        LevelController.keyReleased(UP);
        assertEquals(1, num(LevelController.class, "dirY"));
        LevelController.keyReleased(DOWN);
        assertEquals(0, num(LevelController.class, "dirY"));
        LevelController.state = 0;
    }

    @Test
    public void t16LevelEndChoosesSuccessOrFailure() {
        // From play, advanceState picks success (2) or failure (3).
        LevelController.level = 1;
        LevelController.resetLevel(true);
        LevelController.score = 215;
        // No lives means failure even though 215 points meet the target.
        LevelController.lives = 0;
        LevelController.state = LevelController.playState;
        LevelController.advanceState();
        assertEquals("no lives left", 3, LevelController.state);
        LevelController.lives = 1;
        LevelController.state = LevelController.playState;
        LevelController.advanceState();
        assertEquals("target met", 2, LevelController.state);
        // The cases bracket the target. 215 gained from a reset at 0 meets it, while 314 after
        // resetLevel(false) taken at 100, a gain of 214, misses.
        LevelController.score = 100;
        LevelController.resetLevel(false);
        LevelController.score = 314;
        LevelController.state = LevelController.playState;
        LevelController.advanceState();
        assertEquals("target missed", 3, LevelController.state);
        LevelController.state = 0;
    }

    @Test
    public void t17SpawnTableChoosesTheTypeFromTheRoll() {
        LevelController.phase = 0;
        // Rows are level, roll and expected type. At level 1, rolls 0 and 34 give type 0, 35 and
        // 69 type 1, 70, 80 and 90 types 2, 3 and 4, and 95 and 99 type 5. At level 10, roll 21
        // gives type 1.
        int[][] cases = {{1, 0, 0}, {1, 34, 0}, {1, 35, 1}, {1, 69, 1}, {1, 70, 2}, {1, 80, 3}, {1, 90, 4}, {1, 95, 5}, {1, 99, 5}, {10, 21, 1}};
        for (int[] c : cases) {
            LevelController.level = (byte) c[0];
            fixRandom(c[1]);
            java.util.Arrays.fill(Enemies.active, false);
            set(Enemies.class, "spawnTimer", (byte) 14);
            Enemies.update();
            assertTrue(Enemies.active[0]);
            assertEquals("level " + c[0] + ", roll " + c[1], c[2], Enemies.types[0]);
        }
        set(GameAssets.class, "random", new Random());
        // An empty field is restored, after the real random source, for later tests.
        java.util.Arrays.fill(Enemies.active, false);
    }

    @Test
    public void t18ExitEndsTheLoopAndSaves() {
        // Flips music and leaves options; record 21 still holds the old value, so leaving options
        // does not save.
        choose(2);
        press(FIRE);
        String music = String.valueOf(GameAssets.musicOn);
        press(RIGHT_SOFT);
        assertNotEquals(music, stored(21));
        // Exit, item 6, stops the loop, and within 3 s the new value is stored.
        choose(6);
        waitFor("the loop to end", () -> !(Boolean) get(GameView.class, "running"), 2000);
        waitFor("the options saved", () -> music.equals(stored(21)), 3000);
    }

    // ---------------------------------------------------------------- helpers

    /** Menu item i, chosen with the keys. */
    static void choose(int item) {
        waitFor("the menu", () -> GameView.state == 1 && GameScreen.state == -4, 5000);
        // DOWN wraps, so this loop reaches any item from 0 to 6 wherever the highlight starts.
        while (num(GameScreen.class, "menuIndex") != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void newGame() {
        choose(0);
        // FIRE skips the intro and FIRE again leaves the briefing; play counts as started once the
        // curtain has opened.
        press(FIRE);
        press(FIRE);
        waitFor("play", () -> LevelController.state == LevelController.playState && GameView.transitionPhase == 3, 5000);
    }

    static void assertBriefingThenPlay(int level) {
        assertEquals("the briefing", 0, LevelController.state);
        assertEquals(level, LevelController.level);
        assertEquals(3, LevelController.lives);
        assertEquals(0, LevelController.score);
        press(FIRE);
        waitFor("play", () -> LevelController.state == LevelController.playState && GameView.transitionPhase == 3, 5000);
        // Checked again once play begins, to show that starting play keeps the new game's 3 lives.
        assertEquals(3, LevelController.lives);
    }

    /** Pause and quit; from the rank page, back to the menu. */
    static void quitToMenu() {
        // From play, LEFT_SOFT pauses first. RIGHT_SOFT then quits and lands on the menu or, for a
        // ranked score, the rank page.
        if (LevelController.state == LevelController.playState) {
            press(LEFT_SOFT);
        }
        press(RIGHT_SOFT);
        waitFor("the menu or the rank", () -> GameView.state == 1 && GameView.transitionPhase == 3, 5000);
        backToMenu();
    }

    static void backToMenu() {
        // The rank page, screen 3, is left with RIGHT_SOFT; any other screen reached here must
        // already be the menu.
        if (GameScreen.state == 3) {
            press(RIGHT_SOFT);
        }
        assertEquals(-4, GameScreen.state);
    }

    /** The level's target earned, then its time runs out as the loop counts it. */
    static void winByTime() {
        LevelController.score += 800;
        // levelTimeLimits holds seconds and is indexed from 0 for level 1.
        long limit = LevelController.levelTimeLimits[LevelController.level - 1] * 1000L;
        // The elapsed time is set to the limit on every poll until the curtain leaves phase 3, the
        // sign that the loop has ended the level.
        waitFor("the time limit", () -> {
            set(LevelController.class, "elapsedMillis", limit);
            return GameView.transitionPhase != 3;
        }, 2000);
        waitFor("the summary", () -> LevelController.state == 2 && GameView.transitionPhase == 3, 5000);
    }

    /**
     * The enemies and all bullets cleared while the game is paused for two frames, and spawning
     * stopped (spawnTimer past 14) until a test sets spawnTimer again; then play resumes.
     */
    static void clearField() {
        // Pausing keeps the loop off the arrays while they are cleared. Waiting two frames lets a
        // frame begun before the pause end first.
        press(LEFT_SOFT);
        long frames = (Long) get(GameView.class, "statCount");
        waitFor("two paused frames", () -> (Long) get(GameView.class, "statCount") > frames + 1, 2000);
        java.util.Arrays.fill(Enemies.active, false);
        java.util.Arrays.fill(Bullets.bulletActive, false);
        set(Enemies.class, "spawnTimer", (byte) 15);
        // FIRE resumes play.
        press(FIRE);
    }

    /** Every roll of GameAssets.random gives value. */
    static void fixRandom(int value) {
        set(GameAssets.class, "random", new Random() {
            // Only the no-argument nextInt is overridden, so only rolls made with it see the fixed
            // value.
            public int nextInt() {
                return value;
            }
        });
    }

    /**
     * Keeps the right gun under the lowest enemy, clear of the plane's body, until a shot
     * raises the score (a collision also scores, and costs 35 of durability); or the body
     * under it until the plane is hit.
     */
    static void steer(boolean shoot) {
        // Gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        int held = 0, score = LevelController.score, durability = LevelController.durability;
        // score and durability are reread on each pass, so the test compares with values from one
        // pass, about 20 ms, earlier. Shooting ends on a rise in score without a 35-point fall in
        // durability; otherwise it ends on any fall in durability.
        while (shoot ? LevelController.score <= score || LevelController.durability <= durability - 35 : LevelController.durability >= durability) {
            assertTrue("timed out steering", System.currentTimeMillis() < end);
            assertEquals(LevelController.playState, LevelController.state);
            score = LevelController.score;
            durability = LevelController.durability;
            int lowest = -1;
            for (int i = 0; i < 100; i++) {
                // Candidates are live enemies still above the plane. When shooting, x below 28 is
                // skipped, since its target x minus 28 would lie left of 0, which the plane cannot
                // reach.
                if (Enemies.active[i] && Enemies.health[i] > 0 && Enemies.ys[i] < LevelController.playerY
                        && (!shoot || Enemies.xs[i] >= 28) && (lowest < 0 || Enemies.ys[i] > Enemies.ys[lowest])) {
                    lowest = i;
                }
            }
            int key = 0;
            if (lowest >= 0) {
                // Example with an enemy at x 135 and width 24: shooting aims playerX at 107,
                // otherwise at 135 + 12 - 11 = 136.
                int x = Enemies.xs[lowest], target = shoot ? x - 28 : x + Enemies.widths[Enemies.types[lowest]] / 2 - 11;
                // A dead band of 2 stops the plane from hunting: for target 107, RIGHT is held
                // below 105 and LEFT above 109.
                key = LevelController.playerX < target - 2 ? RIGHT : LevelController.playerX > target + 2 ? LEFT : 0;
            }
            // Key events reach the canvas only when the wanted key changes. The old key is
            // released first, so two directions are never held together.
            if (key != held) {
                if (held != 0) {
                    Midlet.gameCanvas.keyReleased(held);
                }
                if (key != 0) {
                    Midlet.gameCanvas.keyPressed(key);
                }
                held = key;
            }
            sleep(20);
        }
        // The last key is released so the plane stops when steering ends.
        if (held != 0) {
            Midlet.gameCanvas.keyReleased(held);
        }
    }

    /** A key pressed and released once the curtain is still. */
    static void press(int key) {
        waitFor("the curtain to rest", () -> GameView.transitionPhase == 0 || GameView.transitionPhase == 3, 5000);
        // Release follows at once, giving a single tap; hold is used where movement needs the key
        // down.
        Midlet.gameCanvas.keyPressed(key);
        Midlet.gameCanvas.keyReleased(key);
    }

    /** A key held until the plane gets there, and a moment longer. */
    static void hold(int key, BooleanSupplier there) {
        Midlet.gameCanvas.keyPressed(key);
        waitFor("the plane to move", there, 8000);
        // The extra 200 ms keeps the plane pushing against the edge, so the caller's equality
        // checks test the clamp.
        sleep(200);
        Midlet.gameCanvas.keyReleased(key);
    }

    /** A record of the game's record store, as the phone keeps it. */
    static String stored(int id) {
        try {
            // createIfNecessary is false, so a missing store or record throws and fails the test.
            RecordStore store = RecordStore.openRecordStore("ShooterSaveData", false);
            String value = new String(store.getRecord(id));
            store.closeRecordStore();
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int screen(int x, int y) {
        int[] rgb = new int[1];
        ((Image) get(GameView.class, "backImage", Midlet.gameCanvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
        // backImage is an instance field, read from the canvas. Forcing the alpha byte opaque
        // makes comparisons ignore alpha.
        return rgb[0] | 0xff000000;
    }

    static int colour(Image image) {
        int[] rgb = new int[1];
        // Top-left pixel of the image, made opaque the same way screen does.
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] | 0xff000000;
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms on the test thread. A condition already true returns at once, and fail
        // throws after the deadline.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            // Interruption becomes an unchecked exception, so callers need no throws clause.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int num(Class<?> c, String name) {
        // Goes through Number, so byte, short, int and long fields all read as int.
        return ((Number) get(c, name)).intValue();
    }

    static Object get(Class<?> c, String name) {
        // A null owner reads a static field.
        return get(c, name, null);
    }

    static Object get(Class<?> c, String name, Object owner) {
        try {
            // getDeclaredField finds only fields declared in c itself, private ones included, and
            // setAccessible opens them.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // Static fields only. Field.set unboxes and widens, so the boxed type must fit: a Byte
            // for the byte spawnTimer, a Long for elapsedMillis.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
