/*
 * Runs the main menu's rows and the page reader on one PMM started once for the class, checking
 * menu levels, page numbers, bookmarks, scroll positions and layout heights through PMM's statics
 * and private fields. Each test reaches its screen through row or open, which return to the main
 * menu first, so the tests share PMM's state but not a starting screen.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The main menu's rows and the page reader, on one running PMM. */
public class ReaderTest extends PmmHarness
{
  @BeforeClass
  public static void startPmm()
  {
    start();
  }

  /** Each page of the book has its own number of lines, so the height of its layout names it. */
  static int laidOutHeight()
  {
    return Config.pageImages[1].getHeight();
  }

  @Test
  public void contentsMenuOpensSublistsGoesBackAndOpensPages() throws Exception
  {
    // Row 1 opens the contents menu with three top rows; DOWN then FIRE opens row 2's sublist of
    // two.
    MenuCanvas menu = (MenuCanvas) row(1);
    assertEquals(3, menu.itemCount);
    act(Canvas.DOWN);
    act(Canvas.FIRE);
    assertEquals(2, menu.itemCount);
    assertEquals(1, menu.parentIndex);
    // Its first row opens a third level, drawn to its one row: a word of 40 glyphs.
    act(Canvas.FIRE);
    assertEquals(2, menu.parentIndex);
    assertEquals(1, menu.lastDrawnRow);
    // Key code -6 goes back one level and restores the row that was opened: row 1 in the sublist,
    // then row 2 at the top.
    press(-6);
    assertEquals(1, menu.selected);
    press(-6);
    assertEquals(3, menu.itemCount);
    assertEquals(2, menu.selected);
    act(Canvas.UP);
    assertTrue(act(Canvas.FIRE) instanceof Config);
    assertEquals(1, Config.currentPage);
    // From the reader, -6 returns to this same menu object, and a second -6 returns to the main
    // menu.
    assertSame(menu, press(-6));
    assertSame(PMM.game, press(-6));

    // Without the alternative menu, row 1 opens page 1 directly; the finally block resets the
    // static because the other tests share it.
    GameCanvas.useAltMenu = false;
    try
    {
      assertTrue(row(1) instanceof Config);
      assertEquals(1, Config.currentPage);
    }
    finally
    {
      GameCanvas.useAltMenu = true;
    }
  }

  @Test
  public void goToPageBuildsClampsOpensAndCancels() throws Exception
  {
    NumberEntryCanvas entry = (NumberEntryCanvas) row(3);
    press('4');
    assertEquals(4, getInt(entry, "enteredNumber"));
    // Adding 9 to 4 would pass the last page, so the entry holds lastPage, and the next digit
    // starts a new number.
    press('9');
    assertEquals(GameCanvas.lastPage, getInt(entry, "enteredNumber"));
    press('5');
    assertEquals(5, getInt(entry, "enteredNumber"));
    assertTrue(act(Canvas.FIRE) instanceof Config);
    assertEquals(5, Config.currentPage);
    assertEquals(5, Config.bookmarkPage);

    Config reader = (Config) current();
    // LEFT then FIRE cancels the entry and goes back to whichever screen opened it: this reader
    // here, the main menu below.
    assertTrue(press('#') instanceof NumberEntryCanvas);
    act(Canvas.LEFT);
    assertSame(reader, act(Canvas.FIRE));
    row(3);
    act(Canvas.LEFT);
    assertSame(PMM.game, act(Canvas.FIRE));
  }

  @Test
  public void helpShowsAndAnyKeyReturns()
  {
    assertTrue(row(4) instanceof HelpCanvas);
    assertSame(PMM.game, press('5'));
  }

  @Test
  public void rowsFiveSixSevenOpenPagesAndKeepTheBookmark() throws Exception
  {
    // With the bookmark at 2, rows 5, 6 and 7 open pages lastPage + 1, 0 and lastPage + 2, and
    // none of them moves the bookmark.
    open(2);
    int[] pages = {GameCanvas.lastPage + 1, 0, GameCanvas.lastPage + 2};
    for (int i = 0; i < 3; i++)
    {
      assertTrue(row(5 + i) instanceof Config);
      assertEquals(pages[i], Config.currentPage);
      assertEquals(2, Config.bookmarkPage);
    }
    // That page's last word wraps from a full first image onto a second, of one line.
    assertEquals(16 * Config.glyphSet.glyphHeight, getInt(Config.class, "maxScroll"));
  }

