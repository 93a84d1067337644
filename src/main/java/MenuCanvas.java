/*
 * Shows a hierarchical list menu whose lists are read from resources named idx plus a list id. A
 * leaf entry opens a page through GameCanvas.pageViewer; any other entry loads the list its type
 * names. open resets the navigation history and loads the first list. FIRE pushes the current
 * selection onto savedSelection before descending, and key codes below -5 either reload
 * parentIndex and pop that selection or, at the top list, return to returnScreen. Each change
 * calls redraw, which composes the whole screen into a static off-screen buffer and forces a
 * repaint, so paint only copies that buffer.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas
{
    /**
     * Screen restored when backing out of the top list.
     */
    public Displayable returnScreen;
    /**
     * Full-screen off-screen image that redraw composes into; it is static and sized from
     * GameCanvas.screenWidth and screenHeight.
     */
    private static Image buffer;
    private static Graphics bufferGraphics;
    /**
     * Icon drawn for entries that have a sublist; leafIcon marks entries of type 0, and the layout
     * reserves 24 pixels for either.
     */
    private static Image folderIcon;
    private static Image leafIcon;
    /**
     * Height of one list row, equal to the menu font's glyph height.
     */
    public int rowHeight;
    /**
     * Width between the side frame borders.
     */
    public int panelWidth;
    /**
     * The row that opened each list above the current one, the nearest on top.
     */
    public Stack savedSelection;
    /**
     * 1-based index into items of the highlighted entry.
     */
    public int selected;
    public int topRow;
    public int lastDrawnRow;
    public int itemCount;
    /**
     * Id of the list above the current one, as stored in its idx resource; 0 means this is the top
     * list.
     */
    public int parentIndex;
    public int visibleRowCount;
    /**
     * Entries indexed from 1; slot 0 is unused.
     */
    public MenuEntry[] items;
    private int drawIndex;
    private int firstDrawRow;

    public MenuCanvas()
    {
        savedSelection = new Stack();
        selected = 1;
        topRow = 1;
        drawIndex = 1;
        setFullScreenMode(true);
        lastDrawnRow = 1;
        parentIndex = 0;
        // GameCanvas.initGame sets the screen size before constructing this canvas.
        buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        bufferGraphics = buffer.getGraphics();
        try
        {
            folderIcon = Image.createImage("/if.bin");
            leafIcon = Image.createImage("/ii.bin");
        }
        catch (IOException e1)
        {
            // If loading fails, the icon stays null.
            e1.printStackTrace();
        }
    }

    public final void paint(Graphics g)
    {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void redraw()
    	throws Exception
    {
        // The background goes first; every later draw lands on top of it.
        bufferGraphics.drawImage(TileImages.backgroundImage, 0, 0, 0);
        // Scratch panel for the selected entry: highlight fill, wrapped text and icon, at most
        // three rows tall.
        Image buf = Image.createImage(panelWidth, 3 * rowHeight);
        Graphics bufG = buf.getGraphics();
        bufG.setColor(TileImages.highlightColor);
        bufG.fillRect(0, 0, panelWidth, buf.getHeight());
        // the selected entry may wrap over up to three rows
        int wrapRows = GameCanvas.menuFont.drawWrappedText(bufG, items[selected].textCodes, items[selected].textCodes.length, buf.getWidth(), 0, buf.getWidth(), 24) / rowHeight;
        // drawWrappedText's result divided by rowHeight is taken as the number of rows used,
        // capped at 3 because the panel holds only three rows.
        if (wrapRows > 3)
        {
            wrapRows = 3;
        }
        // The icon sits in the panel's rightmost 24 pixels.
        bufG.drawImage(items[selected].type == 0 ? leafIcon : folderIcon, buf.getWidth() - 24, 0, 0);

        // Centres the selection, counting it as wrapRows slots, then moves up while fewer than
        // visibleRowCount slots remain. Example: 10 items, 7 slots, item 10 over 2 rows: 10 - 2 =
        // 8, then 7, 6, 5, where 10 - 5 + 2 = 7 slots fit.
        topRow = selected - (visibleRowCount - wrapRows) / 2;
        while (itemCount - topRow + wrapRows < visibleRowCount)
        {
            topRow--;
        }
        // The clamp is needed when the whole list fits on screen.
        if (topRow < 1)
        {
            topRow = 1;
        }
        firstDrawRow = topRow;
        drawIndex = 1;
        // drawIndex counts screen slots and firstDrawRow counts entries; they diverge once the
        // selected entry takes extra slots.
        while (drawIndex <= visibleRowCount & firstDrawRow <= itemCount)
        {
            if (firstDrawRow == selected)
            {
                // The panel is anchored by its top-right corner at the inner edge of the right
                // border, so entries line up from the right.
                bufferGraphics.drawRegion(buf, 0, 0, panelWidth, wrapRows * rowHeight, 0, GameCanvas.screenWidth - TileImages.tileWidth, TileImages.tileHeight + (drawIndex - 1) * rowHeight + 1, Graphics.TOP | Graphics.RIGHT);
                // Together with the increment below, this advances drawIndex by wrapRows for the
                // selected entry.
                drawIndex += wrapRows - 1;
            }
            else
            {
                bufferGraphics.drawImage(items[firstDrawRow].type == 0 ? leafIcon : folderIcon, GameCanvas.screenWidth - TileImages.tileWidth - 24, TileImages.tileHeight + (drawIndex - 1) * rowHeight + 1, 0);
                // Unselected entries get one row. The text is drawn with x at the icon's left
                // edge, limited to panelWidth - 24 pixels, and without the last slot of textCodes,
                // which loadList leaves unfilled.
                GameCanvas.menuFont.drawTextRow(bufferGraphics, items[firstDrawRow].textCodes, items[firstDrawRow].textCodes.length - 1, GameCanvas.screenWidth - TileImages.tileWidth - 24, TileImages.tileHeight + (drawIndex - 1) * rowHeight + 1, panelWidth - 24);
            }
             drawIndex++;
            lastDrawnRow = firstDrawRow++;
        }
        bufferGraphics.drawImage(TileImages.bottomBarImage, 0, GameCanvas.screenHeight - TileImages.bottomBarImage.getHeight(), 0);
        if (lastDrawnRow < itemCount)
        {
            bufferGraphics.drawImage(TileImages.scrollDownImage, (GameCanvas.screenWidth - 9) / 2, GameCanvas.screenHeight - TileImages.tileHeight / 2, 0);
        }
        if (topRow > 1)
        {
            bufferGraphics.drawImage(TileImages.scrollUpImage, (GameCanvas.screenWidth - 9) / 2, GameCanvas.screenHeight - TileImages.tileHeight / 2 - 8, 0);
        }
        // serviceRepaints makes the buffer reach the screen before redraw returns.
        repaint();
        serviceRepaints();
    }

    /**
     * Resets the selection and history and loads list nextList. The finally block redraws even if
     * loading fails; the exception then still propagates and the canvas is not made current.
     */
    public final void open(Displayable retScr, int nextList)
    	throws Exception
    {
        returnScreen = retScr;
        try
        {
            selected = 1;
            savedSelection.removeAllElements();
            loadList(nextList);
        }
        finally
        {
            redraw();
        }
        PMM.display.setCurrent(this);
    }

    public final void keyPressed(int keyCode)
    {
        try
        {
            handleKey(keyCode);
        }
        catch (Exception e)
        {}
    }

    public final void keyRepeated(int keyCode)
    {
        try
        {
            handleKey(keyCode);
        }
        catch (Exception e)
        {}
    }

    private void handleKey(int keyCode)
    	throws Exception
    {
        if (getGameAction(keyCode) == Canvas.DOWN)
        {
            if (selected < itemCount)
            {
                selected++;
            }
            else
            {
                selected = 1;
            }
            redraw();
            return;
        }
        if (getGameAction(keyCode) == Canvas.UP)
        {
            if (selected > 1)
            {
                selected--;
            }
            else
            {
                selected = itemCount;
            }
            redraw();
            return;
        }
        if (getGameAction(keyCode) == Canvas.FIRE)
        {
            if (items[selected].type == 0)
            {
                GameCanvas.pageViewer.showBookmark(items[selected].value, this);
            }
            else
            {
                // Pushed before loading, so the stack depth matches the number of lists descended.
                savedSelection.push(new Integer(selected));
                loadList(items[selected].type);
                selected = 1;
                redraw();
            }
            return;
        }
        // Negative key codes are device-specific keys in MIDP; any code below -5 acts as back
        // here.
        if (keyCode < -5)
        {
            if (parentIndex == 0)
            {
                PMM.display.setCurrent(returnScreen);
                return;
            }
            // Reloads the parent list, then restores the row that opened the child list.
            loadList(parentIndex);
            selected = ((Integer) savedSelection.pop()).intValue();
            redraw();
        }
    }

    /**
     * Example: glyph height 16, a 208-pixel screen and 42-pixel bars give (208 - 84) / 16 = 7
     * visible rows.
     */
    public final void computeLayout()
    {
        rowHeight = GameCanvas.menuFont.glyphHeight;
        panelWidth = GameCanvas.screenWidth - 2 * TileImages.tileWidth;
        visibleRowCount = (GameCanvas.screenHeight - 2 * TileImages.tileHeight) / rowHeight;
    }

    /**
     * Resource layout: one byte with the entry count and an unsigned short with the parent list
     * id. Each entry then has one skipped byte, text codes ending in 182, an unsigned short value
     * and an unsigned short type. The name has no leading slash, so it resolves relative to this
     * class's package.
     */
    private void loadList(int listId)
    	throws Exception
    {
        computeLayout();
        topRow = 1;
        items = null;
        int listItem = 0;
        // Holds the codes of one entry; codes beyond 255 are dropped.
        int[] buf = new int[255];
        InputStream in = getClass().getResourceAsStream("idx" + listId);
        DataInputStream din = new DataInputStream(in);
        itemCount = din.read();
        parentIndex = din.readUnsignedShort();
        items = new MenuEntry[itemCount + 1];
        do
        {
            listItem++;
            int len = 0;
            din.read();
            // entry text runs up to the 182 terminator
            int inB;
            do
            {
                inB = din.read();
                if (len < 255)
                {
                    buf[len++] = inB;
                }
            }
            while (inB != 182);
            // len counts the terminator, and copying len - 1 codes leaves it out, so bytes 5, 9,
            // 182 become textCodes {5, 9, 0}.
            items[listItem] = new MenuEntry(len);
            System.arraycopy(buf, 0, items[listItem].textCodes, 0, len - 1);
            items[listItem].value = din.readUnsignedShort();
            items[listItem].type = din.readUnsignedShort();
        }
        while (listItem < itemCount);
        in.close();
    }
}
