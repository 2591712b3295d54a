/*
 * Shows a fixed upload URL in a read-only field and, on Upload, posts the image bytes in one HTTP
 * request on a worker thread. The server's reply or the error is then shown on the shared info
 * form. The constructor builds both screens and makes itself current. Back and OK both return to
 * the previous screen.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ImageUploader extends Form implements CommandListener
{
	final Command backCommand;
	final Command uploadCommand;
	final Command okCommand;
	private TextField urlField;
	private Displayable previous;
	private byte[] imageData;
	private Form infoForm;
	/**
	 * Rewritten from the field before each upload, then read by the upload thread.
	 */
	String uploadUrl;

	public ImageUploader(final byte[] imageData, final String inputFileExt, Displayable displayable)
	{
		super("Upload Image To Server - ");
		this.backCommand = new Command("Back", Command.BACK, 1);
		this.uploadCommand = new Command("Upload", Command.SCREEN, 2);
		this.okCommand = new Command("Ok", Command.OK, 3);
		this.previous = displayable;
		this.imageData = imageData;
		// The extension is appended as the ext query value, with no encoding.
		this.uploadUrl = "http://www.qrcode-upload.example/QRCode/handleUploadImagePost.php?ext=" + inputFileExt;
		this.urlField = new TextField("Upoad image to: ", this.uploadUrl, 80, TextField.URL | TextField.UNEDITABLE);
		this.infoForm = new Form("INFO");
		this.infoForm.addCommand(this.okCommand);
		this.infoForm.setCommandListener(this);
		super.addCommand(this.backCommand);
		super.addCommand(this.uploadCommand);
		super.append(this.urlField);
		super.setCommandListener(this);
		J2MEQRCodeMidlet.display.setCurrent(this);
	}

	public final void commandAction(final Command command, Displayable displayable) {
		if (command == this.uploadCommand) {
			this.uploadUrl = this.urlField.getString();
			if (this.uploadUrl.toLowerCase().startsWith("http://")) {
				// Returns to the previous screen first; the thread then replaces it with the info
				// form while the upload blocks.
				J2MEQRCodeMidlet.display.setCurrent(this.previous);
				new Thread(new Runnable() {
					private final ImageUploader uploader;

					{
						this.uploader = ImageUploader.this;
					}


					public final void run() {
						this.uploader.getInfoForm().deleteAll();
						this.uploader.getInfoForm().append("Uploading, please wait... \n");
						J2MEQRCodeMidlet.display.setCurrent(this.uploader.getInfoForm());
						this.uploader.upload(this.uploader.getImageData(), this.uploader.uploadUrl);
					}
				}).start();
				return;
			}
			this.infoForm.deleteAll();
			this.infoForm.append("Missing http:// ?");
			J2MEQRCodeMidlet.display.setCurrent(this.infoForm);
			return;
		}
		else if(command == this.backCommand) {
			J2MEQRCodeMidlet.display.setCurrent(this.previous);
			return;
		}
		else if(command == this.okCommand) {
			J2MEQRCodeMidlet.display.setCurrent(this.previous);
		}
	}

	/**
	 * Content-Length is the byte count of fileBlock. Only codes 200 and 100 count as success.
	 */
	public final void upload(byte[] fileBlock, final String url)
	{
		HttpConnection conn = null;
		try
		{
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			// The Content-Type is always image/png, whatever extension the URL carries.
			conn.setRequestProperty("Content-Type", "image/png");
			conn.setRequestProperty("Content-Length", String.valueOf(fileBlock.length));
			final OutputStream out = conn.openOutputStream();
			out.write(fileBlock);
			out.close();
			final int code = conn.getResponseCode();
			// Any status other than 200 or 100 is turned into an IOException so it takes the same
			// error path.
			if(code != HttpConnection.HTTP_OK && code != 100) {
				throw new IOException("HTTP response code: " + code);
			}
			else
			{
				final DataInputStream in = conn.openDataInputStream();
				int ch;
				final StringBuffer sb = new StringBuffer();
				// Each byte becomes one char, so only single-byte text comes through unchanged.
				while ((ch = in.read()) != -1) {
					sb.append((char) ch);
				}
				in.close();

				this.infoForm.deleteAll();
				this.infoForm.append(sb.toString());
				J2MEQRCodeMidlet.display.setCurrent(this.infoForm);
				conn.close();
			}
		}
		catch (IOException ex1)
		{
			// Only IOException is caught; the connection is closed quietly and the exception text
			// goes to the info form.
			try {
				if (conn != null) conn.close();
			} catch (IOException ex2) { }
			this.infoForm.deleteAll();
			this.infoForm.append("Error - Exception:\n" + ex1.toString());
			J2MEQRCodeMidlet.display.setCurrent(this.infoForm);
		}
	}

	/**
	 * Accessors used by the upload thread to reach this instance's form and bytes.
	 */
	Form getInfoForm() {
		return this.infoForm;
	}

	byte[] getImageData() {
		return this.imageData;
	}
}
