/*
 * Manages up to 100 enemy craft in parallel arrays indexed by slot: active marks a used slot, and
 * health above 0 separates a flying enemy from an exploding one. update runs once per frame. It
 * spawns at most one enemy every 15 calls into the first free slot. It then advances every active
 * slot through animation, firing via Bullets.fire, movement, leaving the view, ramming the player
 * and the explosion countdown. draw reads the same arrays and renders each active slot as either
 * its current sprite frame or its current explosion frame.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemies {

    /**
     * Counts update calls from 0 to 14; the call that finds 14 spawns and resets it to 0, so a
     * spawn is attempted on every 15th call.
     */
    private static byte spawnTimer;

    protected static byte[] types=new byte[100];
    protected static boolean[] active=new boolean[100];

    /**
     * Indexed by type, and used twice: as the starting health of a new enemy, and as the points
     * added to LevelController.score when that enemy rams the player.
     */
    protected static final byte[] scores={
      10,
      10,
      20,
      20,
      30,
      30
    };

    /**
     * 大于0表示飞碟存活，被击中后置0
     */
    protected static byte[] health=new byte[100];

    protected static short[] xs=new short[100];
    protected static short[] ys=new short[100];

    /**
     * 飞碟图片编号对应的x轴位移
     */
    private static final byte[] speedX=new byte[]{
        1,
        1,
        1,
        1,
        1,
        1
    };
    /**
     * 飞碟图片编号对应的y轴位移
     */
    private static final byte[] speedY=new byte[]{
        3,
        3,
        3,
        3,
        3,
        3
    };
    /**
     * Per-type size of one sprite frame. Enemy images are horizontal strips of frames this wide,
     * and the same size serves as the hitbox and for the off-screen test.
     */
    protected static final byte[] widths=new byte[]{24,20,24,32,32,32};
    protected static final byte[] heights=new byte[]{20,19,18,32,40,32};

    /**
     * +1—向右，0—不动，-1—向左
     */
    private static byte[] directions=new byte[100];
    /**
     * 飞碟帧
     */
    private static byte[] animFrame=new byte[100];
    /**
     * animFrameCounts is the number of flying frames per type, and animFrameTicks is how many
     * updates each frame stays. Types 3 to 5 advance every update but wrap straight back to frame
     * 0.
     */
    private static final byte[] animFrameCounts=new byte[]{2,2,2,1,1,1};
    private static final byte[] animFrameTicks=new byte[]{2,2,2,1,1,1};
    private static byte[] animTick=new byte[100];
    /**
     * 爆帧
     */
    protected static byte[] explodeFrame=new byte[100];
    /**
     * Explosion frame count per type; update frees the slot once explodeFrame reaches
     * deathFrames-1.
     */
    private static final byte[] deathFrames=new byte[]{5,6,5,6,6,6};
    /**
     * For types 3 to 5 the explosion comes from the shared enemyBomb strip. explodeWidths holds
     * each frame's width and explodeOffsets its left edge in the strip, each offset being the sum
     * of the widths before it (16+28=44, 44+31=75).
     */
    private static final byte[] explodeWidths=new byte[]{16,28,31,34,32,33};
    //爆帧偏移
    private static final short[] explodeOffsets={0,16,44,75,109,141};
    /**
     * 发射子弹间隔
     */
    private static final byte[] fireIntervals=new byte[]{15,15,15,15,20,20};
    /**
     * Per-slot count of updates since the last shot; a slot fires when this reaches
     * fireIntervals[type]-1, which is every 15 or 20 updates.
     */
    private static byte[] fireTimers=new byte[100];
    /**
     * 百分比概率表
     */
    private static final byte[][] spawnTable={
      new byte[]{0,   35,70,80,90,95,100},
      new byte[]{0,   33,67,77,88,94,100},
      new byte[]{0,   32,64,75,86,93,100},
      new byte[]{0,   30,61,72,84,92,100},
      new byte[]{0,   29,58,70,82,91,100},
      new byte[]{0,   27,55,67,80,90,100},
      new byte[]{0,   26,52,65,78,89,100},
      new byte[]{0,   24,49,62,76,88,100},
      new byte[]{0,   23,46,60,74,87,100},
      new byte[]{0,   21,43,57,72,86,100}
    };

    /**
     * 绘制所有存活的飞碟，包括图片和爆炸
     */
    protected static void draw(Graphics g){
        for(byte i=0;i<100;++i) {
            if(active[i]) {
                if(health[i]>0){
                    // Each sprite is clipped to its own frame rectangle inside the view, so
                    // drawing the strip shifted left by frame*width shows only that frame.
                    g.setClip(0,0,GameAssets.viewWidth,GameAssets.viewHeight);
                    g.clipRect(xs[i],ys[i],widths[types[i]],heights[types[i]]);
                    g.drawImage(
                      GameAssets.enemyImages[types[i]],
                      xs[i]-animFrame[i]*widths[types[i]],
                      ys[i],
                      Graphics.TOP|Graphics.LEFT
                    );
                }else{
                    g.setClip(0,0,GameAssets.viewWidth,GameAssets.viewHeight);
                    // Types 0 to 2 keep their explosion in the same strip, after the two flying
                    // frames, so explosion frame k is strip frame 2+k.
                    if(types[i]<3){
                        g.clipRect(xs[i],ys[i],widths[types[i]],heights[types[i]]);
                        g.drawImage(
                          GameAssets.enemyImages[types[i]],
                          xs[i]-(2+explodeFrame[i])*widths[types[i]],
                          ys[i],
                          Graphics.TOP|Graphics.LEFT
                        );
                    }else{
                        // -1 marks an enemy that has just rammed the player; no bomb frame is
                        // drawn for it yet, and the next update raises it to 0.
                        if(explodeFrame[i]==-1){
                            continue;
                        }
                        // Centers the explosion frame on the enemy, drawn 32 pixels high. For a
                        // 32x32 type-3 enemy at (50,10) showing frame 2 (31 wide): tempX =
                        // 50+16-15 = 51 and tempY = 10+16-16 = 10.
                        short tempX=(short)(xs[i]+widths[types[i]]/2-
                          explodeWidths[explodeFrame[i]]/2);
                        short tempY=(short)(ys[i]+heights[types[i]]/2-32/2);
                        g.clipRect(tempX,tempY,explodeWidths[explodeFrame[i]],32);
                        g.drawImage(
                          GameAssets.enemyBomb,
                          tempX-explodeOffsets[explodeFrame[i]],
                          tempY,
                          Graphics.TOP|Graphics.LEFT
                        );
                    }
                }
            }
        }
        // Restores a clip covering the whole back buffer, whose origin GameView translates by
        // (centerX, centerY).
        g.setClip(
          -GameAssets.centerX,
          -GameAssets.centerY,
          GameAssets.screenWidth,
          GameAssets.screenHeight
        );
    }

    /**
     * Called once per frame; spawning runs before the per-slot loop.
     */
    protected static void update(){

        if(spawnTimer<14){
            ++spawnTimer;
        }else if(spawnTimer==14){
            // Only the first inactive slot is filled. When all 100 slots are active nothing
            // spawns, but the timer still resets.
            for(int i=0;i<100;++i) {
                if(!active[i]) {
                    active[i]=true;
                    byte randomNum=(byte)GameAssets.randomInt(0,100);
                    types[i]=5;
                    // Picks the type from the level's row of cumulative percentages: starting at
                    // type 5, it steps down while the roll is below row[type], stopping at the
                    // highest type whose threshold the roll reaches. With level 1 and a roll of
                    // 50, thresholds 95, 90, 80 and 70 are above the roll and 35 is not, giving
                    // type 1. LevelController.level must be 1 to 10 to select a row.
                    while(randomNum<spawnTable[LevelController.level-1][types[i]]){
                        --types[i];
                    }
                    health[i]=scores[types[i]];
                    xs[i]=(short)GameAssets
                      .randomInt(0,GameAssets.viewWidth-widths[types[i]]+1);
                    // Starts just above the view. The movement loop below runs in the same call
                    // and moves it 3 pixels down before the ys <= -height exit test, so it is not
                    // discarded at once.
                    ys[i]=(short)(-heights[types[i]]);
                    // 0 falls straight, 1 drifts left, and any other value drifts right.
                    randomNum=(byte)GameAssets.randomInt(0,3);
                    if(randomNum==0){
                        directions[i]=0;
                    }else if(randomNum==1){
                        directions[i]=-1;
                    }else{
                        directions[i]=1;
                    }
                    // The slot is reused, so counters left from its previous occupant must be
                    // cleared.
                    animTick[i]=fireTimers[i]=animFrame[i]=explodeFrame[i]=0;
                    break;
                }
            }
            spawnTimer=0;
        }

        for(int i=0;i < 100;++i) {

            if(active[i]) {
                if(health[i]>0) {
                    // Holds each flying frame for animFrameTicks updates, then steps to the next
                    // frame, wrapping to 0 after the last one.
                    if(animTick[i]<animFrameTicks[types[i]]-1) {
                        ++animTick[i];
                    }else {
                        ++animFrame[i];
                        if(animFrame[i]==animFrameCounts[types[i]]) {
                            animFrame[i]=0;
                        }
                        animTick[i]=0;
                    }
                    if(fireTimers[i]<fireIntervals[types[i]]-1){
                        ++fireTimers[i];
                    }else{
                        fireTimers[i]=0;
                        Bullets.fire((byte)i);
                    }
                    // Each update moves the enemy direction*speedX sideways (-1, 0 or 1 pixel) and
                    // speedY (3 pixels) down.
                    xs[i]+=directions[i]*speedX[types[i]];
                    ys[i]+=speedY[types[i]];
                    // Leaving the view on any side frees the slot at once, with no explosion.
                    if(
                      xs[i]<=-widths[types[i]]||
                      xs[i]>=GameAssets.viewWidth||
                      ys[i]<=-heights[types[i]]||
                      ys[i]>=GameAssets.viewHeight
                    ) {
                        active[i]=false;
                    }
                    // Ramming is checked only while LevelController.phase is 1. The player is
                    // tested as two rectangles against the enemy box grown by one pixel: a narrow
                    // one at x+8..x+14, y..y+16, and a wide one at x..x+22, y+17..y+24.
                    if(LevelController.phase==1) {
                        if(
                          LevelController.rectsOverlap(
                            xs[i],ys[i],
                            (short)(xs[i]+widths[types[i]]+1),
                            (short)(ys[i]+heights[types[i]]+1),
                            (short)(LevelController.playerX+8),
                            LevelController.playerY,
                            (short)(LevelController.playerX+14),
                            (short)(LevelController.playerY+16)
                          )||
                          LevelController.rectsOverlap(
                            xs[i],ys[i],
                            (short)(xs[i]+widths[types[i]]+1),
                            (short)(ys[i]+heights[types[i]]+1),
                            LevelController.playerX,
                            (short)(LevelController.playerY+17),
                            (short)(LevelController.playerX + 22),
                            (short)(LevelController.playerY + 24)
                          )
                        ){
                            if(GameAssets.vibrationOn){
                                Midlet.display.vibrate(500);
                            }
                            // Ramming destroys the enemy outright and starts its explosion at -1;
                            // the player gains the enemy's score but loses 35 durability.
                            health[i]=0;
                            explodeFrame[i]=-1;
                            LevelController.score+=scores[types[i]];
                            LevelController.durability-=35;
                        }
                    }
                }else{
                    // Exploding enemies advance one frame per update and are freed after their
                    // last frame.
                    if(explodeFrame[i]<deathFrames[types[i]]-1){
                        ++explodeFrame[i];
                    }else{
                        active[i]=false;
                    }
                }
            }
        }
    }
}
