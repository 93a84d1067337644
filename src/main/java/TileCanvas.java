/*
 * Multi-tap text entry that builds a search term as a stack of tile codes and hands it to the page
 * viewer's search. Each digit key, and '#' as key 10, owns a row of tiles. A press opens a new
 * stack slot, and pressing the same key again within one second cycles that slot through the row.
 * selectTile draws the row with the chosen tile highlighted and stores the tile through pushTile,
 * which joins it with the tile below through mergeTop and redraws the input line. drawBoard puts
 * everything into an off-screen image that paint copies.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileCanvas extends Canvas
{
  /**
   * Row k lists the tiles offered by key k, and index 10 is '#'. The constructor may swap in
   * altKeyTiles; because the field is static, the swap stays in force for later instances.
   */
  private static int[][] keyTiles =
  {
    {151,156,181}, //0
    {160,1,159,3,152,184,189,172,2,161,154,155,180}, //1
    {21,133,25,29}, //2
    {7,5,9,11,4}, //3
    {53,57,61,65}, //4
    {45,47,49,51,145}, //5
    {33,137,37,41}, //6
    {109,15,113,121,13,117,119,17}, //7
    {89,93,97,141,101,105}, //8
    {69,73,77,81}, //9
    {162,163,164,165,166,167,168,169,170,171} //10
  };
  private final static int[][] altKeyTiles =
  {
    {162,163,164,165,166,167,168,169,170,171}, //0
    {160,1,159,3,152,184,189,172,2,161,154,155,180}, //1
    {33,137,37,41}, //2
    {7,5,21,133,25,29}, //3
    {69,73,77,81}, //4
    {53,57,61,65}, //5
    {45,47,49,51,145}, //6
    {15,121,4,9,11,13,17}, //7
    {105,109,113,119,117}, //8
    {89,93,97,141,101}, //9
    {151,156,181} //10
  };

  /**
   * Each entry is the last valid index of the matching keyTiles row, not its length: row 0 holds
   * three tiles and its count is 2, so repeatCount runs from 0 to 2.
   */
  private static int[] keyTileCounts = {2,12,3,4,3,4,3,7,5,3,9};
  private final static int[] altKeyTileCounts = {9,12,3,5,3,3,4,6,4,4,2};
  private final static int[] headerTiles =
      {35,56,28,36,16,121, 151,15,7,145,113,172};
  private final static int[] bottomTiles =
      {23,50,7,121,151,7,45,7,107,120,151,35,56,28,36,16,151,99,104,124,46,
      151,156,151,49,7,151,91,60,8,49,151,45,115,124,46,160};
  /**
   * Public because the page viewer shows it in a ResultCanvas when a search reaches the last page
   * without a match.
   */
  public final static int[] statusTiles = {15,7,145,119,151,107,16,49,45,151,
      111,76,50,151,123,8,91,26,151,111,60,46,160};
  private final static int[] submitTiles = {35,56,28,36,16};
  private final static int[] clearTiles = {23,8,51,143,60,26};

  private static int boardWidth = 128;
  public Displayable previous;
  private Image screenImage;
  private Image boardImage;
  private Image digitImage;
  private Graphics screenGraphics;
  private Graphics boardGraphics;
  private Graphics digitGraphics;
  private int selectedButton = Canvas.RIGHT;
  public int currentTile;
  public int lastKey = 0;
  public int repeatCount = 0;
  /**
   * Set on each key release. A press more than 1000 ms later starts a new slot, even for the same
   * key.
   */
  public long lastKeyReleaseTime;
  /**
   * Static, so text typed in one TileCanvas is still present in the next. stackTop indexes the
   * slot being edited, and -1 means the stack is empty.
   */
  private static int[] tileStack = new int[30];
  private static int stackTop = -1;
  /**
   * True when drawTextRow returns true or stackTop exceeds 28. While it is set, presses neither
   * open a slot nor store a tile, so stackTop never passes 29, the last index.
   */
  private boolean locked = false;

  public TileCanvas(Displayable previous)
  {
    this.previous = previous;

    setFullScreenMode(true);

    /* Set up the board */
    boardWidth = getWidth() - 2 * TileImages.tileWidth;
    boardImage = Image.createImage(boardWidth,
        GameCanvas.menuFont.glyphHeight);
    boardGraphics = boardImage.getGraphics();
    boardGraphics.setColor(TileImages.backgroundColor);
    boardGraphics.fillRect(0, 0, boardWidth, boardImage.getHeight());

    // Set up the input display
    digitImage = Image.createImage(boardWidth,
        GameCanvas.menuFont.glyphHeight);
    digitGraphics = digitImage.getGraphics();
    digitGraphics.setColor(TileImages.backgroundColor);
    digitGraphics.fillRect(0, 0, boardWidth, digitImage.getHeight());
    screenImage = Image.createImage(getWidth(), getHeight());
    screenGraphics = screenImage.getGraphics();

    // If the platform property contains the matched maker string, the alternative layout is used.
    // A null property makes indexOf throw, and the catch then keeps the default layout.
    try // Use the appropriate set of keys
    {
      if (System.getProperty("microedition.platform").indexOf(
          "SonyEricsson") >= 0)
      {
        keyTiles = altKeyTiles;
        keyTileCounts = altKeyTileCounts;
      }
    }
    catch (Exception ee)
    {
    }

    // 256 is neither a tile (below 255) nor backspace (255), so this call only clears the input
    // line and redraws what the static stack already holds.
    pushTile(256);
    drawBoard();
  }
  
  public final void paint(Graphics g)
  {
    g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  private void showSearchImage()
  {
    try
    {
      Image searchImage = Image.createImage("/s.bin");
      screenGraphics.drawImage(searchImage, (getWidth() - 48) / 2,
          (getHeight() - 48) / 2, Graphics.TOP | Graphics.LEFT);
      repaint();
      serviceRepaints();
    }
    catch(Exception ee)
    {
    }
  }

  private void drawBoard()
  {
    screenGraphics.drawImage(TileImages.backgroundImage, 0, 0,
      Graphics.TOP | Graphics.LEFT);

    // Draw the lookup board
    screenGraphics.drawImage(boardImage, TileImages.tileWidth,
      TileImages.tileHeight, Graphics.TOP | Graphics.LEFT);

    // Draw the heading
    GameCanvas.menuFont.drawTextRow(screenGraphics, headerTiles,
      headerTiles.length - 1,
      TileImages.tileWidth + boardWidth,
      TileImages.tileHeight + boardImage.getHeight(), boardWidth);

    // Draw the input display
    screenGraphics.drawImage(digitImage, TileImages.tileWidth,
        TileImages.tileHeight + 2 * boardImage.getHeight(),
        Graphics.TOP | Graphics.LEFT);

    screenGraphics.setColor(TileImages.highlightColor);
    screenGraphics.setStrokeStyle(Graphics.SOLID);
    screenGraphics.drawRect(TileImages.tileWidth,
        TileImages.tileHeight + 2 * boardImage.getHeight(),
        boardWidth, GameCanvas.menuFont.glyphHeight);

    screenGraphics.setColor(TileImages.highlightColor);

    // Draw the OK and Clear boxes
    GameCanvas.menuFont.drawTextBox(screenGraphics, submitTiles,
        TileImages.tileWidth + 3 * boardWidth / 4 - 26,
        TileImages.tileHeight + 3 * boardImage.getHeight() + 10,
        52,
        GameCanvas.menuFont.glyphHeight, selectedButton == Canvas.RIGHT);
    // Both boxes are 52 wide, so -26 centres them on a quarter and three quarters of the board.
    // OK is the right box and Clear the left.
    GameCanvas.menuFont.drawTextBox(screenGraphics, clearTiles,
        TileImages.tileWidth + boardWidth / 4 - 26,
        TileImages.tileHeight + 3 * boardImage.getHeight() + 10,
        52,
        GameCanvas.menuFont.glyphHeight, selectedButton == Canvas.LEFT);

    // Draw the status text
    GameCanvas.menuFont.drawWrappedText(screenGraphics, bottomTiles,
      bottomTiles.length, TileImages.tileWidth + boardWidth,
      TileImages.tileHeight + 5 * boardImage.getHeight() - 10, boardWidth, 0);
    repaint();
    serviceRepaints();
  }

  // Reset the 'last key hit' trackers
  private void resetKeyState()
  {
    lastKey = 0;
    repeatCount = 0;
  }

  // Tile class of a code (1, 2 or 4), used when merging ligatures
  private static int tileType(int code)
  {
    // Class 1 covers codes 0-4 and 151 upward, class 2 covers the listed codes, and class 4 covers
    // all others. mergeTop changes a pair only when the lower tile is class 4.
    if (code <= 4 | code >= 151)
      return 1;

    switch (code)
    {
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 117:
        case 118:
        case 119:
        case 120:
        case 145:
        case 146:
        case 147:
        case 148:
        return 2;
    }

    return 4;
  }

  // If two characters form a ligature, merge the codes of those characters
  private void mergeTop()
  {
    // Needs stackTop of at least 1; pushTile calls it only in that case.
    int nextToLast = tileStack[stackTop - 1];
    int last = tileStack[stackTop];
    // Joining pair: the top is class 2 or 4 and the tile below is class 4. If the lower code
    // leaves remainder 1 or 2 mod 4, it moves up by 2 and the top moves up by 1, so 21 and 5
    // become 23 and 6. Otherwise the lower code is already joined, and only an odd top is made
    // even.
    if (tileType(last) > 1 && tileType(nextToLast) == 4)
    {
      if ((nextToLast + 1) % 4 > 1)
      {
        nextToLast = nextToLast + 2;
        last = last + 1;
      }
      else if (last % 2 == 1)
      {
        last = last + 1;
      }
    }
    // A slot cycled to a code that does not merge leaves nextToLast joined to nothing: as on
    // Backspace, remainder 3 or 0 moves back by 2.
    else if (tileType(nextToLast) == 4 && (nextToLast + 1) % 4 < 2)
    {
      nextToLast = nextToLast - 2;
    }
    tileStack[stackTop - 1] = nextToLast;
    tileStack[stackTop] = last;
  }

  // Push a tile code onto the tile stack
  private void pushTile(int code)
  {
    if (code < 255) // Codes below 255 are added to the stack
    {
      // Overwrites the current slot, so cycling a key replaces its tile instead of adding one.
      // stackTop must already be 0 or more.
      tileStack[stackTop] = code;
      if (stackTop > 0)
        mergeTop();
    }
    else if (code == 255 && stackTop >= 0) // Backspace
    {
      // Runs after keyPressed has lowered stackTop, so this reads the tile now on top. A joined
      // class-4 code (remainder 3 or 0 mod 4) moves back by 2, so 23 becomes 21.
      currentTile = tileStack[stackTop];

        // If we've broken a ligature, remove an appropriate tile from the stack
       if (tileType(currentTile) == 4 && (currentTile + 1) % 4 < 2)
         tileStack[stackTop] -=2;
    }

    // The input line is cleared and redrawn on every call, and locked is then recomputed from that
    // redraw.
    digitGraphics.setColor(TileImages.backgroundColor);
    digitGraphics.fillRect(0, 0, boardWidth, digitImage.getHeight());

    // Draw the stack. locked shows whether we can add to the stack
    locked = GameCanvas.menuFont.drawTextRow(digitGraphics, tileStack,
        stackTop, boardWidth, 0, boardWidth) | stackTop > 28;
  }

  // Based on the key just pushed, show the matching characters
  private void selectTile(int key, int item)
  {
    int x = 0;

    boardGraphics.setColor(TileImages.backgroundColor);
    boardGraphics.fillRect(0, 0, boardWidth, boardImage.getHeight());

    // Keys 0 and 1 lay out their row left to right from x 0 with 2-pixel gaps. Other keys lay it
    // out right to left from the board's right edge with 4-pixel gaps.
    if (key > 1)
      x = boardWidth;

    currentTile = 0;
    while (currentTile <= keyTileCounts[key])
    {
      int w = GameCanvas.menuFont.glyphWidths[keyTiles[key][currentTile]];
      if (key > 1)
      {
        x -= w + 4;
      }

      if (currentTile == item)
      {
        // The highlight colour: the background darkened by 0x22 in each channel.
        boardGraphics.setColor(TileImages.highlightColor);
        boardGraphics.fillRect(x, 0, w, boardImage.getHeight());

        boardGraphics.setColor(TileImages.backgroundColor);
      }

      GameCanvas.menuFont.drawGlyph(boardGraphics, keyTiles[key][currentTile], x, 0);

      if (key < 2)
        x += w + 2;

      currentTile = currentTile + 1;
    }

    // Stores the chosen tile in the current slot and redraws the input line; the board is composed
    // afterwards.
    pushTile(keyTiles[key][item]);

    drawBoard();
  }

  public final void keyPressed(int keyCode)
  {
    // '#' becomes ':', the character after '9', so the range test below admits it and keyCode -
    // '0' gives row 10.
    if (keyCode == '#')
      keyCode = ':';

    int selection = -1;

    if (keyCode > '/' && keyCode < ';')
    {
      // A different key, or the same key after a one-second pause, opens a new slot unless locked.
      // resetKeyState clears lastKey, so the else branch below restarts the cycle at 0.
      if (lastKeyReleaseTime < System.currentTimeMillis() - 1000 |
          lastKey != keyCode)
      {
        resetKeyState();
        if (!locked)
          stackTop = stackTop + 1;
      }
      if (lastKey == keyCode)
      {
        repeatCount++;

        // The count wraps after the last index: with a count of 2, successive presses give 0, 1,
        // 2, 0.
        if (repeatCount > keyTileCounts[keyCode - '0'])
          repeatCount = 0;
      }
      else
      {
        repeatCount = 0;
        lastKey = keyCode;
      }

      // When locked, the press is still tracked, but nothing is drawn or stored.
      if (!locked)
        selectTile(keyCode - '0', repeatCount);
    }
    else if (keyCode == -8 ||
        (getGameAction(keyCode) == Canvas.RIGHT && selectedButton == Canvas.RIGHT))
    {
      resetKeyState();
      // A non-digit lastKey makes the next digit press always open a fresh slot.
      lastKey = keyCode;
      // Drops the top slot; pushTile(255) then unjoins the tile that has become the top.
      if (stackTop >= 0)
      {
        stackTop = stackTop - 1;
        pushTile(255);
      }
    }
    else
    {
      // RIGHT and LEFT only move the box highlight. FIRE acts on the highlighted box, '*' acts as
      // OK, and any other key acts as the left box.
      if (getGameAction(keyCode) == Canvas.RIGHT)
        selectedButton = Canvas.RIGHT;
      else if (getGameAction(keyCode) == Canvas.LEFT)
        selectedButton = Canvas.LEFT;
      else if (getGameAction(keyCode) == Canvas.FIRE)
        selection = selectedButton;
      else if (keyCode == '*')
        selection = Canvas.RIGHT;
      else
        selection = Canvas.LEFT;
    }

    if (selection != -1)
    {
      if (selection == Canvas.RIGHT)
      {
        // Needs at least two tiles. The search receives stackTop + 1 tiles, the whole stack, and
        // previous as its return screen.
        if (stackTop > 0)
        {
          showSearchImage();
          GameCanvas.pageViewer.startSearch(tileStack, stackTop + 1, previous);
        }
      }
      else
      {
        PMM.display.setCurrent(previous);
      }
    }
    else
      drawBoard();
  }

  public final void keyReleased(int keyCode)
  {
    lastKeyReleaseTime = System.currentTimeMillis();
  }

  // Let the held key codes -8 and -4 repeat
  public final void keyRepeated(int keyCode)
  {
    if (keyCode == -8 | keyCode == -4)
      keyPressed(keyCode);
  }
}
