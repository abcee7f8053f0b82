/*
 * Holds the game's shared resources and settings as static members: screen and key constants taken
 * from one column of a table, every image used by the splash, menu and play screens, the
 * high-score table and options kept in a record store, music playback, random numbers and frame
 * pacing. Each load method first runs System.gc and then creates its images from resources, and
 * the matching unload method nulls them; rankNum and the menu boxes are loaded and cleared by more
 * than one pair, so one unload also clears them for the others. The score arrays, option flags and
 * maxLevel hold nothing useful until loadSaveData has run; recordScore and writeSaveData write
 * changes back.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameAssets {
    // one row per setting, tableIndex picks the column in use
    private static byte tableIndex=1;
    /**
     * Rows are, in order: the up, down, left, right, fire and two soft key codes, a flag for
     * whether the primary soft key is on the left, screen width and height, then view width and
     * height.
     */
    private static final short[][] table={
        {-1  , -1  , +1  , -1  },
        {-2  , -2  , +6  , -6  },
        {-3  , -3  , +2  , -2  },
        {-4  , -4  , +5  , -5  },
        {-5  , -5  , +20 , -20 },
        {-6  , -6  , +22 , -22 },
        {-7  , -7  , +21 , -21 },
        {+1  , +1  , 0   , 0   },
        {+176, +176, +176, +176},
        {+208, +220, +204, +204},
        {+176, +176, +176, +176},
        {+204, +220, +204, +204}
    };
    protected static final byte keyUp=(byte)table[0][tableIndex];
    protected static final byte keyDown=(byte)table[1][tableIndex];
    protected static final byte keyLeft=(byte)table[2][tableIndex];
    protected static final byte keyRight=(byte)table[3][tableIndex];
    protected static final byte keyFire=(byte)table[4][tableIndex];
    protected static final byte keyPrimarySoft=(byte)table[5][tableIndex];
    protected static final byte keySecondarySoft=(byte)table[6][tableIndex];
    /**
     * Column 1 of row 7 is +1, so primarySoftOnLeft is true.
     */
    protected static final boolean primarySoftOnLeft=table[7][tableIndex]==1 ? true:false;
    protected static final short screenWidth=table[8][tableIndex];
    protected static final short screenHeight=table[9][tableIndex];
    protected static final short viewWidth=table[10][tableIndex];
    protected static final short viewHeight=table[11][tableIndex];
    /**
     * With tableIndex 1 the screen and view are both 176 by 220, so centerX and centerY are 0,
     * halfWidth is 88 and halfHeight is 110.
     */
    protected static final short centerX =(short)((screenWidth-viewWidth)/2);
    protected static final short centerY =(short)((screenHeight-viewHeight)/2);
    protected static final short halfWidth=(short)(viewWidth/2);
    protected static final short halfHeight=(short)(viewHeight/2);

    protected static Image logoA;
    protected static Image logoB;
    protected static Image splash;
    protected static Image pressAnyKey;

    protected static Image upperCurtain;
    protected static Image lowerCurtain;
    protected static Image menuBack;
    protected static Image menuChar;
    protected static Image leftMenuBox;
    protected static Image rightMenuBox;
    protected static Image aboutChar;
    protected static Image helpChar;

    protected static Image backButton;
    protected static Image confirmButton;
    protected static Image skipButton;
    protected static Image continueButton;
    protected static Image exitButton;

    protected static Image rankHead;
    protected static Image rankNum;

    protected static Image optionChar;
    protected static Image continueChar;
    protected static Image levelImage;

    protected static Image backImage;

    protected static Image leftEarth;
    protected static Image rightEarth;
    protected static Image[] stoneImages=new Image[3];
    protected static Image smallPlane;
    protected static Image scoreNum;

    protected static Image plane;
    protected static Image bulletImage;
    protected static Image explodeImage;
    protected static Image[] enemyImages=new Image[6];
    protected static Image enemyBomb;
    protected static Image endChar;

    protected static Image bulletExplode;

    /**
     * Default table written on first run; the score at each index pairs with the level at the same
     * index.
     */
    private static int[] defaultScores={6100, 5000, 4500, 3600, 2800, 2100, 1500, 1000, 600, 300};
    private static byte[] defaultLevels={10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
    protected static byte maxLevel;
    /**
     * The high-score table, rank 0 highest; highScores[i] and highLevels[i] form one entry.
     */
    protected static int[] highScores=new int[10];
    protected static byte[] highLevels=new byte[10];
    private static RecordStore saveStore;
    protected static boolean musicOn;
    protected static boolean vibrationOn;
    /**
     * Starts at -1; playMusic stores each non-negative index here, even when music is off.
     */
    protected static byte currentMusic=-1;
    private static Player player;
    private static Random random=new Random();
    
    /**
     * Scratch state for drawNumber; clipX to clipH hold the caller's clip so it can be restored
     * after each digit.
     */
    private static short divisor;
    private static byte digit;
    private static byte digitIndex;

    private static short clipX;
    private static short clipY;
    private static short clipW;
    private static short clipH;

    protected static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        // Covers the whole screen in view-relative coordinates, offset by centerX and centerY.
        g.fillRect(-centerX, -centerY, screenWidth, screenHeight);
    }

    protected static void drawNumber(Graphics g,
                              Image image,
                              int number,
                              short x, short y,
                              short w, short h) {
        divisor = 1;
        digitIndex = 1;

        clipX=(short)g.getClipX();
        clipY=(short)g.getClipY();
        clipW=(short)g.getClipWidth();
        clipH=(short)g.getClipHeight();
        // digits are 8 pixels wide and drawn right to left
        do {
            // Takes digits from least significant up, digitIndex 1 being the cell just left of x;
            // for 305 the cells at x-8, x-16 and x-24 get 5, 0 and 3.
            digit = (byte) (number / divisor % 10);
            // Each digit needs a fresh copy of the caller's clip, because clipRect only narrows
            // the current one.
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(x -  digitIndex* 8, y,  8, h);
            // (10 - digit) << 3 puts the image's right edge (10 - digit) * 8 pixels right of the
            // cell, so a different eight-pixel slice falls inside the clip for each digit.
            g.drawImage(image,
                        x -  digitIndex* 8+ (10 - digit<<3),
                        y,
                        Graphics.TOP | Graphics.RIGHT);
            digitIndex++;
            divisor *= 10;
        } while (number / divisor != 0);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Reads the high-score table, option flags and maxLevel into the static fields, first creating
     * default records if the store is empty. Any exception ends the read silently and leaves the
     * fields not yet read as they were.
     */
    protected static void loadSaveData() {

        try {

            saveStore = RecordStore.openRecordStore("ShooterSaveData", true);

            // Record IDs start at 1 and follow add order: score i at 2i+1, level i at 2i+2, music
            // at 21, vibration at 22, maxLevel at 23, so these adds must keep this order.
            if (saveStore.getNumRecords() == 0) {

                for (int i = 0; i < 10; i++) {     
                    saveStore.addRecord(String.valueOf(defaultScores[i]).getBytes(), 
                                        0, 
                                        String.valueOf(defaultScores[i]).length());
                    saveStore.addRecord(String.valueOf(defaultLevels[i]).getBytes(), 
                                        0,
                                        String.valueOf(defaultLevels[i]).length());

                }
                String musicDefault="true";
                String vibrationDefault="true";

                String maxLevelDefault = "1";

                saveStore.addRecord(musicDefault.getBytes(), 0, musicDefault.length());
                saveStore.addRecord(vibrationDefault.getBytes(), 0, vibrationDefault.length());

                saveStore.addRecord(maxLevelDefault.getBytes(), 0, maxLevelDefault.length());
            }

            for (int i = 0; i < 10; i++) {
                // Entry 0 reads records 1 and 2, entry 9 reads records 19 and 20.
                highScores[i] = Integer.parseInt(new String(saveStore.getRecord(2 * i + 1)));
                highLevels[i] = Byte.parseByte(new String(saveStore.getRecord(2 * (i + 1))));
            }

            // Only the exact text "true" turns an option on; writeSaveData stores String.valueOf
            // of the flag, which is "true" or "false".
            if(new String(saveStore.getRecord(21)).compareTo("true")==0)
                musicOn=true;
            else
                musicOn=false;
            if(new String(saveStore.getRecord(22)).compareTo("true")==0)
                vibrationOn=true;
            else
                vibrationOn=false;

            maxLevel = Byte.parseByte(new String(saveStore.getRecord(23)));

            saveStore.closeRecordStore();

        } catch (Exception e) { 
        }
    }

    /**
     * Writes only the music and vibration flags back to records 21 and 22; scores and maxLevel are
     * written by recordScore. The store is opened without create, so if it does not exist the
     * exception is swallowed and nothing is saved.
     */
    protected static void writeSaveData() {

        try {

            saveStore = RecordStore.openRecordStore("ShooterSaveData", false);

            if (saveStore.getNumRecords() != 0) {

                String m = String.valueOf(musicOn);
                String s = String.valueOf(vibrationOn);

                saveStore.setRecord(21, m.getBytes(), 0, m.length());
                saveStore.setRecord(22, s.getBytes(), 0, s.length());
            }

            saveStore.closeRecordStore();

        } catch (Exception e) { 
        }
	
    }

    protected static byte recordScore(boolean isWin) {

        // find the rank of the current score
        byte scoreHigh = 0;
        // A score ranks above an entry when it is higher, or equal with a higher level; 4000
        // against the default table stops at index 3, the 3600 entry.
        while (scoreHigh < 10) {
            if (LevelController.score > highScores[scoreHigh] ||
                (LevelController.score == highScores[scoreHigh] &&
                 LevelController.level > highLevels[scoreHigh])) {
                break;
            }

            scoreHigh++;
        }

        byte index=-1;
        if (scoreHigh< 10) {
            // Shifts entries from index 8 down to the new rank one place lower, overwriting entry
            // 9; for rank 3, entries 3 to 8 move to 4 to 9.
            for (int i = 8; i >= scoreHigh; i--) {

                highScores[i + 1] = highScores[i];
                highLevels[i + 1] = highLevels[i];
            }

            // insert the current score
            highScores[scoreHigh] = LevelController.score;
            highLevels[scoreHigh] = LevelController.level;

            index=scoreHigh;
        }
        
        try {
            saveStore = RecordStore.openRecordStore("ShooterSaveData", false);

            // The ranking above used the level just played; a win increments it only here, before
            // the comparison with maxLevel.
            if (isWin) {

                LevelController.level++;
            }

            // maxLevel and record 23 are only ever raised, never lowered.
            if(LevelController.level>maxLevel){
                maxLevel=LevelController.level;
                String l=String.valueOf(LevelController.level);
                saveStore.setRecord(23, l.getBytes(), 0, l.length());
            }

            // All 20 score records are rewritten only when the score entered the table.
            if(index != -1){
                for (int i = 0; i < 10; i++) {
                    saveStore.setRecord(2 * i + 1, String.valueOf(highScores[i]).getBytes(), 
                                        0, String.valueOf(highScores[i]).length());	
                    saveStore.setRecord(2 * (i + 1),String.valueOf(highLevels[i]).getBytes(),
                                        0, String.valueOf(highLevels[i]).length());
                }
            }

            saveStore.closeRecordStore();
            saveStore = null;

        } catch (Exception e) { 
			e.printStackTrace();
        }

        // Returns the new entry's rank, 0 to 9, or -1 when the score did not place.
        return index;
    }


    /**
     * Sleeps for whatever part of delay has not passed since GameView.lastFrameTime; with delay 50
     * and 20 ms elapsed it sleeps 30 ms, and it does not sleep when the frame already took longer.
     */
    protected static void waitFrameTime(short delay) {
        short t = (short) (System.currentTimeMillis() - GameView.lastFrameTime);
        try {
            if (t < delay) 
                Thread.sleep(delay-t);
        } catch (Exception ex) {
        }
    }

    /**
     * Yields start to end - 1: the divisor start - end is negative, but Java's remainder takes the
     * sign of the dividend, so randomInt(3, 6) gives 3, 4 or 5.
     */
    protected static int randomInt(int start, int end) {
        return Math.abs(random.nextInt()) %
               (start - end) + start;
    }

    /**
     * Negative indexes are ignored. When music is on, the current player is closed and
     * /music/<index>.mid is started as MIDI with loop count -1, which repeats it until stopped;
     * errors are ignored. currentMusic is updated even when music is off.
     */
    protected static void playMusic(byte index) {
        if(index<0)
            return ;
        if (musicOn) {

            stopMusic();

            try {
                player=Manager.createPlayer(Midlet.gameCanvas.getClass().
                                            getResourceAsStream("/music/" + index + ".mid"),
                                            "audio/midi");
                player.setLoopCount(-1);
                player.start();
            } catch (Exception e) {
            }
        }
        currentMusic = index;
    }

    /**
     * Closes and drops the current player, then requests garbage collection.
     */
    protected static void stopMusic() {
        if (player!=null)
            try {
                player.close();
                player=null;	
				System.gc();
            } catch (Exception e) {	
            }
    }

    /**
     * A failed image load skips the rest of the block, leaving the later fields as they were; the
     * same holds for every load method below.
     */
    protected static void loadSplash() {
        System.gc();
        try {
            logoA = Image.createImage("/pic/menu/logoA.png");
            logoB = Image.createImage("/pic/menu/logoB.png");
            splash = Image.createImage("/pic/menu/splash.png");
            pressAnyKey = Image.createImage("/pic/menu/pressAnyKey.png");
        } catch (Exception e) {
        }
    }

    protected static void unloadSplash() {
        pressAnyKey = null;
        splash = null;
        logoB = null;
        logoA = null;
    }

    protected static void loadMenu() {
        System.gc();
        try {
            upperCurtain = Image.createImage("/pic/menu/upperCurtain.png");
            lowerCurtain = Image.createImage("/pic/menu/lowerCurtain.png");
            menuBack = Image.createImage("/pic/menu/menuBack.png");
            menuChar = Image.createImage("/pic/menu/menuChar.png");

            confirmButton = Image.createImage("/pic/menu/confirmButton.png");
            continueButton = Image.createImage("/pic/menu/continueButton.png");
            skipButton = Image.createImage("/pic/menu/skipButton.png");
            backButton = Image.createImage("/pic/menu/backButton.png");
            exitButton = Image.createImage("/pic/menu/exitButton.png");
        } catch (Exception e) {
        }
    }

    /**
     * loadOption also loads these two boxes, and unloadOption clears them.
     */
    protected static void loadMenuBoxes() {
        System.gc();
        try {
            leftMenuBox = Image.createImage("/pic/menu/leftMenuBox.png");
            rightMenuBox = Image.createImage("/pic/menu/rightMenuBox.png");
        } catch (Exception e) {
        }
    }

    protected static void unloadMenuBoxes() {
        rightMenuBox = null;
        leftMenuBox = null;
        System.gc();
    }

    protected static void loadAbout() {
        System.gc();
        try {
            aboutChar = Image.createImage("/pic/menu/aboutChar.png");
        } catch (Exception e) {
        }
    }

    protected static void unloadAbout() {
        aboutChar = null;
    }

    /**
     * rankNum is shared with loadContinue and loadPlay; whichever unload runs next sets it to null
     * for all of them.
     */
    protected static void loadRank() {
        System.gc();
        try {
            rankHead = Image.createImage("/pic/menu/rankHead.png");
            rankNum = Image.createImage("/pic/menu/rankNum.png");
        } catch (Exception e) {
        }
    }

    protected static void unloadRank() {
        rankNum = null;
        rankHead = null;
    }

    protected static void loadOption() {
        System.gc();
        try {
            optionChar = Image.createImage("/pic/menu/optionChar.png");
            leftMenuBox = Image.createImage("/pic/menu/leftMenuBox.png");
            rightMenuBox = Image.createImage("/pic/menu/rightMenuBox.png");
        } catch (Exception e) {
        }
    }

    protected static void unloadOption() {
        rightMenuBox = null;
        leftMenuBox = null;
        optionChar = null;
    }

    protected static void loadHelp() {
        System.gc();
        try {
            helpChar = Image.createImage("/pic/menu/helpChar.png");
        } catch (Exception e) {
        }
    }

    protected static void unloadHelp() {
        helpChar = null;
    }

    protected static void loadContinue() {
        System.gc();
        try {
            rankNum = Image.createImage("/pic/menu/rankNum.png");
            continueChar = Image.createImage("/pic/menu/continueChar.png");
        } catch (Exception e) {
        }
    }

    protected static void unloadContinue() {
        continueChar = null;
        rankNum = null;
    }

    /**
     * Loads every play-screen image, including stone0 to stone2 and enemy0 to enemy5, with the
     * counts taken from the array lengths.
     */
    protected static void loadPlay() {
        System.gc();
        try {
            levelImage = Image.createImage("/pic/play/level.png");
            rankNum = Image.createImage("/pic/menu/rankNum.png");

            backImage = Image.createImage("/pic/play/back.png");

            leftEarth = Image.createImage("/pic/play/leftEarth.png");
            rightEarth = Image.createImage("/pic/play/rightEarth.png");
            for(int i=0;i<stoneImages.length;i++)
                stoneImages[i]=Image.createImage("/pic/play/stone"+i+".png");
            smallPlane=Image.createImage("/pic/play/smallPlane.png");
            scoreNum = Image.createImage("/pic/play/scoreNum.png");

            plane = Image.createImage("/pic/play/plane.png");
            bulletImage = Image.createImage("/pic/play/bullets.png");
            explodeImage = Image.createImage("/pic/play/explode.png");
            for(int i=0;i<enemyImages.length;i++)
                enemyImages[i]=Image.createImage("/pic/play/enemy"+i+".png");
            enemyBomb=Image.createImage("/pic/play/enemyBomb.png");
            endChar=Image.createImage("/pic/play/endChar.png");
            bulletExplode=Image.createImage("/pic/play/bulletExplode.png");
        } catch (Exception e) {
        }
    }

    /**
     * Clears each image loadPlay created, including the shared rankNum; the arrays themselves
     * stay, holding null entries.
     */
    protected static void unloadPlay() {
        bulletExplode = null;
        endChar=null;
        enemyBomb=null;
        for(int i=0;i<enemyImages.length;i++)
            enemyImages[i]=null;
        explodeImage = null;
        bulletImage = null;
        plane = null;
        scoreNum = null;
        for(int i=0;i<stoneImages.length;i++)
            stoneImages[i]=null;
        smallPlane=null;
        rightEarth = null;
        leftEarth = null;
        rankNum = null;
        levelImage = null;
    }
}
