import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph metrics are indexed by glyph code 0..255; codes 1..247 come from the resource, 0, 254 and
 * 255 are forced to width 1.
 */
public final class BitmapFont {

    public int[] glyphOffsets = new int[256];
    public short[] glyphWidths = new short[256];

    /**
     * Kept separately because glyphWidths zeroes glyphs 125..132 for layout, while drawing still
     * needs their real width.
     */
    public short[] originalCharWidths = new short[256];

    public int glyphHeight;

    private Image fontImage;

    /*
     * Font resource file (.bin):
     * - byte 0: line height, bytes 1-2: skipped
     * - for each glyph 1..247: x offset of the glyph in the font image (hi * 100 + lo), then glyph width
     * Glyphs 125..132 are drawn with their width but advance the cursor by 0.
     */
    public final void loadFont(int fontId) throws Exception {
        this.fontImage = null;
        this.fontImage = Image.createImage("/font" + fontId + ".fnt");
        InputStream is = getClass().getResourceAsStream("/font" + fontId + ".bin");
        int i = 1;
        this.glyphHeight = is.read();
        is.read();
        is.read();
        try {
            while (i <= 247) {
                // Offset is stored as two bytes combined in base 100, e.g. bytes 3 and 47 give x =
                // 347.
                this.glyphOffsets[i] = (is.read() * 100) + is.read();
                this.glyphWidths[i] = (short) is.read();
                this.originalCharWidths[i] = this.glyphWidths[i];
                // Glyphs 125..132 keep their drawn width but advance the cursor by 0, so they
                // overlay the neighbouring glyph.
                if (i > 124 && i < 133) {
                    this.glyphWidths[i] = 0;
                }
                i++;
            }
        } catch (Exception e) {
        }
        is.close();
        this.glyphWidths[0] = 1;
        this.originalCharWidths[0] = 1;

        this.glyphWidths[254] = 1;
        this.originalCharWidths[254] = 1;

        this.glyphWidths[255] = 1;
        this.originalCharWidths[255] = 1;
    }

    public final void loadDefaultFont() throws Exception {
        loadFont(Config.fontId);
        // Integer division; e.g. a 320 pixel screen with glyphHeight 14 gives 22 rows.
        Config.linesPerImage = GameCanvas.screenHeight / glyphHeight;
    }

    /*
     * Draws a single glyph from the font image.
     */

    public final void drawGlyph(Graphics gc, int glyphIdx, int cursorX, int cursorY) {

        // Uses originalCharWidths so zero-advance glyphs are still drawn at full width.
        gc.drawRegion(this.fontImage, this.glyphOffsets[glyphIdx], 0, this.originalCharWidths[glyphIdx], this.glyphHeight, 0, cursorX, cursorY, 0);
    }

    public final void drawTextBox(Graphics gc, int[] text, int offsetX, int offsetY, int w, int height, boolean drawBorder) {
        int textWidth = 0;
        int i = text.length - 1;

        int j = 0;
        while (j <= i) {
            textWidth += this.glyphWidths[text[j]];
            j++;
        }

        // text is laid out right to left, centered in the box
        int cursor_x = offsetX + w - ((w - textWidth) / 2);
        int cursor_y = offsetY + ((height - this.glyphHeight) / 2);

        // char processing loop
        j = 0;
        while (j <= i) {
            cursor_x -= this.glyphWidths[text[j]];

            // Stops once the cursor has moved more than w left of offsetX.
            if (offsetX - cursor_x > w) {
                break;
            }

            drawGlyph(gc, text[j], cursor_x, cursor_y);
            j++;
        }

        gc.setStrokeStyle(Graphics.SOLID);
        gc.drawRect(offsetX - 2, offsetY - 2, w + 4, height + 4);

        if(drawBorder) {
            gc.setStrokeStyle(Graphics.DOTTED);
            gc.drawRect(offsetX, offsetY, w, height);
        }
    }

    /**
     * Draws glyphs 0..strLen inclusive right to left from x; returns true when the row overflowed
     * width.
     */
    public final boolean drawTextRow(Graphics gc, int[] str, int strLen, int x, int y, int width) {

        int cursor_x = x;

        int j = 0;

        // Inclusive bound: str needs at least strLen + 1 entries.
        while (j <= strLen) {
            cursor_x -= this.glyphWidths[str[j]];

            if (x - cursor_x > width) {
                break;
            }

            drawGlyph(gc, str[j], cursor_x, y);
            j++;
        }

        return x - cursor_x > width;
    }

    public final int drawWrappedText(Graphics gc, int[] text, int strLen, int startX, int startY, int width, int leftMargin) {
        int textLen = 0;
        // A word can run to the end of the text, and its glyphs are stored from index 1.
        int[] word = new int[strLen + 1];
        int textStartX = startX - leftMargin;
        int cursor_y = startY;

        do {
            int wordLen = 0;
            int wordWidth = 0;
            int glyphIdx;
            // collect one word; glyph 151 ends a word
            do {
                glyphIdx = text[textLen++];
                wordLen++;
                // wordLen is incremented first, so word[0] is never written by this loop and keeps
                // its previous value.
                word[wordLen] = glyphIdx;
                wordWidth += this.glyphWidths[glyphIdx];
            } while (glyphIdx != 151 && textLen < strLen);

            // wrap to the next line if the word does not fit
            if (width - (startX - textStartX) < wordWidth) {
                textStartX = startX;
                cursor_y += this.glyphHeight;
            }

            // Draws word[0..wordLen] inclusive, including the stale or zero word[0] slot.
            for (int k = 0; wordLen >= k; k++) {
                textStartX -= this.glyphWidths[word[k]];
                drawGlyph(gc, word[k], textStartX, cursor_y);
            }
        } while (textLen < strLen);

        // Returns the total height used, at least one line.
        return cursor_y + this.glyphHeight - startY;
    }

}
