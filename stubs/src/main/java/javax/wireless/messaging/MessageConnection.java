// Stands in for the phone's MMS service (JSR 205 API), since neither MicroEmulator nor a
// registry provides it.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * "mms://<number>:<appid>" sends to that number; "mms://:<appid>" receives what is sent to appid.
 */
public interface MessageConnection extends Connection {
	/**
	 * The text and binary message types of the real interface are absent.
	 */
	String MULTIPART_MESSAGE = "multipart";

	/** A new message of the given type, addressed to this connection's peer. */
	Message newMessage(String type);

	void send(Message message) throws IOException;

	/** Blocks until a message arrives. */
	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
