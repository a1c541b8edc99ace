package com.zenravio.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asynchronous network task: posts one request to the game service on its own thread, then always
 * reports to the listener. Body and answer are tagged values: 'I' int, 'S' UTF, 'B' int length + bytes.
 * Request: int id, byte n, n values (NETLib sends ints and strings). Answer: int status, UTF message, byte m, m values.
 */
final class RequestTask implements Runnable
{
	private NETLib listener;
	private Request request;
	private String url;
	
	final void start(NETLib listener, Request request, String url)
	{
		this.listener = listener;
		this.request = request;
		this.url = url;
		new Thread(this).start();
	}
	
	public void run()
	{
		listener.actionStart(request);
		HttpConnection c = null;
		
		try
		{
			c = (HttpConnection) Connector.open(url);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			DataOutputStream out = c.openDataOutputStream();
			out.writeInt(request.id);
			out.writeByte(request.params.length);
			
			for (int i = 0; i < request.params.length; i++)
			{
				Object p = request.params[i];
				
				if (p instanceof Integer)
				{
					out.writeByte('I');
					out.writeInt(((Integer) p).intValue());
				}
				else
				{
					out.writeByte('S');
					out.writeUTF((String) p);
				}
			}
			
			out.close();
			
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new IOException();
			}
			
			DataInputStream in = c.openDataInputStream();
			request.status = in.readInt();
			request.message = in.readUTF();
			Object[] results = new Object[in.readByte()];
			
			for (int i = 0; i < results.length; i++)
			{
				int tag = in.readByte();
				
				if (tag == 'I')
				{
					results[i] = new Integer(in.readInt());
				}
				else if (tag == 'S')
				{
					results[i] = in.readUTF();
				}
				else if (tag == 'B')
				{
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					results[i] = data;
				}
				else
				{
					throw new IOException();
				}
			}
			
			in.close();
			request.results = results;
			request.transportError = 0;
		}
		catch (Exception e)
		{
			request.transportError = 1;
		}
		finally
		{
			try
			{
				c.close();
			}
			catch (Exception e)
			{
			}
		}
		
		listener.actionEnd(request);
	}
}
