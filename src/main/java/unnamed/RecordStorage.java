/*
 * Collects values in an in-memory byte buffer through the DataOutputStream out, and reads record 1
 * back from a named record store. The constructor opens the store with create set to true and
 * closes it at once, so the store exists before readRecord runs. Each write swallows IOException,
 * and readRecord returns null when the store or the record can't be read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{

    ByteArrayOutputStream buffer;

    public RecordStorage(String name)
    {
        storeName = name;
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            store.closeRecordStore();
        }
        catch (Exception ex) { }
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    /** 
     * Writes into the in-memory buffer; write errors are ignored.
     */
    public final void writeInt(int n)
    {
        try
        {
            out.writeInt(n);
        }
        catch (IOException ex) { }
    }

    public final void writeShort(int n)
    {
        try
        {
            out.writeShort(n);
        }
        catch (IOException ex) { }
    }

    public final void writeBoolean(boolean n)
    {
        try
        {
            out.writeBoolean(n);
        }
        catch (IOException ex) { }
    }

    public final void writeUTF(String s)
    {
        try
        {
            out.writeUTF(s);
        }
        catch (IOException ex) { }
    }

    public DataOutputStream out;

    String storeName;
    RecordStore store = null;
    
    
    /** Reads the first record of the store, or null on failure. */
    public final byte[] readRecord()
    {
        byte[] data = null;        
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            // Record IDs in a record store start at 1, so this is the first record ever added.
            data = store.getRecord(1);
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            // Errors while closing are ignored, so a failed read still returns null.
            try
            {
                store.closeRecordStore();
            }
            catch (Exception closeError) { }
        }
        return data;
    }
}
