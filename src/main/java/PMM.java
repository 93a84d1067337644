/*
 * Application entry point: it gets the shared Display and keeps a static handle to itself, creates
 * the GameCanvas on the first start, and runs that canvas on a thread at most once.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PMM extends MIDlet
{
  public boolean started = false;
  public static GameCanvas game = null;
  public static PMM midlet = null;
  public static Display display;


  public PMM()
  {
    game = null;
    display = Display.getDisplay(this);
    midlet = this;
  }

  public void startApp()
  {
    if (game == null)
      game = new GameCanvas();
    if (!started) {
      new Thread(game).start();
      started = true;
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    game = null;
    midlet = null;
    notifyDestroyed();
  }
}
