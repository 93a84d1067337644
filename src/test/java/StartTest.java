/*
 * Checks the start sequence: one SplashCanvas shows a 192-pixel-high image, swaps in the 100-pixel
 * c.bin image after a key, and then gives way to the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest extends PmmHarness
{
  @Test
  public void splashThenPromptThenMenuThatWraps() throws Exception
  {
    startToSplash();
    SplashCanvas splash = (SplashCanvas) current();
    assertEquals(192, ((Image) get(splash, "splashImage")).getHeight());
    pressUntil("the c.bin screen", () -> get(splash, "splashImage") != null
        && ((Image) get(splash, "splashImage")).getHeight() == 100, true);
    assertSame(splash, current());
    passSplashes();
    assertEquals(1, PMM.game.selectedRow);
    // The menu wraps: UP from row 1 selects row 8, and DOWN from row 8 selects row 1 again.
    act(Canvas.UP);
    assertEquals(8, PMM.game.selectedRow);
    act(Canvas.DOWN);
    assertEquals(1, PMM.game.selectedRow);
  }
}
