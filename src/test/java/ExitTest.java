/*
 * Checks that main menu row 8 writes the mode, the font and the opened page to the Settings store,
 * shows the exit screen, and that a key then ends PMM.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExitTest extends PmmHarness
{
  @Test
  public void rowEightStoresTheSettingsShowsTheExitScreenAndAKeyEnds() throws Exception
  {
    start();
    open(3);
    press('7');
    press('1');
    SplashCanvas exit = (SplashCanvas) row(8);
    assertArrayEquals(new String[] {"2", "3", "3"}, settings());
    assertEquals(90, ((Image) get(exit, "splashImage")).getHeight());
    press('5');
    assertNull(PMM.midlet);
    assertNull(PMM.game);
  }
}
