/*
 * Loads an image over HTTP from a typed URL and opens it in an ImageResultForm in decode mode.
 * commandAction checks the scheme and shows a wait message, then loadImage fetches on a new thread
 * and switches to the result or to the error. One info form carries the scheme message, the wait
 * message and errors, and its Ok comes back here so the URL can be edited.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Loads an image from an http:// URL and shows it for decoding.
 */
public final class HttpDecodeForm extends Form implements CommandListener {
	private TextField urlField;
	private Form infoForm;
	private Displayable previousDisplayable;

	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command loadCommand = new Command("Load", Command.BACK, 2);
	final Command okCommand = new Command("Ok", Command.OK, 3);

	/**
	 * Constructor
	 */
	public HttpDecodeForm(Displayable lastForm) {
		super("Decode From Http - ");
		previousDisplayable = lastForm;
		urlField = new TextField("URL: ", "http://", 256, TextField.URL);

		// create infoForm
		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		append(urlField);
		addCommand(backCommand);
		addCommand(loadCommand);
		setCommandListener(this);
	}
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == loadCommand) {
			final String url = urlField.getString();
			infoForm.deleteAll();
			if (!url.toLowerCase().startsWith("http://")) {
				infoForm.append("Missing http:// ?");
				J2MEQRCodeMidlet.display.setCurrent(infoForm);
				return;
			}
			infoForm.append("Loading, please wait... \n");
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
			// The listener returns at once, so the wait message stays on screen while the download
			// runs on its own thread.
			new Thread(new Runnable(){
				public final void run() {
					loadImage(url);
				}
			}).start();
		} else if (c == backCommand) { // backCommand
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		} else if (c == okCommand) { // okCommand
			J2MEQRCodeMidlet.display.setCurrent(this);
		}
	}
	/**
	 * Method to load the image over HTTP and show it on an ImageResultForm
	 */
	void loadImage(String url) {
		try {
			byte[] data;
			HttpConnection conn = (HttpConnection) Connector.open(url);
			try {
				int code = conn.getResponseCode();
				// Any status but 200 ends up on the error screen as this text, for example "HTTP
				// response code: 404".
				if (code != HttpConnection.HTTP_OK) throw new IOException("HTTP response code: " + code);
				InputStream in = conn.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
				in.close();
				data = out.toByteArray();
			} finally {
				// In finally, so a bad status or a failed read still closes the connection.
				conn.close();
			}
			Image image = Image.createImage(data, 0, data.length);
			// The type comes from the last four characters, lowercased. A URL ending ".JPG" gives
			// ".jpg", while one ending ".jpeg" gives "jpeg" and so falls back to ".png". The
			// checked prefix guarantees at least seven characters.
			String extension = url.substring(url.length() - 4).toLowerCase();
			if (!extension.equals(".jpg") && !extension.equals(".gif")) extension = ".png";
			ImageResultForm result = new ImageResultForm(2, data, extension, this, null);
			result.setImage(image, url);
			J2MEQRCodeMidlet.display.setCurrent(result);
		} catch (Exception e) {
			infoForm.deleteAll();
			infoForm.append("Error - Exception:\n" + e.toString());
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
		}
	}
}
