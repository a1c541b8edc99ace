/*
 * Sends one text SMS through the Wireless Messaging API and reports the outcome as a boolean
 * instead of throwing.
 */
package com.zenravio.lib;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SMSSender
{
	public boolean send(String sms[])
	{
		if (sms == null) 
		{
			return false;
		}
		
		MessageConnection connection = null;
		
		try
		{
			String url=sms[0];
			String content=sms[1];
			int index=url.indexOf("://");
			if(index==-1)
			{
				url=new StringBuffer("sms://").append(url).toString();
			}
			System.out.println(new StringBuffer(url).append("->").append(content).toString());
			connection = (MessageConnection)Connector.open(url);
			TextMessage textMessage = (TextMessage)connection.newMessage("text");
			textMessage.setAddress(url);
			textMessage.setPayloadText(content);
			connection.send(textMessage);
			connection.close();
			return true;
		}
		catch ( Exception e )
		{
			try
			{
				connection.close();
			}
			catch (Exception e1) 
			{
			}
			
			return false;
		}
		
	}
}
