/*
 * MIDlet entry point that builds and shows the game canvas once, and on exit records the score of
 * a running level and writes save data.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    protected static GameView gameCanvas;
    protected static Display display;

    public void startApp() {
        // The application manager can call startApp again after a pause, so the canvas is created
        // only on the first call.
        if(gameCanvas==null){
            gameCanvas = new GameView(this);
            display=Display.getDisplay(this);
            display.setCurrent(gameCanvas);
        }
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        // record the score when the game is left while a level is running
        if(GameView.state==2&&LevelController.state==LevelController.playState)
            GameAssets.recordScore(false);
        // Save data is written on every exit, before notifyDestroyed ends the MIDlet.
        GameAssets.writeSaveData();
        notifyDestroyed();
    }
}
