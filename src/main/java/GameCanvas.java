/*
 * Runs the start-up sequence and then acts as the main menu: eight image rows, one highlighted,
 * that scroll to keep the selection centred. run calls initGame, which reads setting.pbs and the
 * Settings record store into the shared static fields, loads the font and tile sheet, builds
 * TileImages and only then calls showGame. buildCells and paint therefore rely on screenWidth,
 * screenHeight, tileSheet and TileImages being set first. Key presses move selectedRow with
 * wrap-around, and FIRE dispatches on the chosen row's tile index to the page viewer, the list
 * menu, number entry, help or exit. Exit first writes the current mode, font and bookmark back
 * through saveSettings.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
implements Runnable
{
    /**
     * Loop counter used by both buildCells and paint; it carries no meaning between calls.
     */
    private int index;
    /**
     * Height in pixels of each menu row, and of each strip cut from tileSheet.
     */
    public int cellHeight;
    /**
     * 1-based row that is highlighted and acted on by FIRE, always within 1..rowCount.
     */
    public int selectedRow;
    /**
     * firstVisibleRow and lastVisibleRow are recomputed by every paint and decide which scroll
     * arrows are drawn.
     */
    public int firstVisibleRow;
    public int lastVisibleRow;
    public int rowCount;
    /**
     * Number of rows that fit between the top and bottom frame bars, set by buildCells.
     */
    public int visibleRows;
    /**
     * Row images indexed from 1; slot 0 stays unused so the array index equals the row number.
     */
    public Tile[] cells;
    private int row;
    public static BitmapFont menuFont;
    public static TileImages imageAssets;
    /**
     * Receives the showPage and showBookmark calls made from this menu, MenuCanvas and
     * NumberEntryCanvas.
     */
    public static Config pageViewer;
    public static MenuCanvas menuCanvas;
    public static String bookPrefix;
    /**
     * Opened and closed around each use in initGame and saveSettings rather than kept open.
     */
    public static RecordStore settingsRecords;
    public static boolean showPrompt;
    public static boolean useAltMenu;
    public static boolean showExitScreen;
    public static int screenWidth;
    public static int screenHeight;
    public static int lastPage;
    public static int pagesPerFile;
    /**
     * Tile art mode: 0 makes TileImages use a plain fill, above 0 loads /t<mode>.bin; stored as
     * RMS record 1.
     */
    public static int mode;
    /**
     * Loaded from /m.bin in initGame; buildCells cuts the row images from it.
     */
    private static Image tileSheet;
    private SplashCanvas loadingScreen;

    public GameCanvas()
    {
        index = 1;
        cellHeight = 28;
        selectedRow = 1;
        firstVisibleRow = 1;
        rowCount = 8;
        setFullScreenMode(true);
        lastVisibleRow = 1;
    }

    /**
     * Rebuilds the eight row tiles from tileSheet, one cellHeight strip each, and recomputes
     * visibleRows; TileImages.reload calls it again after a mode change so the tiles pick up the
     * new background fill.
     */
    public final void buildCells()
    {
        try
        {
            cells = null;
            // One extra slot so rows can be indexed 1..rowCount.
            cells = new Tile[rowCount + 1];
            index = 1;
            while (index <= rowCount)
            {
                cells[index] = new Tile(128, cellHeight);
                index++;
            }
            // Rows 2 to 8 take strip index - 1 from the sheet: with the default cellHeight, row 2
            // reads from y 28 and row 8 from y 196.
            index = 2;
            do
            {
                if (index > 8)
                {
                    break;
                }
                cells[index].graphics.drawRegion(tileSheet, 0, (index - 1) * cellHeight, 128, cellHeight, 0, 0, 0, 0);
                // This index is the action number that handleKey switches on.
                cells[index].index = index;
                index++;
            }
            while (true);
            // Row 1 uses strip 0 in the alternative-menu layout and otherwise the ninth strip at y
            // 8 * cellHeight (224 by default), so the sheet holds nine strips.
            if (useAltMenu)
            {
                cells[1].graphics.drawRegion(tileSheet, 0, 0, 128, cellHeight, 0, 0, 0, 0);
            }
            else
            {
                cells[1].graphics.drawRegion(tileSheet, 0, 8 * cellHeight, 128, cellHeight, 0, 0, 0, 0);
            }
            cells[1].index = 1;
            // For example, a 208-pixel screen with 42-pixel bars gives (208 - 84) / 28 = 4 rows.
            visibleRows = (screenHeight - 2 * TileImages.tileHeight) / cellHeight;
        }
        catch (Exception e)
        {
            // Any failure returns silently, possibly with only some tiles built.
            return;
        }
    }

    public final void paint(Graphics g)
    {
        g.drawImage(TileImages.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Centres the selection, then shifts the window up while too few rows remain below it.
        // With 8 rows, 4 visible and row 8 selected, the start of 8 - 1 = 7 moves to 5, showing
        // rows 5 to 8.
        firstVisibleRow = selectedRow - (visibleRows - 1) / 2;
        while (rowCount - firstVisibleRow + 1 < visibleRows)
        {
            firstVisibleRow--;
        }
        // Needed because the upward shift overshoots below 1 when all rows fit; with 10 visible
        // rows it would reach -1.
        if (firstVisibleRow < 1)
        {
            firstVisibleRow = 1;
        }
        index = 1;
        row = firstVisibleRow;
        while (index <= visibleRows & row <= rowCount)
        {
            // Tiles are 128 wide, so screenWidth / 2 - 64 centres them; each starts one pixel
            // below the top edge of its highlight rectangle.
            g.drawImage(cells[row].image, screenWidth / 2 - 64, TileImages.tileHeight + (index - 1) * cellHeight + 1, 0);
            if (row == selectedRow)
            {
                g.setColor(TileImages.highlightColor);
                // The highlight spans the full width between the side borders, not only the
                // 128-pixel tile.
                g.drawRect(TileImages.tileWidth, TileImages.tileHeight + (index - 1) * cellHeight, getWidth() - 2 * TileImages.tileWidth, cellHeight);
                g.setColor(0);
            }
            index++;
            // Keeps the last row drawn before advancing, for the down-arrow test.
            lastVisibleRow = row++;
        }
        g.drawImage(TileImages.bottomBarImage, 0, screenHeight - TileImages.bottomBarImage.getHeight(), 0);
        // Arrows are drawn over the bottom bar, so they must follow it: down only when rows remain
        // below, up only when rows lie above.
        if (lastVisibleRow < rowCount)
        {
            g.drawImage(TileImages.scrollDownImage, (screenWidth - 9) / 2, screenHeight - TileImages.tileHeight / 2, 0);
        }
        if (firstVisibleRow > 1)
        {
            g.drawImage(TileImages.scrollUpImage, (screenWidth - 9) / 2, screenHeight - TileImages.tileHeight / 2 - 8, 0);
        }
    }

    /**
     * Final step of initGame: builds the rows and makes this canvas current.
     */
    private void showGame()
    {
        buildCells();
        repaint();
        PMM.display.setCurrent(this);
    }

    /**
     * Both press and repeat go through handleKey, so holding a key keeps scrolling; exceptions
     * from the actions are discarded.
     */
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

    /**
     * Up and down wrap between row 1 and rowCount; FIRE acts on the selected tile's index, which
     * buildCells sets equal to the row number.
     */
    private void handleKey(int keyCode)
    	throws Exception
    {
        if (getGameAction(keyCode) == Canvas.DOWN)
        {
            if (selectedRow < rowCount)
            {
                selectedRow++;
            }
            else
            {
                selectedRow = 1;
            }
            repaint();
        }
        if (getGameAction(keyCode) == Canvas.UP)
        {
            if (selectedRow > 1)
            {
                selectedRow--;
            }
            else
            {
                selectedRow = rowCount;
            }
            repaint();
        }
        if (getGameAction(keyCode) == Canvas.FIRE)
        {
            switch (cells[selectedRow].index)
            {
                default:
                    break;
                case 1:
                    if (useAltMenu)
                    {
                        menuCanvas.open(this, 1);
                        return;
                    }
                    else
                    {
                        pageViewer.showBookmark(1, this);
                        return;
                    }
                case 2:
                    // Config.savedBookmark is copied from RMS record 3 in initGame when all three
                    // records exist.
                    pageViewer.showBookmark(Config.savedBookmark, this);
                    return;
                case 3:
                    // Both screens are given this canvas to return to.
                    PMM.display.setCurrent(new NumberEntryCanvas(this));
                    return;
                case 4:
                    PMM.display.setCurrent(new HelpCanvas(this));
                    return;
                // Rows 5, 6 and 7 open pages lastPage + 1, 0 and lastPage + 2; with lastPage 150
                // that is 151, 0 and 152, and the first and last lie beyond the cap
                // NumberEntryCanvas applies.
                case 5:
                    pageViewer.showPage(lastPage + 1, this);
                    return;
                case 6:
                    pageViewer.showPage(0, this);
                    return;
                case 7:
                    pageViewer.showPage(lastPage + 2, this);
                    return;
                case 8:
                    // Settings are written before either exit path, so the mode, font and bookmark
                    // persist.
                    saveSettings();
                    if (showExitScreen)
                    {
                        loadingScreen = new SplashCanvas();
                        loadingScreen.showExitScreen();
                        return;
                    }
                    else
                    {
                        PMM.midlet.destroyApp(true);
                        return;
                    }
            }
        }
    }

    /**
     * Entry point for whichever thread runs this Runnable; an exception from initGame is
     * discarded, and because showGame is its last step the menu is then not shown.
     */
    public final void run()
    {
        try
        {
            initGame();
        }
        catch (Exception e)
        {}
    }

    /**
     * Shows the splash, then reads setting.pbs line by line in a fixed order. Stored RMS values
     * then override the file's mode, font and bookmark. The remaining lines must be read after the
     * font and tile sheet are loaded, in the order used here.
     */
    private void initGame()
    	throws Exception
    {
        loadingScreen = new SplashCanvas();
        loadingScreen.showSplash();
        // The screen size is read from the splash canvas and shared statically with every other
        // screen.
        screenWidth = loadingScreen.getWidth();
        screenHeight = loadingScreen.getHeight();
        menuFont = new BitmapFont();
        pageViewer = new Config();
        // Defaults, replaced by the settings file lines that follow.
        mode = 1;
        Config.fontId = 2;
        lastPage = 1;
        pagesPerFile = 100;
        showPrompt = false;
        InputStream in = getClass().getResourceAsStream("/setting.pbs");
        // Line order of setting.pbs: book prefix, lastPage, pagesPerFile, prompt flag (1 means
        // on), mode and fontId; blankColor, useAltMenu, showExitScreen and paletteCount are read
        // further down. A missing or non-numeric line makes parseInt throw and ends initGame.
        bookPrefix = StreamUtil.readLine(in);
        lastPage = Integer.parseInt(StreamUtil.readLine(in));
        pagesPerFile = Integer.parseInt(StreamUtil.readLine(in));
        showPrompt = Integer.parseInt(StreamUtil.readLine(in)) == 1;
        mode = Integer.parseInt(StreamUtil.readLine(in));
        Config.fontId = Integer.parseInt(StreamUtil.readLine(in));
        if (showPrompt)
        {
            loadingScreen.showPrompt();
        }
        // If the store cannot be opened, openStore returns null and recordCount returns 0, so the
        // values from the file remain.
        settingsRecords = RecordStoreUtil.openStore("Settings");
        // saved settings override the defaults only when all three records exist
        if (RecordStoreUtil.recordCount(settingsRecords) == 3)
        {
            mode = Integer.parseInt(RecordStoreUtil.readRecord(settingsRecords, 1));
            Config.fontId = Integer.parseInt(RecordStoreUtil.readRecord(settingsRecords, 2));
            Config.bookmarkPage = Integer.parseInt(RecordStoreUtil.readRecord(settingsRecords, 3));
            // The saved bookmark is also the page that menu row 2 opens.
            Config.savedBookmark = Config.bookmarkPage;
        }
        RecordStoreUtil.closeStore(settingsRecords);
        Config.glyphSet.loadDefaultFont();
        menuFont.loadFont(2);
        tileSheet = Image.createImage("/m.bin");
        // Read before TileImages is built at the end, because mode 0 fills its sheet with
        // blankColor.
        TileImages.blankColor = Integer.parseInt(StreamUtil.readLine(in));
        // MenuCanvas sizes its buffer from screenWidth and screenHeight, which are already set by
        // this point.
        menuCanvas = new MenuCanvas();
        useAltMenu = Integer.parseInt(StreamUtil.readLine(in)) == 1;
        showExitScreen = Integer.parseInt(StreamUtil.readLine(in)) == 1;
        Config.paletteCount = Integer.parseInt(StreamUtil.readLine(in));
        // Screens narrower than 164 pixels are forced to mode 0 (plain fill instead of tile art)
        // with paletteCount 0.
        if (screenWidth < 164)
        {
            mode = 0;
            Config.paletteCount = 0;
        }
        // Built once the mode is final, so that a narrow screen gets the plain art.
        imageAssets = new TileImages(mode);
        in.close();
        // Drops the splash reference before switching to the menu.
        loadingScreen = null;
        showGame();
    }

    /**
     * Record ids 1, 2 and 3 hold mode, fontId and bookmarkPage. If the store holds anything other
     * than exactly three records, the values are appended.
     */
    private static void saveSettings()
    {
        settingsRecords = RecordStoreUtil.openStore("Settings");
        // With exactly three records, ids 1 to 3 are overwritten in place; a failure in any write
        // is swallowed by RecordStoreUtil.
        if (RecordStoreUtil.recordCount(settingsRecords) == 3)
        {
            RecordStoreUtil.writeRecord(settingsRecords, Integer.toString(mode), 1);
            RecordStoreUtil.writeRecord(settingsRecords, Integer.toString(Config.fontId), 2);
            RecordStoreUtil.writeRecord(settingsRecords, Integer.toString(Config.bookmarkPage), 3);
        }
        else
        {
            // In a new, empty store the three appends receive ids 1, 2 and 3, which are the ids
            // initGame reads back.
            RecordStoreUtil.appendRecord(settingsRecords, Integer.toString(mode));
            RecordStoreUtil.appendRecord(settingsRecords, Integer.toString(Config.fontId));
            RecordStoreUtil.appendRecord(settingsRecords, Integer.toString(Config.bookmarkPage));
        }
        RecordStoreUtil.closeStore(settingsRecords);
    }
}
