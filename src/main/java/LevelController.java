/*
 * Runs one game session as a six-state machine held in static fields: briefing, play, success
 * summary, failure, ending and pause. update advances one frame of the current state and paces it
 * with waitFrameTime, render draws that state, and keyPressed/keyReleased handle input. Many key
 * actions only request a change by setting GameView.transitionPhase to 2, while advanceState does
 * the actual move between states, switches music and swaps menu and play resources. The player's
 * position, direction, durability and lives, the entry, explosion and respawn cycle, and the level
 * timer live here; Enemies and Bullets are stepped and drawn from inside update and render. The
 * per-level tables are read at level - 1, so level must stay within 1..10 whenever these methods
 * run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so there is exactly one session, and the state code, player data and
 * timer are shared by all the methods below.
 */
public final class LevelController {

    /**
     * The six state codes are set to 0..5 in the static block, and the methods compare state
     * against these fields rather than against literals. Because state starts at 0, the class
     * begins on the briefing screen.
     */
    protected static byte briefingState;
    protected static byte playState;
    private static byte summaryState;
    private static byte failState;
    private static byte endingState;
    protected static byte pauseState;
    /**
     * Holds the current screen. keyPressed changes it directly only for entering and leaving pause
     * and for entering the ending screen; the other changes happen in advanceState.
     */
    protected static byte state;
    /**
     * Set on the success summary. When it is false, advanceState moves on to the next level's
     * briefing; when it is true, advanceState records the score and returns to the menu. The
     * continue key clears it again.
     */
    private static boolean exitRequested;

    // ===== 界面布局坐标 =====
    private static final byte[] labelX;
    /**
     * labelX/rowBaseY place the three 13-pixel label rows on the summary and failure screens.
     * iconX/iconRowY place the rows on the briefing and pause screens, and iconRowY[0] also sets
     * the height of the level number.
     */
    private static final byte[] rowBaseY;
    private static final byte[] iconX;
    private static final byte[] iconRowY;
    /**
     * One-based level number. Each table below is indexed with level - 1, so 0 or any value above
     * 10 would go out of bounds. Level 10 is treated as the last level in render, keyPressed and
     * advanceState.
     */
    protected static byte level;

    // 关卡配置表
    protected static final short[] levelTimeLimits;
    /**
     * The score a player must earn within one level, counted as score - levelStartScore. It rises
     * by 65 per level, from 215 to 800. The time limits in the line above are in seconds and rise
     * by 5 per level, from 30 to 75.
     */
    private static short[] levelScoreTargets;
    protected static final byte[] levelBulletTypes;

    // 游戏状态字段
    private static long elapsedMillis;        // 自进入关卡后的游戏时间（毫秒）
    /**
     * Set to 3 only when resetLevel starts a new round. It drops by one each time an explosion
     * finishes; when it reaches 0, update requests a transition and advanceState chooses the
     * failure screen.
     */
    protected static byte lives;              // 剩余生命数
    protected static byte durability;              // 机体耐久度，降到 0 时爆炸
    protected static byte durabilityBar;         // 耐久度对照值（爆炸结束后需与 durability 相等才继续）
    private static int levelStartScore;    // 进入当前关卡时的累计分数（用于本关目标计算）
    protected static int score;            // 累计分数（跨关继承，新局清零）

    // 玩家机体状态字段
    protected static short playerX;        // 飞机X坐标
    protected static short playerY;        // 飞机Y坐标
    protected static byte phase;        // 飞机飞行阶段（0=入场, 1=正常飞行, 2=爆炸）
    /**
     * Counts entry frames. Phase 1 starts when the count reaches 40, and render takes it modulo 3
     * to make the plane blink while it flies in.
     */
    private static byte phaseTicks;   // 阶段帧计数
    protected static byte fireTimer;
    /**
     * Runs from 0 to 5 during phase 2. Values 0..4 select an explodeImage cell, and 5 means the
     * animation is over and update is waiting to take a life.
     */
    private static byte hitFrame;    // 爆炸动画帧

    // 飞行方向控制
    private static byte dirX;    // 水平方向分量: -1=左, 0=不动, +1=右
    private static byte dirY;    // 垂直方向分量: -1=上, 0=不动, +1=下

    // 中键切换的开关
    protected static boolean autoFire;
    // 机体动画帧
    private static byte animFrame;
    // 命中特效位置
    protected static short hitEffectX;
    protected static short hitEffectY;
    // 命中特效帧（hitEffectFrame == hitEffectFrames 时不绘制）
    protected static short hitEffectFrames;
    /**
     * hitEffectFrames is fixed at 9 and hitEffectFrame starts at 9, so no effect shows until the
     * frame is set lower. After that, update raises it by one each frame until it is back at 9.
     */
    protected static short hitEffectFrame;
    // 方向键按住状态
    private static boolean leftHeld;
    /**
     * Remembers which direction keys are held, so that keyReleased can switch to the opposite
     * direction when that key is still down. resetLevel and the respawn in update clear all four
     * flags.
     */
    private static boolean rightHeld;
    private static boolean upHeld;
    private static boolean downHeld;

