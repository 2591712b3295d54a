/*
 * Shows a half-size preview with recipient and subject fields, and sends the image bytes as one
 * MMS message part through MmsSession and MessageSender. Send fills the session, shows a sending
 * notice and starts the sender thread, which reports success or error on infoForm when it
 * finishes. Both Ok and Back return to the screen passed in.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessagePart;

/**
 * Send QRCode Form
 */
public final class SendImageForm extends Form implements CommandListener {
	private ImageItem imageItem;
	private TextField recipientField;
	private TextField subjectField;
	private Form infoForm;
				
	private Displayable previousDisplayable;
	private byte[] imageData; 
	private String extension;
	/**
	 * Created once per form, so the same session gets the subject, recipient and a message part on
	 * every Send.
	 */
	private MmsSession session;
		
	final Command okCommand = new Command("Ok", Command.OK, 3);
	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command sendCommand = new Command("Send", Command.SCREEN, 2);
	
	/**
	 * Constructor
	 */
	public SendImageForm(Image image, byte[] data, String ext, Displayable lastForm) {
		super("Send Image - ");		
		imageData = data;
		extension = ext;
		previousDisplayable = lastForm;
		session = new MmsSession();
		
		// create imageItem
		imageItem = new ImageItem(null, scaleImage(image, 1, 2), 
				Item.LAYOUT_NEWLINE_AFTER, "image");
		imageItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
		
		// create recipientField and subjectField
		recipientField = new TextField("To : ", "mms://+5550001", 20, TextField.ANY);
		subjectField = new TextField("Subject: ", "My QRCode", 20, TextField.ANY);
		
		// create infoForm
		infoForm = new Form ("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		
		// construct this form and show on screen		
		addCommand(backCommand);
		addCommand(sendCommand);
		setCommandListener(this);
		append(imageItem);

		append(new StringItem(null, "================="));
		recipientField.setLayout(Item.LAYOUT_LEFT);
		append(recipientField); 
		append(subjectField);
		J2MEQRCodeMidlet.display.setCurrent(this);
	}
	/**
	 * Method to send image file to recipient
	 */
	private void sendMessage() {
		try {
			String recipient = recipientField.getString();
			session.setSubject(subjectField.getString());
			session.setRecipient(recipient);

			String mime = ".jpg".equals(this.extension) ? "image/jpeg" : "image/png";
			// The extension also serves as the content location, and the part id is fixed to id0.
			String cid = this.extension;
			String id = "id0";
			// The MIME type is "image/jpeg" for a JPEG snapshot and "image/png" otherwise.
			MessagePart msgPart = new MessagePart(imageData, 0, imageData.length, mime, id, cid, null);
			session.addMessagePart(msgPart);
			
			infoForm.deleteAll();
			infoForm.append("Sending image to " + recipient + "...");
			J2MEQRCodeMidlet.display.setCurrent(infoForm);

			// send message in new thread; success or the error is shown once the send has finished
			MessageSender sender = new MessageSender(session, J2MEQRCodeMidlet.mmsAppId) {
				// super.run() performs the send first, and only then is the error field read; null
				// means the send succeeded.
				public void run() {
					super.run();
					infoForm.deleteAll();
					infoForm.append(error == null ? "Image sent successly to " + recipient
							: "Error - Exception:\n" + error.toString());
					J2MEQRCodeMidlet.display.setCurrent(infoForm);
				}
			};
			sender.start();
		} catch(IllegalArgumentException ex) {
			infoForm.deleteAll();
			infoForm.append(ex.getMessage());
			J2MEQRCodeMidlet.display.setCurrent(infoForm);			
		} 
		catch (Exception ex) {			
			infoForm.deleteAll();
			infoForm.append(ex.getMessage());
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
		}			
	}
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {		
		if (c == sendCommand) { // sendMessage
			sendMessage();
		} else if(c == backCommand){ // backCommand
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		} else if(c == okCommand){ // okCommand
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		}
	}
	/**
	 * Method to scale a image based on the ratio
	 */
	private static Image scaleImage(Image source, int ratio, int scale)
	{
	    // The same nearest-pixel shrink as in SaveImageForm: ratio 1 and scale 2 halve each side,
	    // so a 60x40 image becomes 30x20.
	    int sourceWidth = source.getWidth();
	    int sourceHeight = source.getHeight();
	    int targetWidth  = sourceWidth * ratio / scale;
	    int targetHeight = sourceHeight * ratio / scale;
	    Image target = Image.createImage(targetWidth, targetHeight);
	    Graphics g = target.getGraphics();
	    for (int y = 0; y < targetHeight; y++) {
	        for (int x = 0; x < targetWidth; x++) {
	            g.setClip(x, y, 1, 1);
	            int dx = x - (x * sourceWidth / targetWidth);
	            int dy = y - (y * sourceHeight / targetHeight);
	            g.drawImage(source, dx, dy,
	                    Graphics.LEFT | Graphics.TOP);
	        }
	    }
	    Image image = Image.createImage(target);
	    return image;
	}
}
