package org.microemu.cldc.sms;

import gameservice.GameServer;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test code only: an accepting sms:// handler (MicroEmulator looks protocol handlers up by this name), to
 * play the paid path. It answers only while the system property "sms.accept" is true; each text sent
 * reaches the game-service stand-in as a verify SMS.
 */
public class Connection implements ConnectionImplementation
{
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
	{
		if (!Boolean.getBoolean("sms.accept"))
		{
			throw new ConnectionNotFoundException(name);
		}
		return new MessageConnection()
		{
			public Message newMessage(String type)
			{
				return new TextMessage()
				{
					String text;

					public void setAddress(String address)
					{
					}

					public void setPayloadText(String text)
					{
						this.text = text;
					}

					public String toString()
					{
						return text;
					}
				};
			}

			public void send(Message message)
			{
				((GameServer) System.getProperties().get("gameservice")).verify(message.toString());
			}

			public void close()
			{
			}
		};
	}
}
