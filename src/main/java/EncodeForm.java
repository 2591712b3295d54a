import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

/**
 * Encode Form: text in, a version 3 (29x29) QR code out
 */
public final class EncodeForm extends Form implements CommandListener {
	private TextField textField;
	private Form infoForm;
	private Displayable previousDisplayable;
	
	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command encodeCommand = new Command("Encode", Command.OK, 2);
	final Command okCommand = new Command("Ok", Command.OK, 3);
	
	/**
	 * Constructor
	 */
	public EncodeForm(Displayable lastForm) {
		super("Encode QRCode - ");
		previousDisplayable = lastForm;
		textField = new TextField("Text: ", null, 256, TextField.ANY);
		
		// create infoForm
		infoForm = new Form ("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		
		append(textField);
		addCommand(backCommand);
		addCommand(encodeCommand);
		setCommandListener(this);
	}
	/**
	 * Method to encode the text and show the QR code on ImageResultForm
	 */
	private void encode() {
		// Encoding runs on the thread that delivered the command, with no wait screen in between.
		try {
			String text = textField.getString();
			Hashtable hints = new Hashtable();
			// Version 3 is 21 + 2*4 = 29 modules a side, which the fixed 29x29 loops below rely
			// on.
			hints.put(EncodeHintType.QR_VERSION, new Integer(3));
			// Throws WriterException when the text does not fit in version 3.
			ByteMatrix code = Encoder.encode(text, ErrorCorrectionLevel.valueOf(SettingForm.level), hints).getMatrix();
			// One byte per module, byte row + col*29 is module x = row, y = col.
			byte[] grid = new byte[29 * 29];
			boolean[][] matrix = new boolean[29][29];
			for (int row = 0; row < 29; row++) {
				for (int col = 0; col < 29; col++) {
					// A module counts as dark only when its value is exactly 1.
					matrix[row][col] = code.get(row, col) == 1;
					grid[row + col*29] = (byte) (matrix[row][col] ? 1 : 0);
				}
			}
			// Mode 1 adds no Decode command. Save, Send and Upload get the 841 module bytes with
			// ".rgb", and the null player means Back starts nothing.
			ImageResultForm r = new ImageResultForm(1, grid, ".rgb", this, null);
			r.setImage(FileDecodeForm.matrixToImage(matrix), text);
			J2MEQRCodeMidlet.display.setCurrent(r);
		} catch (Exception e) {
			// Ok on this screen brings back the encode form with the typed text still in the
			// field.
			infoForm.deleteAll();
			infoForm.append("Error - Exception:\n" + e.toString());
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
		}
	}
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == encodeCommand) { // encode
			encode();
		} else if (c == backCommand) { // backCommand
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		} else if (c == okCommand) { // okCommand
			J2MEQRCodeMidlet.display.setCurrent(this);
		}
	}
}
