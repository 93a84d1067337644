/*
 * Pairs an off-screen image, pre-filled with TileImages.backgroundColor, with its Graphics and the
 * action index GameCanvas assigns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile
{
    public int index;
    public Image image;
    public Graphics graphics;

    public Tile(int width, int height)
    {
        index = 0;
        image = Image.createImage(width, height);
        graphics = image.getGraphics();
        graphics.setColor(TileImages.backgroundColor);
        graphics.fillRect(0, 0, width, height);
    }
}
