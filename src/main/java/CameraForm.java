/*
 * Lets the user pick a snapshot encoding, shows a live camera preview, and passes a captured still
 * to an ImageResultForm. The constructor fills and shows the encoding list. Choosing an entry
 * stores it in encoding, starts the player and shows this form. Capture calls takeSnapshot on a
 * new thread, which stops the player and shows the result. Any failure is reported on the shared
 * infoForm, whose Ok closes the player and returns to the previous screen. startPreview must run
 * before takeSnapshot, because the snapshot needs player, videoControl and encoding.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Camera Form: start Thread
 */
public final class CameraForm extends Form implements CommandListener {
	/**
	 * Created in startPreview and closed by Stop or by Ok on the info screen; it stays null until
	 * a preview has been started.
	 */
	private Player player;
	private VideoControl videoControl;
	private Form infoForm;
	private ImageResultForm captureResult;
		
	private Displayable previousDisplayable;
	/**
	 * Raw encoded bytes of the last snapshot, handed to the result form along with the decoded
	 * image.
	 */
	private byte[] snapshotData;
	private Image capturedImage; 
	private String encoding;
	private List encodingList;
	private Form cameraForm;
		
	final Command stopCommand = new Command("Stop", Command.BACK, 1);
	final Command captureCommand = new Command("Capture", Command.SCREEN, 2);
	final Command okCommand = new Command("Ok", Command.OK, 3);
	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command goCommand = new Command("Go", Command.SCREEN, 2);
	/**
	 * Constructor
	 */
	public CameraForm(Displayable lastForm) {
		super("Camera - ");
		previousDisplayable = lastForm;
		infoForm = new Form ("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		
		// List of mimetype available
		encodingList = new List("select encoding", Choice.IMPLICIT);
		// The property lists encodings separated by single spaces, and each token becomes one
		// entry: "a b c" yields a and b inside the loop and c from the tail after it.
		String encodings = System.getProperty("video.snapshot.encodings");
		if (encodings != null) {
			String enc;
			int ini = 0;
			int end = 0;
			while ((end = encodings.indexOf(" ", ini)) != -1) {
				enc = encodings.substring(ini, end);
				encodingList.append(enc, null);
				ini = end + 1;
			}
			enc = encodings.substring(ini);
			encodingList.append(enc, null);
		} else {
			// Without the property, a single "default" entry is offered, which lets the platform
			// pick its own snapshot format.
			encodingList.append("default", null);			
		}		
		
		encodingList.addCommand(goCommand);
		encodingList.addCommand(backCommand);
		encodingList.setCommandListener(this);
		
		J2MEQRCodeMidlet.display.setCurrent(encodingList);
		cameraForm=this;
		addCommand(captureCommand);
		addCommand(stopCommand);
		setCommandListener(this);
	}
	/**
	 * Method to start Preview
	*/
	private void startPreview() {
		try {
			player = Manager.createPlayer("capture://video");
			player.realize();

			videoControl = (VideoControl) player.getControl("VideoControl");		
			if (videoControl != null) {
				// USE_GUI_PRIMITIVE returns an Item, which is appended to this form so the preview
				// appears inside it, sized to the form's full width and height.
				append((Item)videoControl.initDisplayMode(
						VideoControl.USE_GUI_PRIMITIVE, null));
				
				videoControl.setDisplaySize(getWidth(), getHeight());
				videoControl.setVisible(true);
			}
			player.start();
		} catch (MediaException e) {
			infoForm.deleteAll();
			infoForm.append("Error - MediaException:\n" + e.toString());		
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
		} catch (Exception e) {
			infoForm.deleteAll();
			infoForm.append("Error - Exception:\n" + e.toString());		
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
		}
	}	
	/**
	 * Method to take Snapshot as imageData
	 */
	private void takeSnapshot() {
		try{
			String extension=".jpg";
			// The extension comes from a case-insensitive search for png in the encoding name: an
			// entry containing PNG gives .png, and anything else, including default, gives .jpg.
			if (encoding.toLowerCase().indexOf("png") != -1) {
				extension=".png";
			}
			// Only the "default" entry appended above takes the null path.
			if (encoding.equals("default")) {
				snapshotData = videoControl.getSnapshot(null);
			} else {
				snapshotData = videoControl.getSnapshot(encoding);				
			}
			capturedImage = Image.createImage(snapshotData, 0, snapshotData.length);	
			// The player is stopped, not closed, and is passed on with this form as the screen to
			// return to.
			player.stop();
			captureResult = new ImageResultForm(2, snapshotData, extension, 
					this, player);
			captureResult.setImage(capturedImage, null);
			J2MEQRCodeMidlet.display.setCurrent(captureResult);	
		} catch(Exception e) {
			infoForm.deleteAll();
			infoForm.append("Error - Exception:\n" + e.toString());		
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
			return;
		}
	}	
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == stopCommand) { // stopCommand
			try {
				player.close();
				J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
			} catch(Exception e) {
				infoForm.deleteAll();
				infoForm.append("Error - Exception:\n" + e.toString());		
				J2MEQRCodeMidlet.display.setCurrent(infoForm);
			}
		} else if (c == captureCommand) { // captureCommand
			infoForm.deleteAll();
			infoForm.append("Capturing, please wait... \n");
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
			// The snapshot runs on its own thread so this callback returns and the wait screen can
			// show while the snapshot is taken.
			new Thread(new Runnable(){
				private final CameraForm form = CameraForm.this;
				public final void run() {
					runCapture(form);
				}			
			}).start();			
		} else if (c == okCommand) { // okCommand: the camera is left, so the player is released
			if (player != null) player.close();
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		} else if (c == List.SELECT_COMMAND || c == goCommand) { // list select and go
			encoding = encodingList.getString(encodingList.getSelectedIndex());
			setTitle(encoding);
			startPreview();//show form
			J2MEQRCodeMidlet.display.setCurrent(cameraForm);
		} else if (c == backCommand) { // back
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		}
	}

	/**
	 * Method to run capture: start Thread
	 */
	static void runCapture(CameraForm form) {
		form.takeSnapshot();
	}
	
}
