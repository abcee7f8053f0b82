/*
 * Main full-screen canvas, driven by a background thread that loops while running: each pass calls
 * repaint() and then the update for the current state. State 1 hands work to GameScreen, state 2
 * to LevelController, and -1 shows a frame statistics page. Painting goes into an off-screen image
 * whose Graphics is translated by (centerX, centerY), then copied to the screen with one
 * drawImage. The loop also drives a curtain transition: once transitionPhase is 2, the upper
 * curtain slides down, holds, lets GameScreen or LevelController switch content, then slides back
 * up. Keys are blocked while this runs, and hideNotify and showNotify pause and resume the loop
 * and music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas
  implements Runnable{

    /**
     * Set by hideNotify; while true, the loop only sleeps 100 ms per pass.
     */
    private static boolean paused;
    private static Midlet midlet;
    /**
     * 当前界面：1——菜单，2——关卡，-1——统计
     */
    protected static byte state;
    /**
     * The state to return to when leaving the statistics page.
     */
    private static byte previousState;
    protected static long lastFrameTime;
    private static boolean running;
    private Graphics backBuffer;
    private Image backImage;
    /**
     * 上帘的切帘阶段：<br>
     * 1——从0滑回-203,<br>
     * 2——滑到0,<br>
     * 3——切帘完成，<br>
     * 4——到位后等5帧即切换至下一state。
     */
    protected static byte transitionPhase;
    /**
     * 1——从220滑到200,<br>
     * 3——滑入完成。
     */
    protected static byte lowerCurtainPhase;
    /**
     * 阶段4中等待的帧数，归零后切换屏幕。
     */
    private static byte phaseCounter;
    /**
     * 上帘的Y坐标
     */
    private static short topBannerY=-223;
    /**
     * 下帘的Y坐标
     */
    private static short bottomBannerY=220;
    /**
     * Frames counted since startTime, counted only while off the statistics page. 0 means counting
     * restarts on the next frame, and a negative value is reset to 0.
     */
    private static long statCount;
    private static long startTime;
    /**
     * playTime is measured when the statistics page opens, and pauseStart records when it opened
     * so the time spent viewing it can be excluded.
     */
    private static long playTime;
    private static long pauseStart;

    /**
     * 构造游戏主canvas的过程如下：
     * <ol><li>
     * 设置canvas为全屏
     * <li>
     * 设state为1
     * <li>
     * 加载splash图片<li>
     * 加载游戏存档信息<li>
     * 将后端缓冲区的坐标系平移(centerX, centerY)<li>
     * 启动主循环线程<li>
     * </ol>
     * @param in Midlet实例指针
     */
    protected GameView(Midlet in) {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        //设为全屏
        setFullScreenMode(true);
        midlet=in;
        state=1;
        //加载开机画面
        GameAssets.loadSplash();
        //加载将要游玩的存档变量
        GameAssets.loadSaveData();
        backImage=Image.createImage(GameAssets.screenWidth,GameAssets.screenHeight);
        //获得其缓冲区
        backBuffer=backImage.getGraphics();
        //把坐标系移到camera
        backBuffer.translate(GameAssets.centerX, GameAssets.centerY);
        running=true;
        // Started last, because run calls repaint and paint draws into backBuffer, which must
        // already exist.
        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        if(state==1) {
            GameScreen.paint(backBuffer);
        }else if(state==2) {
            LevelController.render(backBuffer);
        }else if(state==-1) {

            // Nothing is drawn until at least one frame has been counted. Example: playTime 30000
            // ms over 600 frames shows 30 s, 50 ms per frame and 20 frames per second.
            if(statCount>0) {
                Runtime rt=Runtime.getRuntime();
                String memory=String.valueOf(rt.freeMemory());
                GameAssets.fillBackground(
                  backBuffer,
                  0
                );
                backBuffer.setColor(0xFFFFFF);
                backBuffer.drawString(
                  "持续时间（秒）："+playTime/1000,
                  0,
                  0,
                  Graphics.TOP|Graphics.LEFT
                );
                backBuffer.drawString(
                  "统计次数："+statCount,
                  0,
                  20,
                  Graphics.TOP|Graphics.LEFT
                );
                backBuffer.drawString(
                  "平均时间（毫秒）："+playTime/statCount,
                  0,
                  40,
                  Graphics.TOP|Graphics.LEFT
                );
                backBuffer.drawString(
                  "平均帧数："+(statCount*1000L)/playTime,
                  0,
                  60,
                  Graphics.TOP|Graphics.LEFT
                );
                backBuffer.drawString(
                  "可用内存："+memory,
                  0,
                  80,
                  Graphics.TOP|Graphics.LEFT
                );
                // Labels follow the soft-key side: 返回 sits over keyPrimarySoft, which resumes, and
                // 清零 sits over keySecondarySoft, which clears the counts.
                if(GameAssets.primarySoftOnLeft) {
                    backBuffer.drawString(
                      "返回",
                      0,
                      GameAssets.viewHeight,
                      Graphics.LEFT|Graphics.BOTTOM
                    );
                    backBuffer.drawString(
                      "清零",
                      GameAssets.viewWidth,
                      GameAssets.viewHeight,
                      Graphics.RIGHT|Graphics.BOTTOM
                    );
                }else {
                    backBuffer.drawString(
                      "清零",
                      0,
                      GameAssets.viewHeight,
                      Graphics.LEFT|Graphics.BOTTOM
                    );
                    backBuffer.drawString(
                      "返回",
                      GameAssets.viewWidth,
                      GameAssets.viewHeight,
                      Graphics.RIGHT|Graphics.BOTTOM
                    );
                }
            }
        }
        if(state!=-1){
            //如果不是在统计界面
            if(GameAssets.lowerCurtain!=null){
                //把裁剪区限定为可视范围
                backBuffer.setClip(0,0,GameAssets.viewWidth,GameAssets.viewHeight);
                //如果现在正在执行切帘
                if(transitionPhase!=0){
                    backBuffer.drawImage(
                      GameAssets.upperCurtain,
                      0,
                      topBannerY,
                      Graphics.TOP|Graphics.LEFT
                    );
                }
                // The lower curtain is drawn independently of the upper one, as soon as
                // lowerCurtainPhase leaves 0.
                if(lowerCurtainPhase!=0){
                    backBuffer.drawImage(
                      GameAssets.lowerCurtain,
                      0,
                      bottomBannerY,
                      Graphics.TOP|Graphics.LEFT
                    );
                }
                backBuffer.setClip(
                  -GameAssets.centerX,
                  -GameAssets.centerY,
                  GameAssets.screenWidth,
                  GameAssets.screenHeight
                );
            }
        }
        // The HUD is drawn over the curtains, and only during play once the upper curtain has
        // fully withdrawn (phase 3).
        if(state==2&&
          LevelController.state==LevelController.playState&&
          transitionPhase==3){
            Backdrop.paintHud(backBuffer);
        }
        g.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT);
    }

    public final void run() {

        while(running){
            if(paused){
                try{
                    Thread.sleep(100);
                }catch(Exception e){

                }
                continue;//跳过以下语句
            }

            lastFrameTime=System.currentTimeMillis();
            if(state!=-1){
                // When statCount is 0, a new measurement starts: the start time is taken and the
                // count becomes 1; later frames just increment it.
                if(statCount>0) {
                    ++statCount;
                }else if(statCount<0) {
                    statCount=0;
                }else if(statCount==0) {
                    startTime=System.currentTimeMillis();
                    ++statCount;
                }
            }

            /*  绘制周期  */
            repaint();
            /*  绘制周期  */

            if(state==1) {
                GameScreen.update();
            }else if(state==2) {
                LevelController.update();
            }else if(state==-1) {
                // The statistics page runs no game logic and waits 100 ms per pass.
                GameAssets.waitFrameTime((short)100);
            }
            // Curtain motion is frozen while the statistics page is shown.
            if(state!=-1){
                // The upper curtain slides down 10 px per frame. From -203 it reaches 7 after 21
                // frames, is clamped to 0, and then holds for phaseCounter frames.
                if(transitionPhase==2){
                    topBannerY+=10;
                    //如果上帘头超出坐标原点过多
                    if(topBannerY>=0){
                        //上帘头就和原点重合
                        topBannerY=0;
                        //切换为等待状态
                        transitionPhase=4;
                        phaseCounter=5;
                    }
                }else if(transitionPhase==4){
                    // With phaseCounter at 5, five frames count down and the sixth performs the
                    // switch, while the curtain is still at 0.
                    if(phaseCounter==0){
                        //如果当前切帘结束时，游戏是处于主菜单
                        if(state==1){
                            GameScreen.enterMenu();
                        }else
                        if(state ==2){
                            LevelController.advanceState();
                        }
                        //切换后，上帘收回
                        transitionPhase=1;
                    }else{
                        --phaseCounter;
                    }
                }else if(transitionPhase==1){
                    // Sliding back up, the curtain goes from 0 to -210 in 21 frames and is clamped
                    // to -203 in phase 3, from where keys are accepted again and the HUD is drawn.
                    topBannerY-=10;
                    if(topBannerY<=-203){
                        topBannerY=-203;
                        transitionPhase=3;
                    }
                }
                // The lower curtain rises 1 px per frame, from 220 to 200 in 20 frames, then stays
                // put in phase 3.
                if(lowerCurtainPhase==1){
                    --bottomBannerY;
                    if(bottomBannerY<=200){
                        bottomBannerY=200;
                        lowerCurtainPhase=3;
                    }
                }
            }
        }

        // Reached after stop() clears running; the loop finishes its current pass first.
        midlet.destroyApp(false);
    }
    protected static void stop() {
        running=false;
    }
    protected final void keyPressed(final int c) {
        // * opens the statistics page only from a game screen and only once counting has started;
        // the key is always consumed and never forwarded.
        if(c==Canvas.KEY_STAR){
            if(state!=-1){
                if(statCount>0){
                    pauseStart=System.currentTimeMillis();
                    playTime=pauseStart-startTime;
                    previousState=state;
                    state=-1;
                }
            }
            return;
        }
        // Phases 1, 2 and 4 mean the curtain is moving or holding, so other keys are dropped; this
        // check does not apply on the statistics page.
        if(state!=-1&&
          transitionPhase!=3&&
          transitionPhase!=0){
            //切帘进行中时不响应按键
            return;
        }
        if(state==1){
            GameScreen.keyPressed(c);
        }else if(state==2){
            LevelController.keyPressed(c);
        }else if(state==-1){
            if(GameAssets.keyPrimarySoft==c){
                // Shifts startTime forward by the time spent on the page, so that time is left out
                // of the next playTime.
                startTime+=System.currentTimeMillis()-pauseStart;
                state=previousState;
            }else if(GameAssets.keySecondarySoft==c){
                // Clearing makes the next frame restart the count with a fresh startTime.
                statCount=0;
                state=previousState;
            }
        }
    }
    protected final void keyReleased(final int c) {
        if(state==2)
        {LevelController.keyReleased(c);}
    }
    protected final void showNotify() {
        if(paused) {
            // On return from being hidden, a level in play is put into its pause state rather than
            // resumed directly, and the current music restarts.
            if(state==2&&
              LevelController.state==LevelController.playState) {
                LevelController.state=LevelController.pauseState;
            }
            GameAssets.playMusic(GameAssets.currentMusic);
            paused=false;
        }
        // The statistics page is closed on return.
        if(state==-1) {
            state=previousState;
        }
        // Counting restarts, since startTime does not move while hidden and the hidden time would
        // otherwise enter the averages.
        statCount=0;
    }
    protected final void hideNotify() {
        // Stops the loop's work and the music while the canvas is off screen; showNotify undoes
        // both.
        paused=true;
        GameAssets.stopMusic();
    }
}
