/*
 * Full-screen message screen: paint draws the background image, then the tile-coded message in
 * resultCodes word-wrapped by the menu font, and any key press switches to nextScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ResultCanvas extends Canvas
{
  public Displayable nextScreen;
  public int[] resultCodes;
  public ResultCanvas(Displayable next, int[] results)
  {
    setFullScreenMode(true);
    nextScreen = next;
    resultCodes = results;
    repaint();
    serviceRepaints();
  }

  public final void paint(Graphics g)
  {
    g.drawImage(TileImages.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    GameCanvas.menuFont.drawWrappedText(g, resultCodes, resultCodes.length - 1, getWidth() - TileImages.tileWidth,
            TileImages.tileHeight, getWidth() - 2 * TileImages.tileWidth, 0);
  }

  /**
   * Every key code leaves this screen, whatever its game action.
   */
  public final void keyPressed(int keyCode)
  {
    PMM.display.setCurrent(nextScreen);
  }

  public final void keyReleased(int keyCode)
  {
  }

  public final void keyRepeated(int keyCode)
  {
  }
}
