/*
 * Shows a full-screen white canvas with one centered image and blocks the calling thread until a
 * key is pressed. showSplash builds its image from bytes held in code plus the rest read from
 * l.bin, showPrompt shows /c.bin, and showExitScreen shows /e.bin and returns at once. keyPressed,
 * called on the UI event thread, sets the dismissed flag, which the show methods poll every 100
 * ms; once exitOnKey is set, a key ends the app instead.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private static final byte[] splashData = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, -105, 0, 0, 0, -64, 8, 3, 0, 0, 1, 73, -51, 49, -110, 0, 0, 3, 0, 80, 76, 84, 69, 0, 2, 58, 20, -122, 67, -121, -123, 48};
    private Image splashImage;

    private boolean dismissed = false;
    private boolean exitOnKey = false;

    public SplashCanvas() {
        setFullScreenMode(true);
    }

    private void loadSplashImage() {

        this.splashImage = null;
        InputStream is = getClass().getResourceAsStream("l.bin");

        if (is == null) {
            PMM.midlet.destroyApp(true);
        }

        // The buffer holds exactly the whole image, so l.bin must supply 10904 minus
        // splashData.length bytes.
        byte[] splashDataFull = new byte[10904];

        // the PNG header is kept in code, the rest of the image comes from l.bin
        System.arraycopy(splashData, 0, splashDataFull, 0, splashData.length);
        try {

            // readFully reads on until the buffer is full; a shorter l.bin throws, as a bad image
            // does.
            new DataInputStream(is).readFully(splashDataFull, splashData.length, 10904 - splashData.length);
            is.close();

            this.splashImage = Image.createImage(splashDataFull, 0, 10904);

        } catch (Exception e) {
            PMM.midlet.destroyApp(true);
        }
    }

    private void loadPromptImage() {
        this.splashImage = null;
        try {
            // On failure splashImage stays null.
            this.splashImage = Image.createImage("/c.bin");

        } catch (Exception e) {
        }
    }

    private void loadExitImage() {
        this.splashImage = null;

        try {
            this.splashImage = Image.createImage("/e.bin");

        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {

        g.setColor(0xFF, 0xFF, 0xFF);

        g.fillRect(0, 0, getWidth(), getHeight());
        // The HCENTER and VCENTER anchor places the image's center, not its corner, at the screen
        // center.
        g.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void showSplash() throws InterruptedException {

        loadSplashImage();
        repaint();
        PMM.display.setCurrent(this);

        // Polls instead of waiting on a lock; keyPressed sets dismissed from the event thread.
        do {
            Thread.sleep(100);
        } while (!this.dismissed);

        // Drops the reference so the splash image's memory can be reclaimed.
        this.splashImage = null;
    }

    public final void showPrompt() throws InterruptedException {

        // The key that dismissed the splash must not dismiss this screen too.
        this.dismissed = false;
        loadPromptImage();
        repaint();
        PMM.display.setCurrent(this);

        do {
            Thread.sleep(100);
        } while (!this.dismissed);

    }

    public final void showExitScreen() throws InterruptedException {

        loadExitImage();
        repaint();
        PMM.display.setCurrent(this);
         // From here on keyPressed calls destroyApp rather than setting dismissed, and nothing
         // waits for a key.
         this.exitOnKey = true;
    }

    public final void keyPressed(int vkey) {

        if (exitOnKey) {

            PMM.midlet.destroyApp(true);

        } else {
            this.dismissed = true;
        }
    }
}
