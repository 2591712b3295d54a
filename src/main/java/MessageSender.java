import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * Sends an MmsSession as one multipart message to its recipient's application id, on its own
 * thread so the screen is not blocked. A failure is printed and kept in error.
 */
public class MessageSender extends Thread {
	private MmsSession session;
	private String appId;
	/**
	 * Stays null after a successful send, so read it only after the thread has ended.
	 */
	Exception error;

	public MessageSender(MmsSession session, String appId) {
		this.session = session;
		this.appId = appId;
	}

	public void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(session.getRecipient() + ":" + appId);
			MultipartMessage message = (MultipartMessage) connection.newMessage(
					MessageConnection.MULTIPART_MESSAGE);
			message.setSubject(session.getSubject());
			Vector parts = session.getMessageParts();
			for (int i = 0; i < parts.size(); i++) {
				message.addMessagePart((MessagePart) parts.elementAt(i));
			}
			connection.send(message);
		} catch (Exception ex) {
			error = ex;
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					// A failing close is dropped so it never replaces the send error.
					connection.close();
				} catch (IOException ex) { }
			}
		}
	}
}
