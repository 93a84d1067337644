/*
 * Lets the user type a page number with the digit keys and then either open it through
 * GameCanvas.pageViewer or go back. paint draws the prompt with the menu font, the current number
 * in a framed box and OK and Cancel buttons. It records textY so that the box and buttons sit
 * below however many lines the prompt took. keyPressed updates enteredNumber or the focused button
 * and caps the number at GameCanvas.lastPage. It then either acts on the selection or repaints.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NumberEntryCanvas extends Canvas
{
    private int enteredNumber = 0;
    /**
     * Top of the number box, set during paint from the height the prompt used.
     */
    private int textY;
    private int lineHeight;
    private int contentWidth;
    /**
     * Focused button: Canvas.RIGHT is OK, which opens the page, and Canvas.LEFT is Cancel; OK has
     * focus first.
     */
    private int selectedButton = Canvas.RIGHT;
    private boolean clamped = false;
    private Displayable previousScreen;
    /**
     * Glyph code sequences drawn with GameCanvas.menuFont for the prompt and the two button
     * labels.
     */
    private static final int[] promptCodes = {59, 108, 8, 49, 119, 151, 63, 92, 40, 120, 151, 107, 16, 49, 45, 151, 111, 76, 50, 151, 49, 7, 151, 15, 7, 49, 45, 151, 111, 108, 8, 19, 124, 46, 172};
    private static final int[] okButtonCodes = {27, 85, 10, 123, 85, 124, 85, 46};
    private static final int[] cancelButtonCodes = {23, 8, 51, 143, 60, 26};

    public NumberEntryCanvas(Displayable previousScreen)
    {
        this.previousScreen = previousScreen;
        setFullScreenMode(true);
        lineHeight = Font.getDefaultFont().getHeight();
        contentWidth = getWidth() - 2 * TileImages.tileWidth;
    }

    public final void paint(Graphics g)
    {
        try
        {
            g.drawImage(TileImages.backgroundImage, 0, 0, 0);
            // The return value of drawWrappedText is added to the prompt's top, which places the
            // box 10 pixels below the prompt.
            textY = 10 + TileImages.tileHeight + GameCanvas.menuFont.drawWrappedText(g, promptCodes, promptCodes.length, getWidth() - TileImages.tileWidth, TileImages.tileHeight, contentWidth, 0);
            // The number is drawn with a leading space, and the measured width of that string
            // centres it in the 80-pixel box.
            int fittedWidth = g.getFont().stringWidth(" " + enteredNumber);
            g.setColor(TileImages.highlightColor);
            g.setStrokeStyle(Graphics.SOLID);
            g.drawRect((getWidth() - 80) / 2, textY, 80, lineHeight);
            g.setColor(0);
            g.drawString(" " + enteredNumber, (getWidth() - fittedWidth) / 2, textY, 0);
            
            g.setColor(TileImages.highlightColor);
            // OK is centred at three quarters of the content width and Cancel at one quarter, each
            // 52 pixels wide; the last argument tells drawTextBox which one has focus.
            GameCanvas.menuFont.drawTextBox(g, okButtonCodes, TileImages.tileWidth + 3 * contentWidth / 4 - 26, textY + lineHeight + 20, 52, GameCanvas.menuFont.glyphHeight, selectedButton == Canvas.RIGHT);
            GameCanvas.menuFont.drawTextBox(g, cancelButtonCodes, TileImages.tileWidth + contentWidth / 4 - 26, textY + lineHeight + 20, 52, GameCanvas.menuFont.glyphHeight, selectedButton == Canvas.LEFT);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    public final void keyPressed(int key)
    {
        int selection = -1;
        // Each digit key, KEY_NUM0 to KEY_NUM9, appends a decimal digit.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
        {
            // After a cap the next digit starts a new number: with lastPage 150, typing 1, 6, 0
            // shows 150, and a following 7 gives 7, not 1507.
            if (clamped)
            {
                enteredNumber = 0;
                clamped = false;
            }
            enteredNumber = 10 * enteredNumber + (key - Canvas.KEY_NUM0);
        }
        else if (getGameAction(key) == Canvas.RIGHT)
        {
            selectedButton = Canvas.RIGHT;
        }
        else if (getGameAction(key) == Canvas.LEFT)
        {
            selectedButton = Canvas.LEFT;
        }
        else if (getGameAction(key) == Canvas.FIRE)
        {
            selection = selectedButton;
        }
        else if (key == Canvas.KEY_POUND)
        {
            selection = Canvas.RIGHT;
        }
        else
        {
            selection = Canvas.LEFT;
        }
        if (selection != -1)
        {
            if (selection == Canvas.RIGHT)
            {
                // OK passes PMM.game as the screen to return to, not previousScreen.
                GameCanvas.pageViewer.showBookmark(enteredNumber, PMM.game);
            }
            else
            {
                PMM.display.setCurrent(previousScreen);
            }
        }
        else
        {
            // Entry is capped at the last page, so a 3-digit entry above it shows as
            // lastPage until the next digit.
            if (enteredNumber > GameCanvas.lastPage)
            {
                enteredNumber = GameCanvas.lastPage;
                clamped = true;
            }
            repaint();
        }
    }
}
