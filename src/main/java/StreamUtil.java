/*
 * Reads one text line byte by byte from a resource stream, and copies a rectangle of an image into
 * a new image.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class StreamUtil
{
    public static String readLine(InputStream is)
    {
        StringBuffer line = new StringBuffer();
        byte[] bytes = new byte[2];
        // Stays 0 until the first byte that is not CR or LF; newlines before it are skipped, so
        // blank lines and the LF after a CR are consumed by the next call.
        int state = 0;
        try
        {
            do
            {
                // stop at end of stream
                if (is.read(bytes, 0, 1) < 1)
                {
                    break;
                }
                if (bytes[0] == 10 || bytes[0] == 13)
                {
                    if (state != 0)
                    {
                        break;
                    }
                    else
                    {
                        continue;
                    }
                }
                state = 1;
                // Each byte becomes one char in 0..255, so text is read as single-byte characters.
                line.append((char)(bytes[0] & 0xff));
            }
            while (true);
        }
        catch (Exception e)
        {
            // A read error, or a null stream, returns what was gathered so far. For input
            // "12\r\n34", the first call gives "12" and the second gives "34" at end of stream.
            return line.toString();
        }
        return line.toString();
    }

    public static Image cropImage(Image source, int srcX, int srcY, int w, int h)
    {
        try
        {
            Image result = Image.createImage(w, h);
            result.getGraphics().drawRegion(source, srcX, srcY, w, h, 0, 0, 0, 0);
            return result;
        }
        catch (Exception e)
        {
            // On failure the result is a 1 by 1 image rather than null.
            return Image.createImage(1, 1);
        }
    }
}
