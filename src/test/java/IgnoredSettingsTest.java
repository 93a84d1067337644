/*
 * Checks that a Settings store of two records is ignored at start: mode, font and bookmark keep
 * their defaults, so row 2 opens page 0.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class IgnoredSettingsTest extends PmmHarness
{
  @Test
  public void aStoreWithoutExactlyThreeRecordsIsNotRead() throws Exception
  {
    startToSplash();
    addSettings("2", "3");
    passSplashes();
    assertEquals(1, GameCanvas.mode);
    assertEquals(2, Config.fontId);
    assertEquals(0, Config.savedBookmark);
    row(2);
    assertEquals(0, Config.currentPage);
  }
}
