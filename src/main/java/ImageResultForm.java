/*
 * Shows one QR code image with commands to decode, save, send or upload it, and hands each one to
 * a separate class along with this form to come back to. The constructor sets the commands from
 * the mode, and setImage must then supply the image, because Decode, Save and Send pass the image
 * field on. Save, Send and Upload also use the raw bytes and extension given at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Shows an encoded or loaded QRCode image and offers decode (mode 2 only), save, send and upload.
 */
public final class ImageResultForm extends Form implements CommandListener {
	private Image image;
	private byte[] imageData;
	private String extension;
	private Displayable previousDisplayable;
	private Player player;
	private Form infoForm;

	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command decodeCommand = new Command("Decode", Command.SCREEN, 2);
	final Command saveCommand = new Command("Save", Command.SCREEN, 3);
	final Command sendCommand = new Command("Send", Command.SCREEN, 4);
	final Command uploadCommand = new Command("Upload", Command.SCREEN, 5);
	final Command okCommand = new Command("Ok", Command.OK, 3);

	/**
	 * Constructor: mode 1 is an encoder result, mode 2 a picture to decode.
	 */
	public ImageResultForm(int mode, byte[] data, String ext, Displayable lastForm, Player p) {
		super("QRCode Image - ");
		imageData = data;
		extension = ext;
		previousDisplayable = lastForm;
		player = p;

		// create infoForm
		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		addCommand(backCommand);
		if (mode == 2) addCommand(decodeCommand);
		addCommand(saveCommand);
		addCommand(sendCommand);
		addCommand(uploadCommand);
		setCommandListener(this);
	}
	/**
	 * Method to show the image and, when not null, a text under it
	 */
	void setImage(Image img, String text) {
		image = img;
		// Appends after any items already there. The form starts empty, so a single call leaves
		// the image first and the text under it.
		append(new ImageItem(null, img, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, "image"));
		if (text != null) append(new StringItem(null, text));
	}
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) { // backCommand: the camera preview runs on
			try {
				// A player given at construction is started again before leaving, so the preview
				// behind this form plays when it comes back into view. start can throw
				// MediaException.
				if (player != null) player.start();
				J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
			} catch (MediaException e) {
				infoForm.deleteAll();
				infoForm.append("Error - Exception:\n" + e.toString());
				J2MEQRCodeMidlet.display.setCurrent(infoForm);
			}
		} else if (c == decodeCommand) {
			new QRDecoder(image, this);
		} else if (c == saveCommand) {
			new SaveImageForm(image, imageData, extension, this);
		} else if (c == sendCommand) {
			new SendImageForm(image, imageData, extension, this);
		} else if (c == uploadCommand) {
			new ImageUploader(imageData, extension, this);
		} else if (c == okCommand) { // okCommand
			// The info form appears only after a failed Back, so Ok carries on to the previous
			// screen rather than returning here.
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		}
	}
}
