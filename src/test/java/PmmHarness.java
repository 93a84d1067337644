import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts PMM in MicroEmulator's headless host inside the test's JVM, so that a test sees PMM's
 * statics and screens, and presses keys on the screen that PMM shows.
 */
public abstract class PmmHarness
{
  /** Starts PMM and waits for its splash. */
  static void startToSplash()
  {
    // With the system class loader, PMM's classes are the ones the test reads, so its statics are
    // shared. Records are kept in memory.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet", "PMM"});
    waitFor("the splash", () -> current() instanceof SplashCanvas);
  }

  /** Starts PMM and answers the splash and the c.bin screen. */
  static void start()
  {
    startToSplash();
    passSplashes();
  }

  /** Presses a key on the splash screens until the main menu shows. */
  static void passSplashes()
  {
    pressUntil("the main menu", () -> PMM.game != null && current() == PMM.game, true);
  }

  static Canvas current()
  {
    // The display is null until PMM has started. Screens that are not a Canvas read as null.
    Displayable d = PMM.display == null ? null : PMM.display.getCurrent();
    return d instanceof Canvas ? (Canvas) d : null;
  }

  static Canvas press(int key)
  {
    Canvas c = current();
    // Both the press and the release are sent. The sleep gives a screen switch time to show.
    key(c, "keyPressed", key);
    key(c, "keyReleased", key);
    sleep(30);
    return current();
  }

  /** Calls a key handler that the screen makes public; a screen without one ignores the key. */
  static void key(Canvas c, String handler, int key)
  {
    try
    {
      // getMethod finds only public handlers. Any other exception, including one thrown inside the
      // handler, fails the test.
      c.getClass().getMethod(handler, int.class).invoke(c, key);
    }
    catch (NoSuchMethodException e)
    {
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  /** Presses the key of a game action, such as Canvas.FIRE. */
  static Canvas act(int gameAction)
  {
    // The key code comes from the screen now showing, since key mappings belong to a Canvas.
    return press(current().getKeyCode(gameAction));
  }

  /** Back to the main menu, with row 1 selected. */
  static void toMenu()
  {
    PMM.display.setCurrent(PMM.game);
    waitFor("the main menu", () -> current() == PMM.game);
    // Set directly, so that row(n) can count its DOWN presses from row 1.
    PMM.game.selectedRow = 1;
  }

  /** Selects a main menu row from the main menu and presses FIRE. */
  static Canvas row(int n)
  {
    toMenu();
    // Row n takes n - 1 DOWN presses.
    for (int i = 1; i < n; i++)
      act(Canvas.DOWN);
    return act(Canvas.FIRE);
  }

  /** Opens a page the way a user does: row 3, its digits, then OK. */
  static void open(int page)
  {
    row(3);
    // Digits are typed as characters: page 12 presses '1' then '2'.
    for (char d : Integer.toString(page).toCharArray())
      press(d);
    assertTrue(act(Canvas.FIRE) instanceof Config);
    assertEquals(page, Config.currentPage);
  }

  interface Condition
  {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Condition c)
  {
    pressUntil(what, c, false);
  }

  /**
   * Waits, pressing a key on the splash screens when pressSplash is set: the splash and the c.bin
   * screen each wait for a key of their own, so the key is pressed again while one still shows.
   */
  static void pressUntil(String what, Condition c, boolean pressSplash)
  {
    // Give up after 20 seconds.
    long end = System.currentTimeMillis() + 20000;
    try
    {
      while (!c.holds())
      {
        assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        // '5' is pressed only while a splash shows. The 300 ms gap lets each splash take a key of
        // its own.
        if (pressSplash && current() instanceof SplashCanvas)
          key(current(), "keyPressed", '5');
        sleep(pressSplash ? 300 : 20);
      }
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  static void sleep(long ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
  }

  /** A private field of PMM's own code, read as the program holds it. */
  static Object get(Object owner, String name) throws Exception
  {
    // A Class as owner reads a static field, so there is no instance.
    Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner instanceof Class ? null : owner);
  }

  static int getInt(Object owner, String name) throws Exception
  {
    // The field must hold an int. Any other type fails the cast.
    return ((Integer) get(owner, name)).intValue();
  }

  /** The records of the "Settings" store, as strings. */
  static String[] settings()
  {
    RecordStore rs = RecordStoreUtil.openStore("Settings");
    String[] out = new String[RecordStoreUtil.recordCount(rs)];
    for (int i = 0; i < out.length; i++)
      out[i] = RecordStoreUtil.readRecord(rs, i + 1);
    RecordStoreUtil.closeStore(rs);
    return out;
  }

  static void addSettings(String... values)
  {
    RecordStore rs = RecordStoreUtil.openStore("Settings");
    for (String v : values)
      RecordStoreUtil.appendRecord(rs, v);
    RecordStoreUtil.closeStore(rs);
  }
}