  @Test
  public void readingScrollsTurnsPagesTogglesAndLeaves() throws Exception
  {
    open(2);
    int top = getInt(Config.class, "contentHeight");
    int line = Config.glyphSet.glyphHeight;
    // Scrolling starts at contentHeight, not 0. DOWN adds one glyph line, '9' adds a screen less a
    // line, and UP or '3' stop at top.
    assertEquals(top, getInt(Config.class, "scrollY"));
    act(Canvas.UP);
    assertEquals(top, getInt(Config.class, "scrollY"));
    act(Canvas.DOWN);
    assertEquals(top + line, getInt(Config.class, "scrollY"));
    press('9');
    assertEquals(top + line + top - line, getInt(Config.class, "scrollY"));
    press('3');
    press('3');
    assertEquals(top, getInt(Config.class, "scrollY"));
    // Ten presses of '9' reach maxScroll and stop there, and DOWN stops there too.
    int bottom = getInt(Config.class, "maxScroll");
    assertTrue(bottom > 2 * top);
    for (int i = 0; i < 10; i++)
      press('9');
    assertEquals(bottom, getInt(Config.class, "scrollY"));
    act(Canvas.DOWN);
    assertEquals(bottom, getInt(Config.class, "scrollY"));

    // Page 3 opens the second file.
    act(Canvas.RIGHT);
    assertEquals(3, Config.currentPage);
    assertEquals(12 * line, laidOutHeight());
    // Turning a page lays it out again and resets scrolling to top.
    assertEquals(top, getInt(Config.class, "scrollY"));
    act(Canvas.LEFT);
    assertEquals(2, Config.currentPage);
    act(Canvas.LEFT);
    act(Canvas.LEFT);
    assertEquals(0, Config.currentPage);
    act(Canvas.LEFT);
    assertEquals(0, Config.currentPage);
    assertEquals(10 * line, laidOutHeight());

    open(GameCanvas.lastPage);
    act(Canvas.RIGHT);
    assertEquals(GameCanvas.lastPage, Config.currentPage);
    // RIGHT stops at lastPage; '0' switches between lastPage and lastPage + 1 and leaves the
    // bookmark where it was.
    press('0');
    assertEquals(GameCanvas.lastPage + 1, Config.currentPage);
    assertEquals(GameCanvas.lastPage, Config.bookmarkPage);
    press('0');
    assertEquals(GameCanvas.lastPage, Config.currentPage);
    assertEquals(15 * line, laidOutHeight());
    assertSame(PMM.game, act(Canvas.FIRE));
  }

  @Test
  public void fontAndDisplayModeCycleAndLayOutThePageAgain()
  {
    open(2);
    // Each '1' steps the font 2 → 3 → 4 → 1 → 2. Glyph height is 10 + 2 × font, e.g. 16 for font
    // 3, and an image holds as many whole lines as fit the screen. Both cycles end where they
    // began, so the shared settings are left as found.
    int[] fonts = {3, 4, 1, 2};
    for (int font : fonts)
    {
      press('1');
      assertEquals(font, Config.fontId);
      assertEquals(10 + 2 * font, Config.glyphSet.glyphHeight);
      assertEquals(GameCanvas.screenHeight / Config.glyphSet.glyphHeight, Config.linesPerImage);
      assertEquals(Config.linesPerImage * Config.glyphSet.glyphHeight, laidOutHeight());
    }
    int[] modes = {2, 0, 1};
    // Each '7' steps the mode 1 → 2 → 0 → 1, with side tiles of 18, 4 and 18 pixels that the page
    // image leaves free on each side.
    int[] sides = {18, 4, 18};
    int colour = TileImages.backgroundColor;
    for (int i = 0; i < 3; i++)
    {
      press('7');
      assertEquals(modes[i], GameCanvas.mode);
      assertEquals(sides[i], TileImages.tileWidth);
      assertEquals(GameCanvas.screenWidth - 2 * sides[i], Config.pageImages[1].getWidth());
      assertNotEquals(colour, TileImages.backgroundColor);
      colour = TileImages.backgroundColor;
    }
  }

  @Test
  public void pagesAreFoundInTheirFilesAndTheOpenFileServesLaterPages()
  {
    int line = Config.glyphSet.glyphHeight;
    // Pages 3 and 6 are the first of the second and third files.
    open(3);
    assertEquals(12 * line, laidOutHeight());
    open(6);
    assertEquals(15 * line, laidOutHeight());
    open(5);
    assertEquals(14 * line, laidOutHeight());
    open(3);
    // Pages 4 and 5 read on from the stream that page 3 opened, while page 6 opens the next file's
    // stream.
    java.io.InputStream file = Config.currentStream;
    act(Canvas.RIGHT);
    assertSame(file, Config.currentStream);
    assertEquals(4, Config.currentPage);
    assertEquals(13 * line, laidOutHeight());
    act(Canvas.RIGHT);
    assertSame(file, Config.currentStream);
    assertEquals(14 * line, laidOutHeight());
    act(Canvas.RIGHT);
    assertNotSame(file, Config.currentStream);
    assertEquals(15 * line, laidOutHeight());
  }
}
