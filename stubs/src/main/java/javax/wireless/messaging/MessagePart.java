// Stands in for the phone's MMS service (JSR 205 API), since neither MicroEmulator nor a
// registry provides it.
package javax.wireless.messaging;

/**
 * One part of a MultipartMessage: content bytes with their MIME type, id, location and encoding.
 */
public class MessagePart {
	private final byte[] content;
	private final String mimeType, contentId, contentLocation, encoding;

	public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
			String contentLocation, String enc) {
		// A null MIME type is kept here, where JSR 205 throws IllegalArgumentException.
		content = new byte[length];
		System.arraycopy(contents, offset, content, 0, length);
		this.mimeType = mimeType;
		this.contentId = contentId;
		this.contentLocation = contentLocation;
		encoding = enc;
	}

	/** A copy of the content. */
	public byte[] getContent() {
		return content.clone();
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getContentID() {
		return contentId;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public String getEncoding() {
		return encoding;
	}
}
