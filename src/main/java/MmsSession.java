import java.util.Vector;

import javax.wireless.messaging.MessagePart;

/**
 * What SendImageForm fills in for MessageSender: subject, recipient ("mms://+5550001") and the
 * message parts, kept in the order they were added.
 */
public class MmsSession {
	/**
	 * Subject and recipient stay null until set.
	 */
	private String subject;
	private String recipient;
	private Vector parts = new Vector();

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void addMessagePart(MessagePart part) {
		parts.addElement(part);
	}

	/**
	 * The parts added so far, as MessagePart elements.
	 */
	public Vector getMessageParts() {
		// This is the live Vector, not a copy, so parts added later show in it.
		return parts;
	}
}
