/*
 * Decodes the QR code in an image with ZXing off the event thread and shows the text. The
 * constructor puts a wait form on screen and starts a thread that reads the pixels and decodes.
 * The thread then replaces the screen with a result form, or with the wait form holding the error
 * text. Back on the result and Ok on the error both return to the given form.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Decodes the QRCode in an image with ZXing and shows the text: start Thread
 */
public final class QRDecoder implements CommandListener {
	private Displayable previousDisplayable;

	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command okCommand = new Command("Ok", Command.OK, 3);

	/**
	 * Constructor: shows the wait screen, then the result or the error
	 */
	public QRDecoder(final Image image, Displayable lastForm) {
		previousDisplayable = lastForm;
		final Form infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		infoForm.append("Decoding, please wait... \n");
		J2MEQRCodeMidlet.display.setCurrent(infoForm);
		new Thread(new Runnable(){
			public final void run() {
				try {
					int w = image.getWidth();
					int h = image.getHeight();
					int[] pixels = new int[w * h];
					// Copies every pixel as an ARGB int, row after row with scan length w, into
					// the w*h array that RGBLuminanceSource expects.
					image.getRGB(pixels, 0, w, 0, 0, w, h);
					Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
					// Trades decoding time for a better chance of finding the code.
					hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
					String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
							new RGBLuminanceSource(w, h, pixels))), hints).getText();
					Form resultForm = new Form("Decoded QRCode");
					resultForm.append(new StringItem(null, text));
					resultForm.addCommand(backCommand);
					resultForm.setCommandListener(QRDecoder.this);
					J2MEQRCodeMidlet.display.setCurrent(resultForm);
				} catch (Exception e) {
					infoForm.deleteAll();
					infoForm.append("Error - Exception:\n" + e.toString());
					J2MEQRCodeMidlet.display.setCurrent(infoForm);
				}
			}
		}).start();
	}
	/**
	 * CommandAction performed by user: Back and Ok both return.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand || c == okCommand) {
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		}
	}
}
