/*
 * Draws and animates the play-field backdrop and the heads-up display, all through static state.
 * update advances a vertically tiled scrolling background, one large earth image that drifts down
 * from above, and one falling, animated stone, spawning the last two from LevelController's
 * elapsed-second count. paint then draws them inside the view clip, and paintHud draws the
 * durability bar, life icons, score and remaining time. update also moves
 * LevelController.durabilityBar down toward the real durability one unit per call, and that bar
 * value is what paintHud shows.
 */
import javax.microedition.lcdui.Graphics;

public final class Backdrop {

    private static byte frame = 0;

    /**
     * Offset of the first 80-pixel background tile; it runs from -79 up to -1 and then wraps, so
     * the first tile always starts at or above the top edge.
     */
    private static byte scrollY = -79;
    /**
     * Enough 80-pixel tiles to cover the view plus the partly hidden top one; with the 220-pixel
     * view height this is 218 / 80 + 2 = 4 tiles.
     */
    private static byte tileCount =(byte) ((GameAssets.viewHeight - 2) / 80 + 2);

    private static boolean facingRight = false;
    
    private static boolean earthVisible = false;
    private static short earthX;
    private static short earthY;
    /**
     * Per-type stone size and animation frame count; each stone image is drawn as a horizontal
     * strip of equally wide frames.
     */
    private static byte[] stoneWidths = {18, 32, 18};
    private static byte[] stoneHeights = {18, 31, 17};
    private static byte[] stoneFrames = {8, 8, 7};
    private static byte stoneType;

    private static short stoneX;
    private static short stoneY;

    private static byte stoneDx;
    private static byte stoneDy;

    private static boolean stoneVisible = false;
    private static byte stoneFrame = 0;

    private static byte[] lifeIconX = {7, 17, 27};

    protected static void paint(Graphics g) {

        g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
        for (int i = 0; i < tileCount; i++)
            g.drawImage(GameAssets.backImage, 0, scrollY + i * 80, Graphics.TOP | Graphics.LEFT);

        if (earthVisible) {
            if (facingRight == true) {
                g.drawImage(GameAssets.rightEarth, earthX, earthY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(GameAssets.leftEarth, earthX, earthY, Graphics.TOP | Graphics.RIGHT);
            }
        }

        g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
        if (stoneVisible) {
            // Clip to one frame cell and shift the strip left by frame * width, so only that frame
            // shows; type 1 at frame 3 draws the strip at stoneX - 96.
            g.clipRect(stoneX, stoneY, stoneWidths[stoneType], stoneHeights[stoneType]);
            g.drawImage(GameAssets.stoneImages[stoneType],
                        stoneX - stoneFrame * stoneWidths[stoneType],
                        stoneY,
                        Graphics.TOP | Graphics.LEFT);
        }
        // Restore the clip to the full screen rectangle, the same one fillBackground fills, for
        // whatever draws next.
        g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
    }

    protected static void paintHud(Graphics g) {

        g.setColor(0xf71000);
        // Bar width scales durabilityBar by 30/100, so 100 gives 30 pixels and 50 gives 15.
        g.fillRect(7, 212, LevelController.durabilityBar * 30 / 100, 2);

        // One small plane per remaining life, at most three icons at x 7, 17 and 27.
        if (LevelController.lives > 0)
            g.drawImage(GameAssets.smallPlane,
                        lifeIconX[0], 202,
                        Graphics.TOP | Graphics.LEFT);
        if (LevelController.lives > 1)
            g.drawImage(GameAssets.smallPlane,
                        lifeIconX[1], 202,
                        Graphics.TOP | Graphics.LEFT);
        if (LevelController.lives > 2)
            g.drawImage(GameAssets.smallPlane,
                        lifeIconX[2], 202,
                        Graphics.TOP | Graphics.LEFT);
        // drawNumber draws digits leftward from its x, so the score ends at x 153 and the
        // remaining time at x 84.
        GameAssets.drawNumber(g, GameAssets.scoreNum,
                              LevelController.score, (short) 153, (short) 2, (short) 8, (short) 9);
        g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
        // level is 1-based, hence level - 1; the value shown is the level's time limit minus the
        // seconds already elapsed.
        GameAssets.drawNumber(g, GameAssets.scoreNum,
                              LevelController.levelTimeLimits[LevelController.level - 1] - LevelController.elapsedSeconds(),
                              (short) 84, (short) 2, (short) 8, (short) 9);

        g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
    }

    protected static void update() { 

        // The background scrolls one pixel every second call: frame alternates 0 and 1, and
        // scrollY only moves when it is 1.
        if (frame != 1) {
            frame++;
        } else {

            if (++scrollY >=0)
                scrollY =-79;
            frame = 0;
        }

        if (!earthVisible) {
            // Spawn when the elapsed second count is a non-negative multiple of 30, including 0.
            if (LevelController.elapsedSeconds() >= 0 &&
                LevelController.elapsedSeconds() % 30 == 0) {
                // Assigns facingRight and tests it; randomInt(0, 2) yields 0 or 1, so each side is
                // equally likely. A right-facing earth is anchored by its left edge up to 50
                // pixels left of the view, the other by its right edge up to 50 pixels right of
                // it.
                if (facingRight = (GameAssets.randomInt(0, 2) == 0 ? true : false)) {
                    earthX = (short) (-GameAssets.randomInt(0, 51));
                } else {
                    earthX = (short) (GameAssets.randomInt(0, 51) + GameAssets.viewWidth);
                }
                // Starts 207 pixels above the top and moves down one pixel per call until its top
                // reaches the view height.
                earthY = -207;
                earthVisible = true;
            }
        } else {

            if (earthY < GameAssets.viewHeight) {
                earthY++;
            } else {
                earthVisible = false;
            }
        }

        if (!stoneVisible) {
            if (LevelController.elapsedSeconds() >= 0 &&
                LevelController.elapsedSeconds() % 10 == 0) {
                stoneType = (byte) (GameAssets.randomInt(0, 3));
                // x is chosen so the whole stone starts inside the view width, and y puts it just
                // above the top edge.
                stoneX = (short) (GameAssets.randomInt(0, GameAssets.viewWidth - stoneWidths[stoneType]));
                stoneY = (short) (-stoneHeights[stoneType]);
                stoneVisible = true;

                // Horizontal drift points toward the middle: 0 to 2 pixels right for a stone in
                // the left half, 0 to 2 left otherwise; fall speed is 3 to 5 pixels per call.
                if (stoneX < GameAssets.halfWidth) {
                    stoneDx = (byte) (GameAssets.randomInt(0, 3));
                } else {
                    stoneDx = (byte) (-GameAssets.randomInt(0, 3));
                }

                stoneDy = (byte) (GameAssets.randomInt(3, 6));
            }
        } else {
            if (stoneY < GameAssets.viewHeight) {
                stoneY += stoneDy;
                stoneX += stoneDx;
                stoneFrame++;
                // The animation frame wraps at the type's frame count, for example 0 to 7 for type
                // 0.
                if (stoneFrame == stoneFrames[stoneType]) {

                    stoneFrame = 0;
                }
            } else {
                stoneVisible = false;
            }
        }
        // Moves the displayed bar one unit per call toward a lower durability; this code never
        // raises it.
        if(LevelController.durabilityBar>LevelController.durability)
            LevelController.durabilityBar--;
    }
}
