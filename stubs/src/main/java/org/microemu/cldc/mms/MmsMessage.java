// Stands in for the phone's MMS service (the MMSC), since neither MicroEmulator nor a registry
// provides it.
package org.microemu.cldc.mms;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * A multipart message as made by Connection.newMessage (to send) or read from the store (received).
 */
class MmsMessage implements MultipartMessage {
	private final String address;
	private final Date timestamp;
	private String subject;
	private final Vector<MessagePart> parts = new Vector<MessagePart>();

	MmsMessage(String address, String subject, Date timestamp) {
		this.address = address;
		this.subject = subject;
		this.timestamp = timestamp;
	}

	public String getAddress() {
		return address;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void addMessagePart(MessagePart part) {
		// A null part or a repeated content ID is accepted here, where JSR 205 rejects both.
		parts.addElement(part);
	}

	public MessagePart[] getMessageParts() {
		return parts.toArray(new MessagePart[parts.size()]);
	}
}
