/**
 * type 0 is a leaf that opens the page in value; any other type is the id of a sublist to load.
 */
public final class MenuEntry
{
    public int type;
    public int value;
    public int[] textCodes;

    public MenuEntry(int textLength)
    {
        type = 0;
        value = 0;
        textCodes = new int[textLength];
    }
}
