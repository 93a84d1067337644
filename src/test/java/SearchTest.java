import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The search keypad and the search through the book's files. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest extends PmmHarness
{
  /**
   * Name order runs the test starting with "finds" first, and the tests share one PMM and the
   * keypad's static text.
   */
  @BeforeClass
  public static void startPmm()
  {
    start();
  }

  /** Types keys on the keypad, each in a slot of its own. */
  static void type(String keys)
  {
    for (char k : keys.toCharArray())
    {
      TileCanvas pad = (TileCanvas) current();
      // Clearing the release time keeps the press from counting as a repeat that cycles the
      // previous slot.
      pad.lastKeyReleaseTime = 0;
      press(k);
    }
  }

  /** Empties the keypad's input; the entered text outlives a TileCanvas. */
  static void keypad() throws Exception
  {
    TileCanvas pad = new TileCanvas(PMM.game);
    PMM.display.setCurrent(pad);
    waitFor("the keypad", () -> current() == pad);
    // Key -8 deletes the last slot. A stackTop of -1 means the input is empty.
    while (getInt(TileCanvas.class, "stackTop") >= 0)
      press(-8);
  }

  static int[] typed() throws Exception
  {
    int[] stack = (int[]) get(TileCanvas.class, "tileStack");
    // stackTop is the index of the last slot, so the length is stackTop + 1.
    int[] out = new int[getInt(TileCanvas.class, "stackTop") + 1];
    System.arraycopy(stack, 0, out, 0, out.length);
    return out;
  }

  /** Pixels of the reader's content area in the highlight colour. */
  static int highlighted()
  {
    Image screen = Config.bufferImage;
    int[] row = new int[screen.getWidth()];
    int n = 0;
    // Only the area inside the tiles is scanned, and alpha is masked off before comparing.
    for (int y = TileImages.tileHeight; y < screen.getHeight() - TileImages.tileHeight; y++)
    {
      screen.getRGB(row, 0, row.length, 0, y, row.length, 1);
      for (int x = TileImages.tileWidth; x < row.length - TileImages.tileWidth; x++)
        if ((row[x] & 0xffffff) == (TileImages.highlightColor & 0xffffff))
          n++;
    }
    return n;
  }

  /** Runs first, while no search has been made, so that '*' in the reader opens the keypad. */
  @Test
  public void findsATypedWordInALaterFileThenTheNextAndSaysWhenNoneIs() throws Exception
  {
    row(1);
    act(Canvas.FIRE);
    assertEquals(0, highlighted());
    assertTrue(press('*') instanceof TileCanvas);
    type("2");
    act(Canvas.FIRE);
    // The keypad stays with its text kept, so typing "35" extends the same input.
    assertTrue(current() instanceof TileCanvas);
    type("35");
    assertTrue(act(Canvas.FIRE) instanceof Config);
    // Pages 3 to 5 are the second file. After a search, '*' in the reader goes to the next match
    // instead of the keypad.
    assertEquals(4, Config.currentPage);
    assertTrue(highlighted() > 0);
    press('*');
    assertEquals(5, Config.currentPage);
    assertTrue(highlighted() > 0);

    keypad();
    type("89");
    // When nothing matches, a result screen shows, and a key returns to the keypad.
    assertTrue(act(Canvas.FIRE) instanceof ResultCanvas);
    assertTrue(press('5') instanceof TileCanvas);
  }

  /** Page 2 wraps the word onto the first line of its second image; the last page holds it too. */
  @Test
  public void matchesOnANewImageAndOnTheLastPageAreShown() throws Exception
  {
    keypad();
    type("57");
    act(Canvas.FIRE);
    assertEquals(2, Config.currentPage);
    // The view scrolls to the line where the matching image starts, 16 lines down.
    assertEquals(16 * Config.glyphSet.glyphHeight, getInt(Config.class, "scrollY"));
    assertTrue(highlighted() > 0);
    press('*');
    assertEquals(GameCanvas.lastPage, Config.currentPage);
  }

  @Test
  public void skipsMarksInsideAMatchAndNothingElse() throws Exception
  {
    // Page 0 holds the word broken by codes 0x7c, 0x85, 0x54 and 0x59; pages 1 and 3 hold it with
    // 0x7d and 0x58, and 0x84 and 0x55, inside.
    keypad();
    type("67");
    assertArrayEquals(new int[] {35, 110}, typed());
    act(Canvas.FIRE);
    assertEquals(1, Config.currentPage);
    // A length of 4 counts the two typed codes and the two marks skipped inside them.
    assertEquals(4, getInt(Config.class, "matchLength"));
    press('*');
    assertEquals(3, Config.currentPage);
    assertEquals(4, getInt(Config.class, "matchLength"));
  }

  @Test
  public void keypadMergesLigaturesAndUndoesThemOnDelete() throws Exception
  {
    keypad();
    // Key 2 alone gives code 21, and key 3's code 8 merges with it into 23.
    type("23");
    assertArrayEquals(new int[] {23, 8}, typed());
    // A second press of the same key within a second cycles the slot, and merges again.
    press('3');
    assertArrayEquals(new int[] {23, 6}, typed());
    // Cycling on to 4, which never merges, gives 21 back its own form.
    press('3');
    press('3');
    press('3');
    assertArrayEquals(new int[] {21, 4}, typed());
    press(-8);
    assertArrayEquals(new int[] {21}, typed());
    // Codes of class 1 never merge.
    type("02");
    assertArrayEquals(new int[] {21, 151, 21}, typed());
  }
}
