/*
 * Builds the shared screen frame from a tile sheet: a full-screen background with top bar, side
 * borders and bottom bar, a separate bottom bar image, and the background and highlight colours
 * the canvases use. loadTiles either loads /t<mode>.bin or, in mode 0, fills a blank sheet with
 * blankColor. It then sets the frame sizes tileWidth and tileHeight and composes the screen in a
 * scratch image, from which the results are cut. The constructor also loads the scroll arrows;
 * reload rebuilds for a new mode and refreshes the GameCanvas rows and, under useAltMenu, the list
 * menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileImages
{
    /**
     * Frame thickness: the height of the top and bottom bars and the width of the side borders,
     * used by the canvases for layout; reset by each loadTiles.
     */
    public static int tileHeight = 42;
    public static int tileWidth = 18;
    public static Image backgroundImage;
    public static Image bottomBarImage;
    public static Image scrollUpImage;
    public static Image scrollDownImage;
    /**
     * Sampled from the sheet just inside the top-left corner of the frame.
     */
    public static int backgroundColor;
    public static int highlightColor;
    /**
     * Fill colour for mode 0, read from setting.pbs.
     */
    public static int blankColor;
    private Image scratchImage;

    public TileImages(int mode)
    {
        try
        {
            loadTiles(mode);
            scrollUpImage = Image.createImage("/au.bin");
            scrollDownImage = Image.createImage("/ad.bin");
        }
        catch (Exception e)
        {}
    }

    /**
     * The row tiles and the menu layout depend on backgroundColor and the frame sizes, so both are
     * rebuilt after the new tiles load.
     */
    public final void reload(int mode)
    {
        try
        {
            loadTiles(mode);
            PMM.game.buildCells();
            if (GameCanvas.useAltMenu)
            {
                GameCanvas.menuCanvas.computeLayout();
                GameCanvas.menuCanvas.redraw();
            }
        }
        catch (Exception e)
        {}
    }

    private void loadTiles(int mode)
    	throws Exception
    {
        bottomBarImage = null;
        backgroundImage = null;
        Image tileSrc;
        if (mode > 0)
        {
            // Sheet layout, 102 wide. The top row, tileHeight high, holds a 42-pixel left corner,
            // an 18-pixel repeating piece at x 42 and a 42-pixel right corner at x 60. A 36-pixel
            // band below holds the side borders at x 0 and x 84, and the bottom row follows at y
            // tileHeight + 36.
            tileSrc = Image.createImage("/t" + mode + ".bin");
            tileWidth = 18;
            tileHeight = 42;
        }
        else
        {
            tileSrc = Image.createImage(102, 120);
            Graphics gFill = tileSrc.getGraphics();
            gFill.setColor(blankColor);
            gFill.fillRect(0, 0, 102, 120);
            tileWidth = 4;
            // Requires the menu font to be loaded already.
            tileHeight = GameCanvas.menuFont.glyphHeight;
        }
        int[] bgSample = new int[1];
        // Reads the pixel at (tileWidth + 1, tileHeight + 1), which is (19, 43) for image sheets.
        tileSrc.getRGB(bgSample, 0, 1, tileWidth + 1, tileHeight + 1, 1, 1);
        backgroundColor = bgSample[0];
        // highlight is the background darkened by 0x22 in each channel, down to 0 at the least
        highlightColor = backgroundColor & 0xff000000;
        // Example: 0xFF8899AA becomes 0xFF667788, and a channel of 0x10 becomes 0.
        for (int shift = 0; shift < 24; shift += 8)
        {
            highlightColor |= Math.max((backgroundColor >> shift & 0xff) - 0x22, 0) << shift;
        }
        scratchImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        Graphics g = scratchImage.getGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawRegion(tileSrc, 0, 0, 42, tileHeight, 0, 0, 0, 0);
        int col = 0;
        // The do-while draws at least one piece and can run past the right edge; the right corner
        // drawn next covers the overrun. On a 176-pixel screen, pieces go at x 42 to 168 and the
        // corner at 134.
        do
        {
            g.drawRegion(tileSrc, 42, 0, 18, tileHeight, 0, 42 + col * 18, 0, 0);
            col++;
        }
        while (42 + col * 18 <= GameCanvas.screenWidth);
        g.drawRegion(tileSrc, 60, 0, 42, tileHeight, 0, GameCanvas.screenWidth - 42, 0, 0);
        g.drawRegion(tileSrc, 0, tileHeight, 18, 36, 0, 0, tileHeight, 0);
        g.drawRegion(tileSrc, 84, tileHeight, 18, 36, 0, GameCanvas.screenWidth - 18, tileHeight, 0);
        // backgroundImage first holds only the 36-pixel middle band. That band is stamped down the
        // screen, and the field is later replaced by the full-screen copy.
        backgroundImage = Image.createImage(GameCanvas.screenWidth, 36);
        backgroundImage.getGraphics().drawRegion(scratchImage, 0, tileHeight, GameCanvas.screenWidth, 36, 0, 0, 0, 0);
        for (int row = 0; GameCanvas.screenHeight > row * 36; row++)
        {
            g.drawImage(backgroundImage, 0, tileHeight + row * 36, Graphics.TOP | Graphics.LEFT);
        }
        // The bottom bar is drawn after the band tiling, so it overwrites the band's last repeats.
        g.drawRegion(tileSrc, 0, tileHeight + 36, 42, tileHeight, 0, 0, GameCanvas.screenHeight - tileHeight, 0);
        int bottomCol = 0;
        do
        {
            g.drawRegion(tileSrc, 42, tileHeight + 36, 18, tileHeight, 0, 42 + bottomCol * 18, GameCanvas.screenHeight - tileHeight, 0);
            bottomCol++;
        }
        while (42 + bottomCol * 18 <= GameCanvas.screenWidth);
        g.drawRegion(tileSrc, 60, tileHeight + 36, 42, tileHeight, 0, GameCanvas.screenWidth - 42, GameCanvas.screenHeight - tileHeight, 0);
        bottomBarImage = Image.createImage(GameCanvas.screenWidth, tileHeight);
        bottomBarImage.getGraphics().drawRegion(scratchImage, 0, GameCanvas.screenHeight - tileHeight, GameCanvas.screenWidth, tileHeight, 0, 0, 0, 0);
        backgroundImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        backgroundImage.getGraphics().drawRegion(scratchImage, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0, 0, 0);
        // The scratch image is released once both results have been cut from it.
        scratchImage = null;
    }
}
