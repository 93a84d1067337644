import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Config extends Canvas
{
  /**
   * All state is static, so every Config instance shares the open streams, images, bookmark and
   * search position.
   */
  public static int paletteCount;
  public static Graphics bufferGraphics;
  public static Image bufferImage;
  public static BitmapFont glyphSet;
  public static Image[] pageImages;
  public static int[] lineTiles;
  public static InputStream currentStream;
  public static InputStream pageStream;
  public static int currentPage;
  public static int pageIndex;
  public static Displayable returnScreen;
  public static int bookmarkPage;
  public static int savedBookmark;
  public static int linesPerImage;
  public static int fontId;
  private static int lineIndex;
  private static int segmentIndex;
  private static int scrollY;
  private static int lastByte;
  private static int lineY;
  private static int columnX;
  private static int tileCount;
  private static int lineWidth;
  private static boolean segmentJustStarted;
  private static int tileIndex;
  private static int maxScroll;
  private static int screenWidth;
  private static int screenHeight;
  private static int contentWidth;
  private static int contentHeight;
  private static int[] searchPattern;
  private static boolean searchActive = false;
  private static int searchPos;
  private static int matchIndex;
  private static int matchLength;
  private static int patternLength = 0;

  public Config()
  {
    setFullScreenMode(true);
    // Index 0 holds the page header and content images start at 1, so a page can use at most 14 of
    // them.
    pageImages = new Image[15];
    currentStream = null;
    lineTiles = new int[32];
    scrollY = 0;
    screenWidth = GameCanvas.screenWidth;
    screenHeight = GameCanvas.screenHeight;
    segmentJustStarted = false;
    bookmarkPage = 0;
    // loadPage lays out lines in this buffer before cropping them, and drawPage then composes the
    // screen in it; paint only copies it.
    bufferImage = Image.createImage(screenWidth, screenHeight);
    bufferGraphics = bufferImage.getGraphics();
    glyphSet = new BitmapFont();
  }

  /* Sets the return screen and displays the given page */
  public final void showPage(int page, Displayable returnTo)
  {
    returnScreen = returnTo;
    try
    {
      currentPage = page;
      displayPage(currentPage);
    }
    catch (Exception error)
    {
      error.printStackTrace();
    }
  }

  /* Sets the bookmark, sets the return screen, and displays the current page */
  public final void showBookmark(int page, Displayable returnTo)
  {
    returnScreen = returnTo;
    try
    {
      // Setting the bookmark first makes loadPage reopen the file, since the page is then not
      // after the bookmark.
      bookmarkPage = page;
      currentPage = page;
      displayPage(currentPage);
    }
    catch (Exception error)
    {
      error.printStackTrace();
    }
  }

  /* Called each time the page is to be redrawn */
  public final void paint(Graphics displayGraphics)
  {
    displayGraphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /* Draws a wait icon over the current screen */
  private void showWaitImage() throws Exception
  {
    Image waitImage = Image.createImage("/w.bin");
    bufferGraphics.drawImage(waitImage, (screenWidth - 48) / 2,
        (screenHeight - 48) / 2, Graphics.TOP | Graphics.LEFT);
    repaint();
    serviceRepaints();
  }

  /* Draws the search progress bar; unless searchActive, also draws the
   * search icon and the bar's background */
  private static void drawProgress(Graphics displayGraphics)
  {
    Image searchImage;

    // runSearch calls this once before setting searchActive, which draws the icon and the bar's
    // black background; later calls only extend the bar.
    if (!searchActive)
    {
      try
      {
        searchImage = Image.createImage("/s.bin");
        displayGraphics.drawImage(searchImage, (screenWidth - 48) / 2,
          (screenHeight - 48) / 2, Graphics.TOP | Graphics.LEFT);
      }
      catch (IOException ee)
      {
      }
      displayGraphics.setColor(0x000000);
      displayGraphics.fillRect((screenWidth - 48) / 2, screenHeight / 2 + 24,
        48, 4);
    }
    // The bar has 46 pixels inside a 48-pixel frame: at pageIndex 50 of 100 it is 23 pixels long.
    displayGraphics.setColor(TileImages.highlightColor);
    displayGraphics.fillRect((screenWidth - 48) / 2 + 1, screenHeight
      / 2 + 25, 46 * pageIndex / GameCanvas.lastPage, 2);
  }

  /* Draws the current page */
  private void drawPage() throws Exception
  {
    bufferGraphics.drawImage(TileImages.backgroundImage, 0, 0,
        Graphics.TOP | Graphics.LEFT);

    // Redraw the image at the top of the current screen
    bufferGraphics.drawImage(pageImages[0], 0, 0,
        Graphics.TOP | Graphics.LEFT);
    // scrollY is the page offset of the window's bottom edge, so scrollY - contentHeight is its
    // top. Image heights are summed until one image reaches past the top; tileIndex is how many of
    // its bottom rows are visible.
    lineIndex = 0;
    segmentIndex = 0;
    do
    {
      lineIndex++;
      lineY = pageImages[lineIndex].getHeight();
      segmentIndex += lineY;
    }
    while (segmentIndex <= scrollY - contentHeight);
    // With 120-pixel images, contentHeight 150 and scrollY 250, the top is 100, the first image
    // ends at 120, and its last 20 rows are drawn.
    tileIndex = segmentIndex - (scrollY - contentHeight);

    // Draw the lower portion of the first image on the screen
    bufferGraphics.drawRegion(pageImages[lineIndex], 0, lineY - tileIndex,
        contentWidth, tileIndex, 0, TileImages.tileWidth,
        TileImages.tileHeight, 0);

    // If necessary, draw the upper portion of the second image on the screen
    if (segmentIndex < scrollY)
    {
      // At most two images are drawn, so the window stays covered when each image is at least
      // contentHeight tall.
      lineIndex = lineIndex + 1;
      bufferGraphics.drawImage(pageImages[lineIndex], TileImages.tileWidth,
          TileImages.tileHeight + tileIndex,
          Graphics.TOP | Graphics.LEFT);
    }

    // Draw the bottom bar
    bufferGraphics.drawImage(TileImages.bottomBarImage, 0,
        screenHeight - TileImages.bottomBarImage.getHeight(),
        Graphics.TOP | Graphics.LEFT);

    // Draw the scroll up/down indicators
    if (scrollY < maxScroll)
    {
      bufferGraphics.drawImage(TileImages.scrollDownImage, (screenWidth - 9) / 2,
        screenHeight - TileImages.tileHeight / 2, Graphics.TOP | Graphics.LEFT);
    }
    if (scrollY > contentHeight)
    {
      bufferGraphics.drawImage(TileImages.scrollUpImage, (screenWidth - 9) / 2,
        screenHeight - TileImages.tileHeight / 2 - 8, Graphics.TOP |
        Graphics.LEFT);
    }

    repaint();
    serviceRepaints();
  }

  /* Loads a page and renders it into images that can be drawn */
  private void loadPage(int pageNum, boolean showDialog) throws Exception
  {
    // This logic tries to avoid reloading files
    if (searchActive || bookmarkPage + 1 > pageNum | pageNum > GameCanvas.lastPage |
        pageNum / GameCanvas.pagesPerFile != bookmarkPage / GameCanvas.pagesPerFile)
    {
      // Reopen the file when searching, when the page is not after the
      // bookmarked one, past the last page, or in another file
      if (currentStream != null)
        currentStream.close();
      // Files hold pagesPerFile pages each and are numbered from 1. With pagesPerFile 10, page 23
      // is the fourth page of file 3. When the file is kept, currentStream sits just after the
      // bookmarked page's 0, so bookmark 21 and page 23 skip one page.
      currentStream =
          getClass().getResourceAsStream(GameCanvas.bookPrefix +
          (pageNum / GameCanvas.pagesPerFile + 1) + ".bin");
      // Counts the target page from 1: page 23 gives 4, so three 0 terminators are skipped.
      segmentIndex = pageNum % GameCanvas.pagesPerFile + 1;
    }
    else
      // We're already in the right file
      segmentIndex = pageNum - bookmarkPage;

    if (showDialog)
      showWaitImage();

    // Skip past all segments before the interesting one
    while (segmentIndex > 1)
    {
      // Each 0 byte ends a page; skipping stops with the stream at the start of the wanted page.
      lastByte = currentStream.read();
      if (lastByte == 0)
        segmentIndex--;
    }

    // From here on, images are stored at segmentIndex - 1, so the first content image goes to
    // pageImages[1].
    segmentIndex = 2;

    // Blank out an image to place at the top of the screen
    pageImages[0] = null;
    pageImages[0] = Image.createImage(screenWidth, TileImages.tileHeight);

    // Fill in the top of that image with a header background
    pageImages[0].getGraphics().drawRegion(TileImages.backgroundImage, 0, 0,
        screenWidth, TileImages.tileHeight, 0, 0, 0, 0);
    // The page's first byte is consumed here and never drawn; the search counters treat it as byte
    // 1.
    lastByte = currentStream.read();
    lineY = 0;
    // Text runs right to left: columnX is the right end of the next run and moves left as tiles
    // are drawn.
    columnX = screenWidth - TileImages.tileWidth;
    bufferGraphics.setColor(TileImages.backgroundColor);
    bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
    contentWidth = screenWidth - 2 * TileImages.tileWidth;
    contentHeight = screenHeight - 2 * TileImages.tileHeight;
    // Starts at linesPerImage + 1 so the first pass below begins at line 1.
    lineIndex = linesPerImage + 1;
    int searchCounter = 1;

    // Display the page in a buffer and break it up into images
    do
    {
      // After a crop, lines already drawn into the fresh buffer carry over: linesPerImage + 1
      // becomes 1.
      lineIndex  -= linesPerImage;

      do
      {
        // Collects one run of tiles up to and including a 0xff, 0x97 or 0 byte; the terminator is
        // stored, measured and drawn like any tile.
        tileCount = 0;
        lineWidth = 0;
        do
        {
          tileCount = tileCount + 1;

          // Read the next character or formatting tile
          lastByte = currentStream.read();

          // Save the tile in a list of tiles that will form a line
          lineTiles[tileCount - 1] = lastByte;

          // Add the tile's width to the proposed line
          lineWidth = lineWidth + glyphSet.glyphWidths[lastByte];
        }
        while (lastByte != 0xff & lastByte != 0x97 & lastByte != 0);

        // If the line won't fit on the page, move the cursor to the next line
        if (columnX - TileImages.tileWidth < lineWidth)
        {
          // The whole run wraps before any of it is drawn; the left margin is tileWidth.
          columnX = screenWidth - TileImages.tileWidth;
          lineY = lineY + glyphSet.glyphHeight;
          lineIndex = lineIndex + 1;
        }

        segmentJustStarted = false;

        // Crop this line into an image if we've run out of lines
        if (lineIndex > linesPerImage) //reached re-crop point
        {
          // The run in progress belongs on line linesPerImage + 1, so the crop takes only the full
          // lines above it, and the run is then drawn at the top of the cleared buffer.
          pageImages[segmentIndex - 1] =
            StreamUtil.cropImage(bufferImage, TileImages.tileWidth, 0,
                              contentWidth, linesPerImage * glyphSet.glyphHeight);

          bufferGraphics.setColor(TileImages.backgroundColor);
          bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
          segmentIndex = segmentIndex + 1;
          lineY = 0;
          // Keeps the end-of-pass crop below from cutting this image again.
          segmentJustStarted = true;
        }

        // Print the tiles that make up the proposed line
        tileIndex = 0;
        while (tileCount > tileIndex)
        {
          columnX -= glyphSet.glyphWidths[lineTiles[tileIndex]];

          // If we're in search mode, highlight the match
          if (searchActive && pageNum == pageIndex)
          {
            // searchCounter follows every byte read for this page, reaching 2 at the first drawn
            // tile, in the same numbering as searchPos in runSearch.
            searchCounter += 1;
            if (searchCounter >= searchPos && searchCounter <
                searchPos + patternLength)
            {
              // scrollY becomes the bottom of the matched line in page coordinates: with 10 lines
              // per image and 12-pixel glyphs, line 4 of the second image (lineY 36) gives
              // 10 * 12 + 36 + 12 = 168. lineY is used because lineIndex is still
              // linesPerImage + 1 on a run that was just cropped onto a new image.
              bufferGraphics.setColor(TileImages.highlightColor);
              bufferGraphics.fillRect(columnX, lineY,
                glyphSet.glyphWidths[lineTiles[tileIndex]],
                glyphSet.glyphHeight);

              // Adjust the default scroll depth
              scrollY = (segmentIndex - 2) * linesPerImage * glyphSet.glyphHeight +
                  lineY + glyphSet.glyphHeight;
            }
          }

          glyphSet.drawGlyph(bufferGraphics, lineTiles[tileIndex], columnX, lineY);
          tileIndex = tileIndex + 1;
        }

        // If the line ended in a newline tile, move the cursor to the next line
        if (lineTiles[tileCount - 1] == 0xff)
        {
          columnX = screenWidth - TileImages.tileWidth;
          lineY = lineY + glyphSet.glyphHeight;
          lineIndex = lineIndex + 1;
        }
      }
      // Keep printing until the page ends or the image is full
      while (lastByte != 0 & lineIndex <= linesPerImage);

      // Crop when the page ends, or when the image is full and was not
      // cropped just now
      if (lastByte == 0 | lineIndex > linesPerImage & !segmentJustStarted)
      {
        // The page goes on: crop a full image
        if (lastByte != 0)
        {
          pageImages[segmentIndex - 1] =
            StreamUtil.cropImage(bufferImage, TileImages.tileWidth, 0,
                              contentWidth, linesPerImage * glyphSet.glyphHeight);
          bufferGraphics.setColor(TileImages.backgroundColor);
          bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
          segmentIndex = segmentIndex + 1;
        }
        // The page's last run was cropped onto a new image, where its line is
        // lineIndex - linesPerImage
        else if (lineIndex > linesPerImage)
        {
          pageImages[segmentIndex - 1] =
            StreamUtil.cropImage(bufferImage, TileImages.tileWidth, 0,
                                contentWidth, (lineIndex - linesPerImage) * glyphSet.glyphHeight);
        }
        // A short first image still fills the screen
        else if (segmentIndex == 2 && lineIndex * glyphSet.glyphHeight < contentHeight)
        {
            // Padding to contentHeight keeps maxScroll at contentHeight and the window fully
            // covered for short pages.
            pageImages[segmentIndex - 1] =
              StreamUtil.cropImage(bufferImage, TileImages.tileWidth, 0,
                              contentWidth, contentHeight);
        }
        else
        {
            pageImages[segmentIndex - 1] =
              StreamUtil.cropImage(bufferImage, TileImages.tileWidth, 0,
                              contentWidth, lineIndex * glyphSet.glyphHeight);
        }
        lineY = 0;
      }
    }
    while (lastByte != 0);

    // Place the current page number in the header
    if (pageNum > 0 && pageNum < GameCanvas.lastPage + 1)
    {
      // Pages 0 and lastPage + 1 get no number. Digits are stored least significant first as
      // tile 162 + digit: page 47 gives 169 then 166, and tileCount ends at 1, the last index.
      int remaining = pageNum;
      tileCount = -1;
      lineWidth = 0;
      while (remaining != 0)
      {
        tileCount += 1;
        int digit = remaining % 10 + 162;
        lineTiles[tileCount] = digit;
        lineWidth += glyphSet.glyphWidths[digit];
        remaining /= 10;
      }
      // columnX is the right end of the digit row, centred on the screen.
      columnX = screenWidth / 2 + lineWidth / 2;
      glyphSet.drawTextRow(pageImages[0].getGraphics(), lineTiles, tileCount,
          columnX, (TileImages.tileHeight - glyphSet.glyphHeight) / 2,
          columnX);
    }

    // Save the height of the current page to know when to disallow further
    // scrolling
    maxScroll = (segmentIndex - 2) * linesPerImage * glyphSet.glyphHeight +
        pageImages[segmentIndex - 1].getHeight();

    // set crop depth
    if (searchActive)
    {
      // maxScroll counts segmentIndex - 2 full images plus the last one: with 10 lines, 12-pixel
      // glyphs and segmentIndex 4, it is 240 plus the last image's height. A search keeps its
      // match scroll, clamped to this range.
      if (scrollY < contentHeight)
        scrollY = contentHeight;
      if (scrollY > maxScroll)
        scrollY = maxScroll;
    }
    else
      scrollY = contentHeight;

    // Remember this page
    if (pageNum <= GameCanvas.lastPage && pageNum > 0)
      bookmarkPage = pageNum;

    // Reset search mode
    searchActive = false;
  }

  /* Creates a page to draw on and display it */
  private void displayPage(int pageNum) throws Exception
  {
    // loadPage resets scrollY when not searching, so a page opens at its top.
    loadPage(pageNum, false);
    drawPage();
    PMM.display.setCurrent(this);
  }

  /* Searches a document */
  private void runSearch()
  {
    // Avoid searching for a non-existant sequence
    if (patternLength == 0)
    {
      // patternLength is 0 until a search starts, so '*' before any search opens the entry screen.
      PMM.display.setCurrent(new TileCanvas(this));
      return;
    }

    try
    {
      drawProgress(bufferGraphics);
      repaint();
      serviceRepaints();

      // Search gets highlighted if this is on
      searchActive = true;
      do
      {
        // Read byte by byte until the pattern matches
        lastByte = pageStream.read();
        // searchPos counts bytes since the last 0, so a page's first byte is 1, as in loadPage's
        // searchCounter.
        searchPos += 1;
        if (lastByte == 0)
        {
          pageIndex += 1;
          // A page that starts a new file opens that file, named as in loadPage.
          if (pageIndex % GameCanvas.pagesPerFile == 0)
          {
            pageStream.close();
            pageStream =
              getClass().getResourceAsStream(
                  GameCanvas.bookPrefix + (pageIndex / GameCanvas.pagesPerFile + 1) + ".bin");
            drawProgress(bufferGraphics);
            repaint();
            serviceRepaints();
          }

          // Reset the current segment position
          searchPos = 0;
        }
        else
        {
          // Check for a possible pattern match
          if (lastByte == searchPattern[0])
          {
            // The byte above matched the first code. Each further read counts in matchLength, and
            // the loop ends on a mismatch or after reading one non-skipped byte past a full match.
            matchIndex = 0;
            matchLength = 0;

            do
            {
              lastByte = pageStream.read();
              searchPos += 1;
              matchLength += 1;

              // Tiles 0x7d-0x84 and 0x55-0x58 are skipped, but matchLength
              // still counts them to remain aligned
              if (lastByte < 0x7d || lastByte > 0x84)
                if (lastByte < 0x55 || lastByte > 0x58)
                {
                  matchIndex += 1;
                  if (matchIndex >= patternLength || lastByte !=
                      searchPattern[matchIndex])
                    break;
                }
            }
            while (true);
            if (lastByte == 0)
            {
              pageIndex = pageIndex + 1;
              if (pageIndex % GameCanvas.pagesPerFile == 0)
              {
                pageStream.close();
                pageStream =
                  getClass().getResourceAsStream(
                      GameCanvas.bookPrefix + (pageIndex / GameCanvas.pagesPerFile + 1) + ".bin");
                drawProgress(bufferGraphics);
                repaint();
                serviceRepaints();
              }
              searchPos = 0;
            }
            else if (matchIndex == patternLength)
            {
              // if a pattern is found
              searchPos -= matchLength;
              // matchLength counts the byte read past the match instead of the first pattern byte,
              // so searchPos - matchLength is the first position and matchLength the span, skipped
              // tiles included. Codes at 5 and 7 with a skipped tile at 6 read up to 8, so
              // matchLength 3 marks 5 to 7.
              patternLength = matchLength;
              loadPage(pageIndex, false);
              currentPage = pageIndex;
              drawPage();
              // Restored so the next '*' continues after the lookahead byte with the full pattern
              // length.
              searchPos += matchLength;
              patternLength = searchPattern.length;
              return;
            }
          }
        }
      }
      while (pageIndex <= GameCanvas.lastPage);

      // If the end is reached without a pattern match
      searchActive = false;
      PMM.display.setCurrent(new ResultCanvas(new TileCanvas(PMM.game),
      TileCanvas.statusTiles));
    }
    catch (Exception e)
    {
    }
  }

  /* Sets the return screen, loads search properties and enters the search
   *  subsystem */
  public final void startSearch(int[] stack, int len, Displayable returnTo)
  {
    returnScreen = returnTo;
    searchPattern = null;
    searchPattern = new int[len];
    // TileCanvas passes its static tileStack, which later edits change, so the pattern is copied.
    System.arraycopy(stack, 0, searchPattern, 0, len);

    try
    {
      // pageStream is null before the first search; the exception from close is caught.
      pageStream.close();
    }
    catch (Exception ee)
    {
    }

    pageStream = getClass().getResourceAsStream(GameCanvas.bookPrefix + "1.bin");
    pageIndex = 0;
    searchPos = 0;
    patternLength = len;
    PMM.display.setCurrent(this);

    try
    {
      runSearch();
    }
    catch (Exception error)
    {
    }
  }

  private void handleKey(int keyCode) throws Exception
  {
    // Directional keys show an appropriate portion of the page
    if (getGameAction(keyCode) == Canvas.UP)
      scrollY = scrollY - glyphSet.glyphHeight;
    else if (getGameAction(keyCode) == Canvas.DOWN)
      scrollY = scrollY + glyphSet.glyphHeight;
    else if (getGameAction(keyCode) == Canvas.RIGHT)
    {
      if (currentPage < GameCanvas.lastPage)
      {
        currentPage += 1;
        loadPage(currentPage, false);
      }
    }
    else if (getGameAction(keyCode) == Canvas.LEFT)
    {
      // From page lastPage + 1, reached with '0', LEFT does nothing.
      if (currentPage > 0 && currentPage <= GameCanvas.lastPage)
      {
        currentPage = currentPage - 1;
        loadPage(currentPage, false);
      }
    }
    else
    {
      // Show the next screen, minus the last line
      if (keyCode == '9')
        scrollY += contentHeight - glyphSet.glyphHeight;

      // Show the last screen, minus the first line
      if (keyCode == '3')
        scrollY -= contentHeight - glyphSet.glyphHeight;

      // Search
      if (keyCode == '*')
        runSearch();

      // Appearance
      if (keyCode == '1')
      {
                // Cycle through different fonts
        fontId =  (fontId == 4)  ?  1 :  fontId + 1;

        // Show the wait icon while reloading
        showWaitImage();

        // The page is laid out again because line breaks and image heights come from glyphWidths
        // and glyphHeight.
        glyphSet.loadDefaultFont();
        loadPage(currentPage, false);
      }

      // Cycle through the display modes
      if (keyCode == '7')
      {
        // Cycles from 0 to paletteCount inclusive.
        GameCanvas.mode = (GameCanvas.mode == paletteCount) ? 0 : GameCanvas.mode + 1;
        showWaitImage();
        GameCanvas.imageAssets.reload(GameCanvas.mode);
        loadPage(currentPage, false);
      }

      if (keyCode == '0')
      {
        // Toggle between the page after the last one and the bookmarked page
        if (currentPage == GameCanvas.lastPage + 1)
            currentPage = bookmarkPage;
        else
            currentPage = GameCanvas.lastPage + 1;

        // Neither target lies after the bookmark within lastPage, so loadPage reopens the
        // file; hence the wait icon.
        loadPage(currentPage, true);
      }

      if (keyCode == '#')
      {
        PMM.display.setCurrent(new NumberEntryCanvas(this));
        return;
      }

      // Fire returns to the main screen
      if (getGameAction(keyCode) == Canvas.FIRE)
      {
        PMM.display.setCurrent(PMM.game);
        return;
      }

      // Ordinary soft key
      if (keyCode < -5)
      {
        // Checked after FIRE, so a soft key whose game action is FIRE goes to the main screen.
        PMM.display.setCurrent(returnScreen);
        return;
      }
    }

    // Every key that does not return above ends here, '*' included, so steps and loadPage's scroll
    // are clamped between the page top and maxScroll before redrawing.
    if (scrollY < contentHeight)
      scrollY = contentHeight;
    if (scrollY > maxScroll)
      scrollY = maxScroll;

    drawPage();
  }

  public final void keyPressed(int keyCode)
  {
    try
    {
      handleKey(keyCode);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void keyReleased(int keyCode)
  {
  }

  public final void keyRepeated(int keyCode)
  {
    try
    {
      // Only UP and DOWN repeat, so holding a key scrolls line by line.
      if (getGameAction(keyCode) == Canvas.UP ||
          getGameAction(keyCode) ==  Canvas.DOWN)
        handleKey(keyCode);
    }
    catch (Exception e)
    {
    }
  }
   public final void pointerPressed(int x, int y)
    {
    }
    public final void pointerDragged(int x, int y)
    {

    }
    public final void pointerReleased(int x, int y)
    {
    }
}
