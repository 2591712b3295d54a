/*
 * Listens for MMS on the midlet's application id and shows a one-part multipart message as an
 * image. The constructor starts a thread that opens the connection and registers this form as its
 * listener. notifyIncomingMessage then starts one thread per arrival, which calls the synchronized
 * receiveMessage. That method decodes either a 29x29 .rgb module grid through matrixToImage or an
 * encoded image, and shows it in an ImageResultForm with a sender and subject caption. Errors and
 * the waiting status go to statusForm, whose Back closes the connection.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public final class ReceiveForm extends Form implements CommandListener, MessageListener {

	/**
	 * Opened once in listen and closed by Back.
	 */
	private MessageConnection connection;
	private Message receivedMessage;
	/**
	 * Holds the PushRegistry result, which is only checked for being empty.
	 */
	private String[] connections;
	private Form statusForm;
	private Displayable previous;
	final Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * Static helper that lets the constructor's thread reach the private listen.
	 */
	static void startListen(ReceiveForm form)
	{
		form.listen();
	}

	public ReceiveForm(Displayable displayable) {
		super("MMS ReceiveQRCode - ");
		this.previous = displayable;
		statusForm = new Form("MMS ReceiveQRCode");
		statusForm.addCommand(this.backCommand);
		statusForm.setCommandListener(this);

		new Thread(new Runnable() {
			private final ReceiveForm receiveForm;

			{
				this.receiveForm = ReceiveForm.this;
			}


			public final void run() {
				ReceiveForm.startListen(this.receiveForm);
			}
		}).start();
	}

	/**
	 * The connection opens only once. If opening fails, connection stays null and the error is
	 * shown instead of the waiting text. listConnections(true) returns only connections with
	 * pending input, and when there are none the waiting text is shown.
	 */
	private void listen() {
		String url = "mms://:" + J2MEQRCodeMidlet.mmsAppId;

		if (connection == null) {
			try {
				connection = (MessageConnection) Connector.open(url);
				connection.setMessageListener(this);

			} catch (IOException ex) {
				ex.printStackTrace();
				statusForm.deleteAll();
				statusForm.append("Error - Exception:\n" + ex.toString());
				J2MEQRCodeMidlet.display.setCurrent(statusForm);
				return;
			}
		}
		connections = PushRegistry.listConnections(true);
		if (connections == null || connections.length == 0) {
			statusForm.deleteAll();
			statusForm.append("Waiting for MMS-ApplicationID - \n" + J2MEQRCodeMidlet.mmsAppId);

		}
		J2MEQRCodeMidlet.display.setCurrent(statusForm);
	}

	/**
	 * The listener callback returns at once; receive() blocks, so it runs on a new thread.
	 */
	public final void notifyIncomingMessage(final MessageConnection messageConnection) {
		(new Thread(new Runnable() {
			private final ReceiveForm receiveForm;

			{
				this.receiveForm = ReceiveForm.this;
			}

			public final void run() {
				this.receiveForm.receiveMessage();
			}
		})).start();
	}

	// One thread at a time, since the threads share receivedMessage.
	public final synchronized void receiveMessage() {


		try
		{
			// A null message is ignored.
			if((this.receivedMessage = this.connection.receive()) != null)
			{
				final String address = this.receivedMessage.getAddress();
				// Strip the "mms://" prefix and any trailing application id
				String sender = address.substring(6);
				int colon = sender.indexOf(":");
				if(colon != -1) {
					sender = sender.substring(0, colon);
				}
				// Messages that are not multipart are dropped without any notice.
				if(!(this.receivedMessage instanceof MultipartMessage))
				{
					return;
				}
				final MultipartMessage multipartMessage = (MultipartMessage)this.receivedMessage;
				final String subject = multipartMessage.getSubject();
				multipartMessage.getTimestamp().toString();
				final MessagePart[] parts = multipartMessage.getMessageParts();
				// Only a message with exactly one part is shown; others are dropped.
				if(parts != null && parts.length == 1)
				{
					Image image = null;
					final MessagePart messagePart = parts[0];
					String location = messagePart.getContentLocation();
					byte[] rgbData = messagePart.getContent();
					// Only a content location that equals ".rgb" exactly takes the module-grid
					// path; a part may have none. 841 is 29 * 29, one byte per module.
					if (".rgb".equals(location))
					{
						// An .rgb part must be exactly 841 bytes; any other length ends on the
						// status form with "Data Corrupted."
						if(841 != rgbData.length) {
							throw new IOException("Data Corrupted.");
						}
						boolean[][] matrix = new boolean[29][29];
						for(int row = 0; row < 29; row++) {
							for(int col = 0; col < 29; col++)
							{
								matrix[row][col] = false;

								// Same layout as openFile: byte k is row k % 29 and column k / 29.
								if(rgbData[row + col*29] == (byte)1)
								{
									matrix[row][col] = true;
								}
							}
						}
						image = matrixToImage(matrix);
					} else {
						// Any other content is decoded by Image.createImage; the location,
						// possibly null, is still passed on as the extension.
						image = Image.createImage(rgbData, 0, rgbData.length);
					}
					final String caption = "From: " + sender + " Sub: " + subject;
					final ImageResultForm imageResultForm = new ImageResultForm(2, rgbData, location, this.previous, null);
					imageResultForm.setImage(image, caption);
					J2MEQRCodeMidlet.display.setCurrent(imageResultForm);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			statusForm.deleteAll();
			statusForm.append("Error - Exception:\n" + ex.toString());
			J2MEQRCodeMidlet.display.setCurrent(statusForm);
		}
	}

	// Renders the module matrix at 4 pixels per module with a 4-module white border
	private static Image matrixToImage(boolean[][] matrix)
	{
		final int scale = 4;
		final int boxEdge = 4;
		// For 29 modules the image is (29 + 8) * 4 = 148 pixels on each side.
		int[] pixData = new int[(matrix.length + boxEdge * 2) * scale * (matrix.length + boxEdge * 2) * scale];
		int c = 0;
		for (c = 0; c < pixData.length; c++)
		{
			pixData[c] = 0xFFFFFFFF;
		}
		for (int col = 0; col < matrix.length; col++)
		{
			for (int row = 0; row < matrix.length; row++)
			{
				if(matrix[row][col] )
				{
					for (int sx = 0; sx < scale; sx++)
					{
						for (int sy = 0; sy < scale; sy++)
						{
						  // x comes from row and y from col, in rows of 4 * (n + 8) pixels; this
						  // matches the copy in FileDecodeForm.
						  pixData[(row + boxEdge) * scale + sx + ((col + boxEdge) * scale + sy) * scale * (matrix.length + boxEdge * 2)] = 0x00000000;
						}
					}
				}
			}
		}
		return Image.createRGBImage(pixData, scale * (matrix.length + boxEdge * 2), scale * (matrix.length + boxEdge * 2), false);

	}

	/**
	 * Back closes the MMS connection, if it opened, ignores any close failure, and returns to the
	 * previous screen.
	 */
	@Override
	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == this.backCommand)
		{
			try
			{
				if (this.connection != null) this.connection.close();
			} catch (IOException ex) {
			}
			J2MEQRCodeMidlet.display.setCurrent(this.previous);
			return;
		}
	}

}
