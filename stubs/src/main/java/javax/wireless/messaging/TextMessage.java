// Stand-in for the JSR-120 Wireless Messaging API (platform API, absent in MicroEmulator): called members only.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}
