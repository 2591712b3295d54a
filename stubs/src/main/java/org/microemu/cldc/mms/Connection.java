// Stands in for the phone's MMS service (the MMSC), since neither MicroEmulator nor a registry
// provides it: each sent message is a file in the folder named by the property mms.store.dir.
package org.microemu.cldc.mms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The "mms:" protocol for MicroEmulator's Connector. A client connection ("mms://+5550001:appid")
 * stores each sent message as "appid-millis-n.mms" (written under a temporary name, then renamed);
 * a server connection ("mms://:appid") hands out each file of its app id once, oldest first, and
 * deletes it. The sender's number is the property mms.phone.number (default "+5550000").
 */
public class Connection implements ClosedConnection, MessageConnection {
	private static final long POLL_MILLIS = 200;
	private static int counter;
	private String number, appId;
	private volatile boolean closed;
	private volatile MessageListener listener;
	private Thread poller;

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!name.startsWith("mms://")) throw new IllegalArgumentException("Invalid URL: " + name);
		Connection c = new Connection();
		int i = name.indexOf(':', 6);
		c.number = i < 0 ? name.substring(6) : name.substring(6, i);
		c.appId = i < 0 ? "" : name.substring(i + 1);
		return c;
	}

	public Message newMessage(String type) {
		if (!MULTIPART_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Unsupported type: " + type);
		}
		return new MmsMessage("mms://" + number + ":" + appId, null, null);
	}

	public void send(Message message) throws IOException {
		check(true);
		// A message that is not multipart fails here with ClassCastException, not the
		// IllegalArgumentException of JSR 205; no size limit is enforced either.
		MultipartMessage m = (MultipartMessage) message;
		File dir = storeDir();
		File tmp = File.createTempFile(".send-", ".tmp", dir);
		try {
			long now = System.currentTimeMillis();
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			try {
				writeString(out, System.getProperty("mms.phone.number", "+5550000"));
				writeString(out, m.getSubject());
				out.writeLong(now);
				MessagePart[] parts = m.getMessageParts();
				out.writeInt(parts.length);
				for (int i = 0; i < parts.length; i++) {
					writeString(out, parts[i].getMIMEType());
					writeString(out, parts[i].getContentID());
					writeString(out, parts[i].getContentLocation());
					writeString(out, parts[i].getEncoding());
					byte[] content = parts[i].getContent();
					out.writeInt(content.length);
					out.write(content);
				}
			} finally {
				out.close();
			}
			// Zero-padded, so sorting the names puts the messages in the order they were sent.
			while (true) {
				try {
					String name = String.format("%s-%013d-%06d.mms", appId, now, next());
					Files.move(tmp.toPath(), new File(dir, name).toPath());
					return;
				} catch (FileAlreadyExistsException e) { }
			}
		} finally {
			tmp.delete();
		}
	}

	public Message receive() throws IOException {
		check(false);
		while (true) {
			File dir = storeDir();
			String[] names = pending();
			for (int i = 0; i < names.length; i++) {
				// Renaming claims the file, so another receiver on the same store cannot get it too.
				File taken = new File(dir, "." + names[i] + "-" + UUID.randomUUID());
				if (new File(dir, names[i]).renameTo(taken)) {
					try {
						return read(taken);
					} finally {
						taken.delete();
					}
				}
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				throw new InterruptedIOException("Interrupted");
			}
			if (closed) throw new InterruptedIOException("Connection closed");
		}
	}

	/**
	 * The first listener starts a daemon thread that tells the current listener once about each
	 * message file of this app id, those already waiting included, until close().
	 */
	public synchronized void setMessageListener(MessageListener l) throws IOException {
		check(false);
		listener = l;
		if (poller != null || l == null) return;
		poller = new Thread("MMSC " + appId) {
			public void run() {
				Set<String> told = new HashSet<String>();
				while (!closed) {
					try {
						String[] names = pending();
						told.retainAll(Arrays.asList(names));
						for (int i = 0; i < names.length; i++) {
							MessageListener current = listener;
							if (current != null && !closed && told.add(names[i])) {
								current.notifyIncomingMessage(Connection.this);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(POLL_MILLIS);
					} catch (InterruptedException e) { }
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	public synchronized void close() {
		closed = true;
		if (poller != null) poller.interrupt();
	}

	private void check(boolean client) throws IOException {
		if (closed) throw new IOException("Connection closed");
		if (client != (number.length() > 0)) {
			throw new IOException((client ? "Not a client" : "Not a server") + " connection");
		}
	}

	private static synchronized int next() {
		return ++counter;
	}

	private static File storeDir() throws IOException {
		String home = System.getProperty("user.home");
		File dir = new File(System.getProperty("mms.store.dir", home + "/.microemulator/mms"));
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("Cannot create " + dir);
		}
		return dir;
	}

	/** The names of this app id's message files, oldest first. */
	private String[] pending() throws IOException {
		String[] names = storeDir().list();
		if (names == null) return new String[0];
		int n = 0;
		for (int i = 0; i < names.length; i++) {
			String s = names[i];
			if (s.startsWith(appId + "-") && s.substring(appId.length() + 1).matches("\\d+-\\d+\\.mms")) {
				names[n++] = s;
			}
		}
		names = Arrays.copyOf(names, n);
		Arrays.sort(names);
		return names;
	}

	private Message read(File file) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			String address = "mms://" + readString(in) + ":" + appId;
			MmsMessage m = new MmsMessage(address, readString(in), new Date(in.readLong()));
			for (int i = in.readInt(); i > 0; i--) {
				String mime = readString(in), id = readString(in);
				String location = readString(in), enc = readString(in);
				byte[] content = new byte[in.readInt()];
				in.readFully(content);
				m.addMessagePart(new MessagePart(content, 0, content.length, mime, id, location, enc));
			}
			return m;
		} finally {
			in.close();
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) out.writeUTF(s);
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