    static {
        briefingState = 0;
        playState = 1;
        summaryState = 2;
        failState = 3;
        endingState = 4;
        pauseState = 5;
        exitRequested = false;
        labelX = new byte[]{29, 28, 28};
        rowBaseY = new byte[]{70, 98, 126};
        iconX = new byte[]{65, 29, 28};
        iconRowY = new byte[]{25, 80, 108};

        // 时间限制（秒）
        levelTimeLimits = new short[]{30, 35, 40, 45, 50, 55, 60, 65, 70, 75};
        levelScoreTargets = new short[]{215, 280, 345, 410, 475, 540, 605, 670, 735, 800};
        levelBulletTypes = new byte[10];
        // Indexes 3..6 (levels 4 to 7) become 1 and indexes 7..9 (levels 8 to 10) become 2. Levels
        // 1 to 3 keep the 0 left by new byte[10].
        for (byte i = 3; i < 7; i++) {
            levelBulletTypes[i] = 1;
        }
        for (byte i = 7; i < 10; i++) {
            levelBulletTypes[i] = 2;
        }
        // Starting both values at 9 means no hit effect is visible before the first hit.
        hitEffectFrames = 9;
        hitEffectFrame = 9;

    }

    // =======================================================================
    // render() - 绘制当前界面
    // =======================================================================
    protected static void render(final Graphics g) {
        // 资源未加载则跳过
        if (GameAssets.bulletExplode == null) {
            // All drawing is skipped while bulletExplode is null, and this check covers every
            // screen, not only play.
            return;
        }

        // Each branch draws a whole screen for one state. The non-play screens end by restoring a
        // clip that covers the full screen, with the origin offset by centerX/centerY.
        if (state == briefingState) {
            // ===== 选关界面绘制 =====
            // 标题栏
            GameAssets.fillBackground(g, 0);
            // Anchor 20 is Graphics.TOP|LEFT and anchor 24 is TOP|RIGHT, so buttons drawn at
            // viewWidth with 24 line up against the right edge.
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            // 三行标签
            g.setClip(0, iconRowY[0], GameAssets.viewWidth, 13);
            // Each row clips a 13-pixel band and draws levelImage shifted up by 13 pixels per row.
            // Rows 0, 1 and 2 therefore show three successive 13-pixel slices of one strip, next
            // to the level number, the time limit and the score target.
            g.drawImage(GameAssets.levelImage, iconX[0], iconRowY[0], 20);
            g.setClip(0, iconRowY[1], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, iconX[1], iconRowY[1] - 13, 20);
            g.setClip(0, iconRowY[2], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, iconX[2], iconRowY[2] - 26, 20);
            // 关卡编号
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            // Each number first gets the full view clip back, because the last row's clip would
            // cut it. The level is drawn as it is, while both tables are read at level - 1; for
            // example, level 3 shows 40 seconds and a target of 345.
            GameAssets.drawNumber(g, GameAssets.rankNum, level, (short) 120, (short) (iconRowY[0] + 2), (short) 8, (short) 10);
            // 时间数字
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, levelTimeLimits[level - 1], (short) 170, (short) (iconRowY[1] + 2), (short) 8, (short) 10);
            // 分数目标
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, levelScoreTargets[level - 1], (short) 170, (short) (iconRowY[2] + 2), (short) 8, (short) 10);
            // 恢复全屏裁剪
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            // 底部按钮
            if (GameAssets.primarySoftOnLeft) {
                // primarySoftOnLeft decides which bottom corner holds the confirm button, so the
                // button sits above the primary soft key that keyPressed accepts here.
                g.drawImage(GameAssets.confirmButton, 0, 170, 20);
            } else {
                g.drawImage(GameAssets.confirmButton, GameAssets.viewWidth, 170, 24);
            }
        } else if (state == playState) {
            // 背景
            Backdrop.paint(g);
            if (LevelController.phase == 0) {
                // 入场阶段绘制
                if (LevelController.phaseTicks % 3 == 0) {
                    // When phaseTicks is a multiple of 3, the plane is not drawn and neither is
                    // the hit effect, because of the early return; only enemies and bullets are
                    // drawn. This produces the blinking during the entry flight.
                    Enemies.draw(g);
                    Bullets.paint(g);
                    return;
                } else {
                    // 入场闪烁：只在部分帧绘制机体
                    g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
                    g.clipRect(LevelController.playerX, LevelController.playerY, 38, 41);
                    // The plane sheet is a row of 38x41 cells. The code clips to one cell at the
                    // plane's position and shifts the image left by 38 pixels per frame index.
                    // animFrame cycles through -2, -1, 0, 1, so its sign switches between two
                    // frames every two updates.
                    g.drawImage(GameAssets.plane, LevelController.playerX - 38 * ((LevelController.animFrame >= 0) ? 0 : 1), LevelController.playerY, 20);
                }
            } else if (LevelController.phase == 1) {
                // 正常飞机绘制
                g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
                g.clipRect(LevelController.playerX, LevelController.playerY, 38, 41);
                // dirX picks the pair of frames: 0 uses frames 0/1, -1 (left) uses 2/3 and 1
                // (right) uses 4/5. Any other value draws nothing.
                if (LevelController.dirX == 0) {
                    g.drawImage(GameAssets.plane, LevelController.playerX - 38 * ((LevelController.animFrame >= 0) ? 0 : 1), LevelController.playerY, 20);
                } else if (LevelController.dirX == -1) {
                    g.drawImage(GameAssets.plane, LevelController.playerX - 38 * ((LevelController.animFrame >= 0) ? 2 : 3), LevelController.playerY, 20);
                } else if (LevelController.dirX == 1) {
                    g.drawImage(GameAssets.plane, LevelController.playerX - 38 * ((LevelController.animFrame >= 0) ? 4 : 5), LevelController.playerY, 20);
                }
            } else if (LevelController.phase == 2 && LevelController.hitFrame < 5) {
                // 爆炸动画绘制
                g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
                // Explosion cells are 48x64 and are drawn 13 pixels left of and 16 pixels above
                // the plane's corner. Only hitFrame 0..4 is drawn, so at 5 the plane disappears
                // until it respawns.
                g.clipRect(LevelController.playerX - 13, LevelController.playerY - 16, 48, 64);
                g.drawImage(GameAssets.explodeImage, LevelController.playerX - 13 - 48 * LevelController.hitFrame,
                        LevelController.playerY - 16, 20);
            }
            // 命中特效绘制
            if (LevelController.hitEffectFrame != LevelController.hitEffectFrames) {
                g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
                // Hit-effect cells are 19x19 and are chosen by hitEffectFrame 0..8; at 9 the whole
                // block is skipped by the check above.
                g.clipRect(LevelController.hitEffectX, LevelController.hitEffectY, 19, 19);
                g.drawImage(GameAssets.bulletExplode, LevelController.hitEffectX - LevelController.hitEffectFrame * 19,
                        LevelController.hitEffectY, 20);
            }
            // The full-screen clip is restored before enemies and bullets are drawn, so they are
            // not cut down to the last sprite cell.
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            Enemies.draw(g);
            Bullets.paint(g);
            return;
        } else if (state == summaryState) {
            // ===== 关卡完成总结绘制 =====
            // 背景
            GameAssets.fillBackground(g, 0);
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            // 标题
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            // The title band is 16 pixels high at y 25, so drawing menuChar at y -87 shows its
            // rows 112..127. The failure, ending and pause screens use -103, -119 and -135, which
            // are the next three 16-pixel bands.
            g.drawImage(GameAssets.menuChar, 16, -87, 20);
            // 三行数据图标
            g.setClip(0, rowBaseY[0], GameAssets.viewWidth, 13);
            // Uses label slices 2, 3 and 4 (offsets 26, 39 and 52 above each row's top) rather
            // than the briefing's slices 0 to 2.
            g.drawImage(GameAssets.levelImage, labelX[0], rowBaseY[0] - 26, 20);
            g.setClip(0, rowBaseY[1], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, labelX[1], rowBaseY[1] - 39, 20);
            g.setClip(0, rowBaseY[2], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, labelX[2], rowBaseY[2] - 52, 20);
            // 数字
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            // Shows the target, the score earned in this level and the running total. For example,
            // on level 2 with levelStartScore 300 and score 590, it shows 280, 290 and 590.
            GameAssets.drawNumber(g, GameAssets.rankNum, levelScoreTargets[level - 1], (short) 170, (short) (rowBaseY[0] + 2), (short) 8, (short) 10);
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, score - levelStartScore, (short) 170, (short) (rowBaseY[1] + 2), (short) 8, (short) 10);
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, score, (short) 170, (short) (rowBaseY[2] + 2), (short) 8, (short) 10);
            // 恢复全屏裁剪
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            // 按钮：继续键总是绘制，退出键在最后一关不绘制
            if (GameAssets.primarySoftOnLeft) {
                g.drawImage(GameAssets.continueButton, 0, 170, 20);
                // The exit button is left out on level 10, which matches keyPressed ignoring the
                // exit key on that level.
                if (level != 10) {
                    g.drawImage(GameAssets.exitButton, GameAssets.viewWidth, 170, 24);
                }
            } else {
                if (level != 10) {
                    g.drawImage(GameAssets.exitButton, 0, 170, 20);
                }
                g.drawImage(GameAssets.continueButton, GameAssets.viewWidth, 170, 24);
            }
        } else if (state == endingState) {
            // ===== 通关画面 =====
            GameAssets.fillBackground(g, 0);
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            // 标题
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, -119, 20);
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            // endChar is drawn at y 80 after the clip has been widened to the full screen.
            g.drawImage(GameAssets.endChar, 0, 80, 20);
            // 退出按钮
            if (GameAssets.primarySoftOnLeft) {
                // Only the exit button is drawn, and it goes in the secondary soft key's corner
                // because keyPressed listens for that key here.
                g.drawImage(GameAssets.exitButton, GameAssets.viewWidth, 170, 24);
            } else {
                g.drawImage(GameAssets.exitButton, 0, 170, 20);
            }
        } else if (state == failState) {
            // ===== 失败总结绘制 =====
            GameAssets.fillBackground(g, 0);
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            // Uses the same layout as the success summary but a different title band.
            // Keyboard-wise it offers no continue button, only exit.
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, -103, 20);
            // 三行数据图标
            g.setClip(0, rowBaseY[0], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, labelX[0], rowBaseY[0] - 26, 20);
            g.setClip(0, rowBaseY[1], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, labelX[1], rowBaseY[1] - 39, 20);
            g.setClip(0, rowBaseY[2], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, labelX[2], rowBaseY[2] - 52, 20);
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, levelScoreTargets[level - 1], (short) 170, (short) (rowBaseY[0] + 2), (short) 8, (short) 10);
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, score - levelStartScore, (short) 170, (short) (rowBaseY[1] + 2), (short) 8, (short) 10);
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, score, (short) 170, (short) (rowBaseY[2] + 2), (short) 8, (short) 10);
            // 恢复全屏裁剪
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            // 退出按钮
            if (GameAssets.primarySoftOnLeft) {
                // The failure screen responds only to the secondary soft key, so only that key's
                // button is drawn.
                g.drawImage(GameAssets.exitButton, GameAssets.viewWidth, 170, 24);
            } else {
                g.drawImage(GameAssets.exitButton, 0, 170, 20);
            }
        } else if (state == pauseState) {
            // ===== 暂停界面绘制 =====
            GameAssets.fillBackground(g, 0);
            g.drawImage(GameAssets.menuBack, 0, 0, 20);
            g.setClip(0, 25, GameAssets.viewWidth, 16);
            g.drawImage(GameAssets.menuChar, 16, -135, 20);
            // 两行数据图标
            g.setClip(0, iconRowY[1], GameAssets.viewWidth, 13);
            // Only the time-limit and score-target rows (slices 1 and 2) are shown here; the level
            // row is left out.
            g.drawImage(GameAssets.levelImage, iconX[1], iconRowY[1] - 13, 20);
            g.setClip(0, iconRowY[2], GameAssets.viewWidth, 13);
            g.drawImage(GameAssets.levelImage, iconX[2], iconRowY[2] - 26, 20);
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, levelTimeLimits[level - 1], (short) 170, (short) (iconRowY[1] + 2), (short) 8, (short) 10);
            g.setClip(0, 0, GameAssets.viewWidth, GameAssets.viewHeight);
            GameAssets.drawNumber(g, GameAssets.rankNum, levelScoreTargets[level - 1], (short) 170, (short) (iconRowY[2] + 2), (short) 8, (short) 10);
            // 恢复全屏裁剪
            g.setClip(-GameAssets.centerX, -GameAssets.centerY, GameAssets.screenWidth, GameAssets.screenHeight);
            // 返回键与退出键
            if (GameAssets.primarySoftOnLeft) {
                // backButton sits on the primary soft key's side, because in keyPressed that key
                // resumes play and the secondary key exits.
                g.drawImage(GameAssets.backButton, 0, 170, 20);
                g.drawImage(GameAssets.exitButton, GameAssets.viewWidth, 170, 24);
            } else {
                g.drawImage(GameAssets.exitButton, 0, 170, 20);
                g.drawImage(GameAssets.backButton, GameAssets.viewWidth, 170, 24);
            }
        }

    }

    // =======================================================================
    // update() - 每帧更新
    // =======================================================================
    protected static void update() {
        if (state == briefingState) {
            // ===== 选关界面：等待按键（由 keyPressed 处理） =====
            GameAssets.waitFrameTime((short) 50);
            return;
        }

        if (state == playState) {
            // 飞机位置更新 / 入场动画 / 动画帧推进 / 爆炸动画
            if (GameView.transitionPhase != 2 && GameView.transitionPhase != 4) {
                // While transitionPhase is 2 or 4, the world is frozen: nothing moves or animates,
                // there are no death checks, and enemies and bullets are not stepped. The timer
                // below still runs during this time.
                Backdrop.update();
                if (LevelController.phase == 0) {
                    // ===== 入场阶段 =====
                    if (++LevelController.phaseTicks == 40) {
                        LevelController.phase = 1;
                    }
                    // Because the counter is pre-incremented, phase 1 starts on the 40th entry
                    // frame. The plane still moves on that frame, so in total it climbs 40 x 2 =
                    // 80 pixels above viewHeight.
                    --LevelController.playerY;
                    --LevelController.playerY; // 每帧上移 2 像素
                    // The player can steer sideways during entry, but the position is not clamped
                    // until phase 1.
                    LevelController.playerX += LevelController.dirX * 3;
                } else if (LevelController.phase == 1) {
                    // ===== 正常飞行阶段 =====
                    LevelController.playerX += LevelController.dirX * 3;
                    // The clamp keeps the whole 38-pixel sprite on screen by holding playerX
                    // within 0..viewWidth-38.
                    if (LevelController.playerX < 0) {
                        LevelController.playerX = 0;
                    } else if (LevelController.playerX + 38 > GameAssets.viewWidth) {
                        LevelController.playerX = (short) (GameAssets.viewWidth - 38);
                    }
                    // Vertical speed is 2 pixels per frame (dirY shifted left by one), and the
                    // result is clamped to 13..175.
                    LevelController.playerY += LevelController.dirY << 1;
                    if (LevelController.playerY < 13) {
                        LevelController.playerY = 13;
                    } else if (LevelController.playerY > 175) {
                        LevelController.playerY = 175;
                    }
                }
                // 动画帧推进
                if (LevelController.animFrame == 1) {
                    // Gives a four-step cycle of -2, -1, 0, 1, which render reduces to two frames
                    // by taking the sign.
                    LevelController.animFrame = -2; // 循环回 -2
                } else {
                    ++LevelController.animFrame;
                }
                // 死亡爆炸阶段机
                if (LevelController.durability <= 0 && LevelController.phase == 1) {
                    // 耐久度耗尽且正常飞行时，触发爆炸
                    if (GameAssets.vibrationOn) {
                        // Asks the display to vibrate for 500 ms, but only when the vibration
                        // option is on.
                        Midlet.display.vibrate(500);
                    }
                    // Setting both directions to zero keeps the explosion in place. The held flags
                    // stay as they are until the respawn.
                    LevelController.dirY = (LevelController.dirX = 0);
                    LevelController.phase = 2;
                    LevelController.hitFrame = 0;
                } else if (LevelController.phase == 2) {
                    // Advances the explosion one cell per update. Once it reaches 5, the code also
                    // waits for durabilityBar to equal durability before it takes a life.
                    if (LevelController.hitFrame < 5) {
                        ++LevelController.hitFrame;
                    } else if (LevelController.hitFrame == 5 && LevelController.durabilityBar == LevelController.durability) {
                        // 爆炸动画结束，扣除生命
                        if (--LevelController.lives == 0) {
                            // With no lives left, the plane stays exploded and a transition is
                            // requested; advanceState then finds lives == 0 and chooses failure.
                            GameView.transitionPhase = 2;
                        } else {
                            // 复活：从底部重新入场
                            LevelController.durability = (LevelController.durabilityBar = 100);
                            LevelController.dirY = (LevelController.dirX = 0);
                            LevelController.leftHeld = false;
                            LevelController.upHeld = (LevelController.rightHeld = (LevelController.downHeld = false));
                            LevelController.autoFire = true;
                            LevelController.playerX = (short) (GameAssets.halfWidth - 19);
                            LevelController.playerY = GameAssets.viewHeight;
                            LevelController.phase = 0;
                            LevelController.phaseTicks = 0;
                        }
                    }
                }
                // 命中特效帧推进
                if (LevelController.hitEffectFrame < LevelController.hitEffectFrames - 1) {
                    // Frames 0..7 move up by one each update. From 8, or from any higher value,
                    // the frame is set to 9, which hides the effect.
                    ++LevelController.hitEffectFrame;
                } else {
                    LevelController.hitEffectFrame = LevelController.hitEffectFrames;
                }
                // Enemies and bullets are stepped after the player has moved and after the death
                // check in the same frame.
                Enemies.update();
                Bullets.update();
            }
            // 时间耗尽检测：在累加前判断
            if (GameView.transitionPhase == 3 && LevelController.elapsedMillis >= LevelController.levelTimeLimits[LevelController.level - 1] * 1000) {
                // The limit is in seconds, so level 1 gives 30 x 1000 = 30000 ms, which is 750
                // updates of 40 ms. The check only applies while transitionPhase is 3 and changes
                // it to 2.
                GameView.transitionPhase = 2;
            }
            // 累加时间（毫秒）
            LevelController.elapsedMillis += 40L;
            GameAssets.waitFrameTime((short) 40);
            return;
        }
        if (state == summaryState) {
            GameAssets.waitFrameTime((short) 50);
            return;
        }
        if (state == endingState) {
            GameAssets.waitFrameTime((short) 100);
            return;
        }
        if (state == failState) {
            GameAssets.waitFrameTime((short) 50);
            return;
        }
        if (state == pauseState) {
            GameAssets.waitFrameTime((short) 50);
            return;
        }
    }

    // =======================================================================
    // advanceState() - 状态机推进
    // =======================================================================
    protected static void advanceState() {
        if (state == briefingState) {
            // ===== 选关 → 玩法 =====
            // 播放关卡对应 BGM
            if (level > 0 && level < 4) {
                // Music depends on the level: levels 1 to 3 use track 1, levels 4 to 7 use track
                // 2, and any other level, including 8 to 10, uses track 3.
                GameAssets.playMusic((byte) 1);
            } else if (level >= 4 && level < 8) {
                GameAssets.playMusic((byte) 2);
            } else {
                GameAssets.playMusic((byte) 3);
            }
            // Passing false keeps the score and lives from the previous level; levelStartScore is
            // only moved up to the current total.
            resetLevel(false);
            state = playState;
        } else if (state == playState) {
            // ===== 玩法 → 成功/失败总结 =====
            if (lives == 0) {
                // Running out of lives always leads to failure, even if the target was met.
                // Otherwise the score earned in this level decides; for example, level 1 needs at
                // least 215 points earned since levelStartScore.
                GameAssets.playMusic((byte) 5);
                state = failState;
            } else if (score - levelStartScore >= levelScoreTargets[level - 1]) {
                GameAssets.playMusic((byte) 4);
                state = summaryState;
            } else {
                GameAssets.playMusic((byte) 5);
                state = failState;
            }
        } else if (state == summaryState) {
            // ===== 总结 → 下一关/返回排行榜 =====
            if (!exitRequested) {
                // Through keyPressed, the summary only requests a transition with exitRequested
                // false on levels 1 to 9, because level 10's continue key goes straight to
                // endingState.
                level++;
                state = briefingState;
            } else {
                // === 退出：释放游戏资源→返回菜单 ===
                GameAssets.playMusic((byte) 0);
                // The summary, failure, ending and pause screens share this exit sequence, so a
                // change to one must be copied into all four. Only the summary calls recordScore
                // with true.
                GameView.state = 1;
                // 记录分数并取得排名
                byte rank = GameAssets.recordScore(true);
                // recordScore returns -1 or a rank. With -1, the game returns to the menu
                // (GameScreen state -4). Otherwise cursorTarget is set to rank + 1 and the ranking
                // list is reset to its start (state 3). In both branches, unloadPlay runs before
                // the next screen's images are loaded.
                if (rank == -1) {
                    GameAssets.unloadPlay();
                    GameAssets.loadMenuBoxes();
                    GameScreen.state = -4;
                } else {
                    GameScreen.cursorTarget = (byte) (rank + 1);
                    GameAssets.unloadPlay(); // 释放游戏资源
                    GameAssets.loadRank();   // 加载排行榜
                    // 返回菜单并显示排行榜
                    GameScreen.phase = 0;
                    GameScreen.phaseTick = 0;
                    GameScreen.listStart = 1;
                    GameScreen.listOffset = 0;
                    GameScreen.cursorBlink = 0;
                    GameScreen.state = 3;
                }
            }
        } else if (state == failState) {
            // ===== 失败 → 返回菜单 =====
            GameAssets.playMusic((byte) 0);
            GameView.state = 1;
            // Unlike the summary exit, this one passes false to recordScore.
            byte rank = GameAssets.recordScore(false);
            if (rank == -1) {
                GameAssets.unloadPlay();
                GameAssets.loadMenuBoxes();
                GameScreen.state = -4;
            } else {
                GameScreen.cursorTarget = (byte) (rank + 1);
                GameAssets.unloadPlay();
                GameAssets.loadRank();
                // 返回菜单并显示排行榜
                GameScreen.phase = 0;
                GameScreen.phaseTick = 0;
                GameScreen.listStart = 1;
                GameScreen.listOffset = 0;
                GameScreen.cursorBlink = 0;
                GameScreen.state = 3;
            }
        } else if (state == endingState) {
            // ===== 通关画面 → 返回菜单 =====
            GameAssets.playMusic((byte) 0);
            GameView.state = 1;
            // The ending screen is reached only from level 10's summary, and it exits through the
            // same score recording and menu return.
            byte rank = GameAssets.recordScore(false);
            if (rank == -1) {
                GameAssets.unloadPlay();
                GameAssets.loadMenuBoxes();
                GameScreen.state = -4;
            } else {
                GameScreen.cursorTarget = (byte) (rank + 1);
                GameAssets.unloadPlay();
                GameAssets.loadRank();
                // 返回菜单并显示排行榜
                GameScreen.phase = 0;
                GameScreen.phaseTick = 0;
                GameScreen.listStart = 1;
                GameScreen.listOffset = 0;
                GameScreen.cursorBlink = 0;
                GameScreen.state = 3;
            }
        } else if (state == pauseState) {
            // ===== 暂停 → 退出到菜单 =====
            GameAssets.playMusic((byte) 0);
            GameView.state = 1;
            // Leaving from pause also calls recordScore, so a level that was not finished still
            // goes through the same ranking path.
            byte rank = GameAssets.recordScore(false);
            if (rank == -1) {
                GameAssets.unloadPlay();
                GameAssets.loadMenuBoxes();
                GameScreen.state = -4;
            } else {
                GameScreen.cursorTarget = (byte) (rank + 1);
                GameAssets.unloadPlay();
                GameAssets.loadRank();
                // 返回菜单并显示排行榜
                GameScreen.phase = 0;
                GameScreen.phaseTick = 0;
                GameScreen.listStart = 1;
                GameScreen.listOffset = 0;
                GameScreen.cursorBlink = 0;
                GameScreen.state = 3;
            }
        }
    }

    // =======================================================================
    // keyPressed() - 按键处理
    // =======================================================================
    protected static void keyPressed(final int key) {
        if (state == briefingState) {
            // ===== 选关界面 =====
            if (key == GameAssets.keyPrimarySoft || key == GameAssets.keyFire || key == Canvas.KEY_NUM5) {
                // Fire, 5 or the primary soft key starts the level by requesting a transition;
                // advanceState then resets the level and switches to play.
                GameView.transitionPhase = 2;
            } else {
                return;
            }
        } else if (state == playState) {
            // ===== 玩法界面 =====
            // 方向键操作 —— 记录按住状态
            if (key == GameAssets.keyLeft || key == Canvas.KEY_NUM4) {
                // 左键按下：仅入场和正常飞行阶段可移动
                if (LevelController.phase == 1 || LevelController.phase == 0) {
                    // Horizontal keys also work during the entry flight. During the explosion they
                    // are ignored and are not recorded as held.
                    LevelController.leftHeld = true;
                    LevelController.dirX = -1;
                } else {
                    return;
                }
            } else if (key == GameAssets.keyRight || key == Canvas.KEY_NUM6) {
                // 右键按下
                if (LevelController.phase == 1 || LevelController.phase == 0) {
                    LevelController.rightHeld = true;
                    LevelController.dirX = 1;
                } else {
                    return;
                }
            } else if (key == GameAssets.keyUp || key == Canvas.KEY_NUM2) {
                // 上键按下
                if (LevelController.phase == 1) {
                    // Vertical keys only work in phase 1, so the plane cannot be pushed up or down
                    // during its entry flight.
                    LevelController.upHeld = true;
                    LevelController.dirY = -1;
                } else {
                    return;
                }
            } else if (key == GameAssets.keyDown || key == Canvas.KEY_NUM8) {
                // 下键按下
                if (LevelController.phase == 1) {
                    LevelController.downHeld = true;
                    LevelController.dirY = 1;
                } else {
                    return;
                }
            } else if (key == GameAssets.keyFire || key == Canvas.KEY_NUM5) {
                // 中键：切换开关
                LevelController.autoFire = !LevelController.autoFire;
            } else if (key == GameAssets.keyPrimarySoft || key == GameAssets.keySecondarySoft) {
                // 软键：暂停
                LevelController.state = LevelController.pauseState;
            } else {
                // This line is reached only by keys that none of the branches above match. In
                // those branches, fire toggles autoFire and either soft key pauses at once without
                // a transition, leaving held flags and dirX/dirY unchanged.
                return;
            }
        } else if (state == summaryState) {
            // ===== 成功总结界面 =====
            // 继续键=下一关/通关画面，退出键=返回菜单
            if (key == GameAssets.keyPrimarySoft || key == GameAssets.keyFire || key == Canvas.KEY_NUM5) {
                // On levels 1 to 9, continue clears exitRequested and requests the transition to
                // the next briefing. On level 10 it switches to the ending screen straight away.
                if (level < 10) {
                    exitRequested = false;
                    GameView.transitionPhase = 2;
                } else {
                    // 最后一关 → 通关画面
                    state = endingState;
                    return;
                }
            } else if (key == GameAssets.keySecondarySoft || key == GameAssets.keyFire || key == Canvas.KEY_NUM5) {
                // Fire and 5 are already handled by the branch above, so only the secondary soft
                // key reaches this point.
                if (level == 10) return; // 最后一关无退出键
                exitRequested = true;
                GameView.transitionPhase = 2;
            } else {
                return;
            }
        } else if (state == endingState) {
            // ===== 通关画面 =====
            if (key == GameAssets.keySecondarySoft || key == GameAssets.keyFire || key == Canvas.KEY_NUM5) {
                // The ending screen accepts the secondary soft key, fire or 5; each one requests
                // the transition that leads to the menu.
                GameView.transitionPhase = 2;
            } else {
                return;
            }
        } else if (state == failState) {
            // ===== 失败界面 =====
            if (key == GameAssets.keySecondarySoft) {
                // The failure screen can only be left with the secondary soft key.
                GameView.transitionPhase = 2;
            } else {
                return;
            }
        } else if (state == pauseState) {
            // ===== 暂停界面 =====
            if (key == GameAssets.keyPrimarySoft || key == GameAssets.keyFire || key == Canvas.KEY_NUM5) {
                // Resuming goes straight back to play. The timer did not advance while paused,
                // because update only counts time in playState.
                state = LevelController.playState;
            } else if (key == GameAssets.keySecondarySoft) {
                // Exiting from pause requests a transition, after which advanceState records the
                // score and returns to the menu.
                GameView.transitionPhase = 2;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    // =======================================================================
    // resetLevel() - 初始化关卡/重置状态
    // =======================================================================
    protected static void resetLevel(final boolean isNewRound) {
        LevelController.levelStartScore = LevelController.score; // 记录关卡起始分数（用于目标计算）
        LevelController.durability = (LevelController.durabilityBar = 100); // 耐久度初始化
        LevelController.dirY = (LevelController.dirX = 0);
        LevelController.leftHeld = false;
        LevelController.upHeld = (LevelController.rightHeld = (LevelController.downHeld = false));
        LevelController.autoFire = true;
        // The plane starts centred horizontally (halfWidth minus half of the 38-pixel sprite) just
        // below the view, and the entry flight then brings it up 80 pixels.
        LevelController.playerX = (short) (GameAssets.halfWidth - 19);
        LevelController.playerY = GameAssets.viewHeight;
        LevelController.phase = 0;
        LevelController.phaseTicks = 0;
        LevelController.elapsedMillis = 0L; // 重置游戏时间计数器
        // Clears the first 100 slots of the bullet and enemy pools, so both arrays must hold at
        // least that many entries.
        for (byte i = 0; i < 100; ++i) {
            Bullets.bulletActive[i] = false;
        }
        for (byte i = 0; i < 100; ++i) {
            Enemies.active[i] = false;
        }
        // Order matters here: levelStartScore was copied from score at the top of the method, so a
        // new round has to zero both values afterwards, or the level target would be measured from
        // the old total.
        if (isNewRound) {
            // 新局：重置分数和生命
            LevelController.levelStartScore = (LevelController.score = 0);
            LevelController.lives = 3;
        }
    }

    // =======================================================================
    // keyReleased() - 按键释放处理
    // 方向键松开时，若反方向仍按住则切换到反方向，否则停止
    // =======================================================================
    protected static void keyReleased(final int key) {
        // Only the play state reacts to key releases; on any other screen a release changes
        // nothing, including the held flags.
        if (state == playState) {
            if (key == GameAssets.keyLeft || key == Canvas.KEY_NUM4) {
                // 左键松开
                if (LevelController.phase == 1 || LevelController.phase == 0) {
                    // The direction is reset only if it is the current one. For example, hold
                    // left, then press right (dirX becomes 1), then release right: dirX goes back
                    // to -1 because leftHeld is still true.
                    if (LevelController.dirX == -1) {
                        if (!LevelController.rightHeld) {
                            LevelController.dirX = 0; // 右键也松了 → 停止
                        } else {
                            LevelController.dirX = 1; // 右键还按着 → 切到右
                        }
                    }
                    // The flag is cleared only in phases 0 and 1. A release during the explosion
                    // leaves it set until the respawn clears every flag.
                    LevelController.leftHeld = false;
                }
            } else if (key == GameAssets.keyRight || key == Canvas.KEY_NUM6) {
                // 右键松开
                if (LevelController.phase == 1 || LevelController.phase == 0) {
                    if (LevelController.dirX == 1) {
                        if (!LevelController.leftHeld) {
                            LevelController.dirX = 0;
                        } else {
                            LevelController.dirX = -1;
                        }
                    }
                    LevelController.rightHeld = false;
                }
            } else if (key == GameAssets.keyUp || key == Canvas.KEY_NUM2) {
                // 上键松开
                if (LevelController.phase == 1) {
                    // The vertical keys follow the same fall-back rule as the horizontal ones, but
                    // only in phase 1, matching keyPressed.
                    if (LevelController.dirY == -1) {
                        if (!LevelController.downHeld) {
                            LevelController.dirY = 0;
                        } else {
                            LevelController.dirY = 1;
                        }
                    }
                    LevelController.upHeld = false;
                }
            } else if (key == GameAssets.keyDown || key == Canvas.KEY_NUM8) {
                // 下键松开
                if (LevelController.phase == 1) {
                    if (LevelController.dirY == 1) {
                        if (!LevelController.upHeld) {
                            LevelController.dirY = 0;
                        } else {
                            LevelController.dirY = -1;
                        }
                    }
                    LevelController.downHeld = false;
                }
            }
        }
    }

    // =======================================================================
    // 碰撞检测工具
    // =======================================================================
    /**
     * 矩形碰撞检测
     */
    protected static boolean rectsOverlap(final short ax1, final short ay1, final short ax2, final short ay2, final short bx1,
                                          final short by1, final short bx2, final short by2) {
        // Edges are inclusive, so boxes that only touch count as overlapping; for example,
        // (0,0)-(10,10) and (10,5)-(20,15) overlap because 10 <= 10. Each box is given as its
        // minimum corner then its maximum corner, with x1 <= x2 and y1 <= y2.
        return bx1 <= ax2 && bx2 >= ax1 && by1 <= ay2 && by2 >= ay1;
    }

    /**
     * 获取游戏时间（秒）
     */
    protected static short elapsedSeconds() {
        // Whole seconds, rounded down, of the fixed 40 ms steps counted in update; for example,
        // 1999 ms gives 1.
        return (short) (LevelController.elapsedMillis / 1000L);
    }
}
