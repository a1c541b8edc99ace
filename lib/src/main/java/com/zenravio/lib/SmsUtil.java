package com.zenravio.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;

/** Static helpers of the library: JAD properties, splitting, int arrays kept in record 1 of an RMS store. */
public final class SmsUtil
{
	/** The JAD property, null when absent. */
	public static String getAppString(MIDlet midlet, String key)
	{
		return midlet.getAppProperty(key);
	}
	
	public static String[] split(String s, String delim)
	{
		return PayConfig.split(s, delim);
	}
	
	/** The ints of record 1 of store name (as many as stored), null when there is none. */
	public static int[] loadInts(String name)
	{
		RecordReader rr = new RecordReader();
		
		try
		{
			DataInputStream dis = rr.open(name);
			int[] values = new int[dis.available() / 4];
			
			for (int i = 0; i < values.length; i++)
			{
				values[i] = dis.readInt();
			}
			
			return values;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			rr.close();
		}
	}
	
	public static void saveInts(int[] values, String name)
	{
		RecordWriter rw = new RecordWriter();
		
		try
		{
			DataOutputStream dos = rw.open(name, false);
			
			for (int i = 0; i < values.length; i++)
			{
				dos.writeInt(values[i]);
			}
			
			rw.commit();
		}
		catch (Exception e)
		{
		}
		finally
		{
			rw.close();
		}
	}
}
