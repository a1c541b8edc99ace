package com.zenravio.lib;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** RMS record writer, the write twin of RecordReader: buffers one record, then stores it as record 1. */
final class RecordWriter
{
	private String store;
	private ByteArrayOutputStream baos;
	private DataOutputStream dos;
	
	/** Starts a record for store; flag is ignored. */
	final DataOutputStream open(String store, boolean flag)
	{
		this.store = store;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		return dos;
	}
	
	/** Writes the record: added to an empty store, else replaces record 1. */
	final void commit() throws RecordStoreException
	{
		byte[] data = baos.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(store, true);
		
		try
		{
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
		}
		finally
		{
			rs.closeRecordStore();
		}
	}
	
	final void close()
	{
		try
		{
			if (dos != null)
			{
				dos.close();
			}
		}
		catch (Exception e)
		{
		}
		
		store = null;
		baos = null;
		dos = null;
	}
}
