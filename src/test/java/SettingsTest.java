/*
 * Checks that a Settings store of three records sets the mode, the font and the bookmark at start,
 * and that row 8 writes them back.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The "Settings" store: read at start, written by row 8 before the exit screen. */
public class SettingsTest extends PmmHarness
{
  @Test
  public void rowTwoOpensTheRestoredBookmarkAndRowEightRewritesTheRecords() throws Exception
  {
    startToSplash();
    addSettings("2", "3", "5");
    passSplashes();
    assertEquals(2, GameCanvas.mode);
    assertEquals(3, Config.fontId);
    assertEquals(16, Config.glyphSet.glyphHeight);
    assertTrue(row(2) instanceof Config);
    assertEquals(5, Config.currentPage);
    assertEquals(5, Config.bookmarkPage);

    // Opening page 4 and pressing '1' for font 4 change the second and third records.
    open(4);
    press('1');
    row(8);
    assertArrayEquals(new String[] {"2", "4", "4"}, settings());
  }
}
