// Stands in for the phone's MMS service (JSR 205 API), since neither MicroEmulator nor a
// registry provides it.
package javax.wireless.messaging;

import java.util.Date;

/**
 * A message sent or received through a MessageConnection.
 */
public interface Message {
	/** The peer's address, e.g. "mms://+5550000:appid" for a received message. */
	String getAddress();

	/** When the message was sent. */
	Date getTimestamp();
}
