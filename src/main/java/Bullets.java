/*
 * Keeps a fixed pool of 100 bullet slots shared by the player's shots (types 0 to 2, moving up)
 * and enemy shots (types 3 to 5, moving down). update moves every active bullet, lets the player
 * auto-fire from LevelController's timer, and resolves hits: player bullets against the Enemies
 * arrays and enemy bullets against the player's two hit boxes. fire is called with an enemy index
 * to launch that enemy's shot, and paint clips each bullet out of one shared sprite sheet. A slot
 * is free when its bulletActive flag is false, and each search takes the first free slot.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullets {

    private static short[] bulletX = new short[100];
    private static short[] bulletY = new short[100];
    private static short[] bulletType = new short[100];
    protected static boolean[] bulletActive = new boolean[100];

    /**
     * Per-type tables indexed by bulletType: size, damage, vertical speed per call and, for player
     * types, the auto-fire interval; a negative speed moves upward.
     */
    private static final byte[]  bulletWidths = {5, 5, 8, 5, 7, 19};
    private static final byte[] bulletHeights = {8, 16, 15, 8, 5, 10};
    private static final byte[]  bulletDamage = {10, 20, 40, 3, 6, 12};
    private static final byte[]  bulletSpeeds = { -3, -5, -5, 5, 8, 10};
    private static       byte[] fireIntervals = {4, 6, 8, 12, 17, 22};

    /**
     * Left offset of each type's picture within the shared bullet sheet.
     */
    private static final byte[] imageOffsetX = {0, 5, 10, 18, 23, 30};
    /**
     * Muzzle offsets from the player's position, indexed only by the player bullet types 0 to 2.
     */
    private static final byte[] leftOffsetX = {-1, -2, -3};
    private static final byte[] rightOffsetX = {32, 30, 32};
    private static final byte[] offsetY = {9, 0, 1};

    /**
     * Alternates successive player shots between the left and right muzzle.
     */
    private static boolean fireFromLeft=false;

    protected static void paint(Graphics g) {
        for (int i = 0; i < 100; i++) {
            if(bulletActive[i]==false)
                continue;
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            // Clip to the bullet rectangle and shift the sheet left by the type's offset so only
            // that picture shows.
            g.clipRect(bulletX[i], bulletY[i],
                       bulletWidths[bulletType[i]], bulletHeights[bulletType[i]]);
            g.drawImage(GameAssets.bulletImage,
                        bulletX[i] - imageOffsetX[bulletType[i]],
                        bulletY[i],
                        Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
    }

    protected static void update() {
        for (int i = 0; i < 100; i++) {
            if(bulletActive[i]==false)
                continue;
            bulletY[i] +=bulletSpeeds[bulletType[i]];
            // A bullet is freed once it is wholly above the top or its top reaches the view
            // height; type 1 at y 10 moves to 5 and stays, since 5 + 16 > 0.
            if (bulletY[i]+bulletHeights[bulletType[i]]<=0||bulletY[i] >=GameAssets.viewHeight)
                bulletActive[i]=false;
        }

        if(LevelController.autoFire){
            // fireTimer counts up to the interval for the level's bullet type and a shot is made
            // on the call where it equals it, so type 0 (interval 4) fires every fifth call.
            if(LevelController.fireTimer!=
               fireIntervals[LevelController.levelBulletTypes[LevelController.level - 1]])
                LevelController.fireTimer++;
            else{
                // No shot is made in phase 2, or when all 100 slots are busy, but the timer still
                // resets below.
                if(LevelController.phase!=2)
                    for(int i=0;i<100;i++){
                        if(bulletActive[i]==true)
                            continue;
                        bulletType[i]=LevelController.levelBulletTypes[LevelController.level - 1];

                        if(fireFromLeft)
                            bulletX[i]=(short)(LevelController.playerX+leftOffsetX[bulletType[i]]);
                        else
                            bulletX[i]=(short)(LevelController.playerX+rightOffsetX[bulletType[i]]);
                        fireFromLeft=!fireFromLeft;

                        bulletY[i]=(short)(LevelController.playerY+offsetY[bulletType[i]]);
                        bulletActive[i]=true;
                        break;
                    }
                LevelController.fireTimer=0x00;
            }
        }

        for (byte i = 0; i < 100; i++) {
            if(bulletActive[i]==false)
                continue;
            // types 0..2 are the player's bullets, the others belong to enemies
            if(bulletType[i] < 3){
                for (byte j = 0; j < 100; j++) {
                    if(Enemies.active[j]==false||
                       Enemies.health[j]<=0)
                        continue;
                    // Player bullets are tested with inclusive right and bottom edges, x + width -
                    // 1.
                    if(false==LevelController.rectsOverlap(bulletX[i], bulletY[i],
                                                           (short)(bulletX[i]+bulletWidths[bulletType[i]]-1),
                                                           (short)(bulletY[i]+bulletHeights[bulletType[i]]-1),
                                                           Enemies.xs[j], Enemies.ys[j],
                                                           (short)(Enemies.xs[j]+Enemies.widths[Enemies.types[j]]-1),
                                                           (short)(Enemies.ys[j]+Enemies.heights[Enemies.types[j]]-1)
                                                         ))
                        continue;
                    bulletActive[i]=false;
                    Enemies.health[j]-=bulletDamage[bulletType[i]];
                    // Enemies at or below zero health are skipped above, so the score for a kill
                    // is added only once.
                    if(Enemies.health[j]<=0){
                        Enemies.explodeFrame[j]=-1;
                        LevelController.score+=Enemies.scores[Enemies.types[j]];
                    }
                }
            }else{   
                // Enemy bullets hurt the player only in phase 1, tested against an upper box from
                // x+8 to x+14 over rows 0 to 16 and a lower box from x to x+22 over rows 17 to 24,
                // relative to the player's position.
                if(LevelController.phase ==1&&
                   (true==LevelController.rectsOverlap(bulletX[i], bulletY[i],
                                                       (short)(bulletX[i]+bulletWidths[bulletType[i]]),
                                                       (short)(bulletY[i]+bulletHeights[bulletType[i]]),
                                                       (short)(LevelController.playerX+8), LevelController.playerY,
                                                       (short)(LevelController.playerX+14), (short)(LevelController.playerY+16)
                                                      )||
                    true==LevelController.rectsOverlap(bulletX[i], bulletY[i],
                                                       (short)(bulletX[i]+bulletWidths[bulletType[i]]),
                                                       (short)(bulletY[i]+bulletHeights[bulletType[i]]),
                                                       (short)(LevelController.playerX+0), (short)(LevelController.playerY+17),
                                                       (short)(LevelController.playerX+22), (short)(LevelController.playerY+24)
                                                      ))){
                    bulletActive[i]=false;
                    LevelController.durability-=bulletDamage[bulletType[i]];
                    // A new hit effect starts only when the previous one has reached its last
                    // frame; its x lies from playerX to playerX + 3, e.g. 50 to 53 for playerX 50.
                    if(LevelController.hitEffectFrame==LevelController.hitEffectFrames){
                        LevelController.hitEffectFrame=-1;
                        LevelController.hitEffectX=(short)GameAssets.randomInt(LevelController.playerX,
                                               LevelController.playerX+0+22-19+1);
                        LevelController.hitEffectY=(short)(LevelController.playerY+10);
                    }
                }
            }
        }
    }

    /**
     * Launches one bullet for the enemy at index in the first free slot; if no slot is free the
     * shot is dropped.
     */
    protected static void fire(byte index) {
        for (int i = 0; i < 100; i++) {
            if(bulletActive[i])
                continue;
            // the enemy type decides which bullet it shoots
            if(Enemies.types[index]==0||
               Enemies.types[index]==1)
                bulletType[i]=3;
            else if(Enemies.types[index]==2||
                    Enemies.types[index]==3)
                bulletType[i]=4;
            else if(Enemies.types[index]==4||
                    Enemies.types[index]==5)
                bulletType[i]=5;

            // Centred under the enemy: a type 4 bullet (7 wide) from a 20-wide enemy starts (20 -
            // 7) / 2 = 6 pixels right of its x, with its top at the enemy's bottom edge.
            bulletX[i]=(short)(Enemies.xs[index]+(Enemies.widths[Enemies.types[index]]-bulletWidths[bulletType[i]])/2);
            bulletY[i]=(short)(Enemies.ys[index]+Enemies.heights[Enemies.types[index]]);

            bulletActive[i]=true;
            break;
        }
    }
}
