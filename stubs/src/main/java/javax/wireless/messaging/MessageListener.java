// Stands in for the phone's MMS service (JSR 205 API), since neither MicroEmulator nor a
// registry provides it.
package javax.wireless.messaging;

/**
 * Told when a message arrives on a server MessageConnection.
 */
public interface MessageListener {
	void notifyIncomingMessage(MessageConnection connection);
}
