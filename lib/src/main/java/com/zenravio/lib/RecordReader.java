/*
 * Reads record 1 of a named RMS record store into memory and returns it as a DataInputStream; the
 * store is closed before returning, so only the stream needs close().
 */
package com.zenravio.lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordReader
{
	private ByteArrayInputStream bais;
    private DataInputStream dis;

    public final DataInputStream open(String name) throws RecordStoreException
    {
        // Throws when the store does not exist, which NETLib uses to detect missing data.
        RecordStore rs = RecordStore.openRecordStore(name, false);
        bais = new ByteArrayInputStream(rs.getRecord(1));
        dis = new DataInputStream(bais);
        rs.closeRecordStore();
        System.gc();
        return dis;
    }

    public final void close()
    {
        try
        {
            if (dis != null)
            {
                dis.close();
            }
            dis = null;
            bais = null;
        }
        catch (Exception e)
        {
        }
        System.gc();
    }
}
