// Stand-in for the JSR-120 Wireless Messaging API (platform API, absent in MicroEmulator): called members only.
// Interfaces only: nothing handles sms:// at run time, so every SMS fails to send.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
