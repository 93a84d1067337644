/*
 * Wraps the MIDP record store calls so that none of them throws: a failure yields a null store, an
 * id of -1, an empty string or a count of 0, or is ignored. Values are stored as strings,
 * converted with the platform default encoding in both directions.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
{
    public static RecordStore openStore(String storeName)
    {
        try
        {
            // The true flag creates the store if it does not exist.
            return RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static void closeStore(RecordStore store)
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {}
    }

    public static int appendRecord(RecordStore store, String data)
    {
        try
        {
            // The length is the encoded byte count, as in writeRecord.
            return store.addRecord(data.getBytes(), 0, data.getBytes().length);
        }
        catch (Exception e)
        {
            // Record ids start at 1, so -1 marks a failure.
            return -1;
        }
    }

    public static void writeRecord(RecordStore store, String data, int recordId)
    {
        try
        {
            store.setRecord(recordId, data.getBytes(), 0, data.getBytes().length);
        }
        catch (Exception e)
        {}
    }

    public static String readRecord(RecordStore store, int recordId)
    {
        try
        {
            byte[] data = store.getRecord(recordId);
            // getRecord returns null for a record with no data; that case and any error both read
            // as an empty string.
            if (data != null)
            {
                return new String(data);
            }
            return "";
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static int recordCount(RecordStore store)
    {
        try
        {
            return store.getNumRecords();
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
