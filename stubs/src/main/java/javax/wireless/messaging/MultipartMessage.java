// Stands in for the phone's MMS service (JSR 205 API), since neither MicroEmulator nor a
// registry provides it.
package javax.wireless.messaging;

/**
 * An MMS message: a subject and its parts.
 */
public interface MultipartMessage extends Message {
	String getSubject();

	void setSubject(String subject);

	void addMessagePart(MessagePart part);

	/** The parts in the order they were added. */
	MessagePart[] getMessageParts();
}
