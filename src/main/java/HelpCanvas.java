import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpCanvas extends Canvas
{
  public Displayable previousScreen;
  private Image helpImage;
  /**
   * Shows the help picture /h.bin over the background until a key is pressed.
   */
  public HelpCanvas(Displayable previous)
  {
    setFullScreenMode(true);
    previousScreen = previous;
    try
    {
      // A missing or unreadable image is ignored, so helpImage stays null and paint shows only the
      // background.
      helpImage = Image.createImage("/h.bin");
    }
    catch (Exception e)
    {
    }
  }

  public final void paint(Graphics g)
  {
    g.drawImage(TileImages.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    if (helpImage != null)
    {
      g.drawImage(helpImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * Every key returns to the screen that opened the help.
   */
  public final void keyPressed(int keyCode)
  {
    // The key code is never examined, so soft keys return too.
    PMM.display.setCurrent(previousScreen);
  }
}
