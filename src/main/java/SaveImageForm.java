/*
 * Shows a half-size preview of an image with file-name and directory fields, and writes the
 * original bytes to a file through FileConnection. Save puts up a wait screen and calls saveImage,
 * which builds the path and starts a thread. That thread refuses an existing file, creates the
 * file and writes imageData, then reports the outcome on infoForm. Ok on infoForm returns to this
 * form so the name can be changed, and Back returns to the screen passed in.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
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

/**
 * Save QRCode Form
 */
public final class SaveImageForm extends Form implements CommandListener {
	private ImageItem imageItem;
	private TextField fileNameField;
	private TextField directoryField;
	private Form infoForm;
				
	private Displayable previousDisplayable;
	/**
	 * The encoded bytes are written unchanged, and extension is appended to the typed file name:
	 * test plus .png gives test.png.
	 */
	private byte[] imageData; 
	private String extension;
		
	final Command okCommand = new Command("Ok", Command.OK, 3);
	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command saveCommand = new Command("Save", Command.SCREEN, 2);
	
	/**
	 * Constructor
	 */
	public SaveImageForm(Image image, byte[] data, String ext, Displayable lastForm) {
		super("Save Image - ");
		imageData = data;
		extension = ext;
		previousDisplayable = lastForm;
			
		// FileConnection API version (not used further)
		String storageAccess = System.getProperty("microedition.io.file.FileConnection.version");
		
		// create imageItem
		imageItem = new ImageItem(null, scaleImage(image, 1, 2), 
				Item.LAYOUT_NEWLINE_AFTER, "image");
		// Replaces the layout given in the constructor and adds centring.
		imageItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
		
		// create fileNameField and directoryField
		fileNameField = new TextField("Save image as: ", "test", 20, TextField.ANY);
		// The directory and name defaults can be edited, and each field holds up to 20 characters.
		directoryField = new TextField("In directory: ", "file:///e:/", 20, TextField.ANY);
		
		// create infoForm
		infoForm = new Form ("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		
		// construct this form and show on screen		
		addCommand(backCommand);
		addCommand(saveCommand);
		setCommandListener(this);
		append(imageItem);

		append(new StringItem(null, "================="));
		fileNameField.setLayout(Item.LAYOUT_LEFT);
		append(fileNameField); 
		append(directoryField);
		J2MEQRCodeMidlet.display.setCurrent(this);
	}
	/**
	 * Method to save image data as a file onto MemoryCard
	 */
	private void saveImage() {
		final String filePath;
		
		String directory = directoryField.getString();
		// A missing trailing slash is added, so directory a/b with name test and extension .jpg
		// gives a/b/test.jpg.
		if(!directory.endsWith("/")) { // check
			directory = directory + "/";
		}
		String fileName = fileNameField.getString() + extension;
		// extension follows the type of the image--jpeg or png
		filePath = directory + fileName;
		if(filePath != ""){
			// Thread to save image bytes onto a file
			new Thread(new Runnable(){
				private final String path = filePath;
				private final SaveImageForm saveForm = SaveImageForm.this;
				public final void run() {
					FileConnection file = null;
					OutputStream out = null;
					try {
						// Opened read-write so one connection can check for the file, then create
						// it and write to it.
						file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
						// An existing file is never overwritten; the user is asked for another
						// name instead.
						if(file.exists()) {
							file.close();
							saveForm.getInfoForm().deleteAll();
							saveForm.getInfoForm().append("File already exists.\n" +
							"Please provide a different file name.");
							J2MEQRCodeMidlet.display.setCurrent(saveForm.getInfoForm());
							return;
						}
						file.create();	
						out = file.openOutputStream();
						// Bytes are written one at a time from the array the form holds.
						for(int i = 0; i < saveForm.getImageData().length; i++){
							out.write(saveForm.getImageData()[i]);
						}
						file.close();
						out.close();						
						saveForm.getInfoForm().deleteAll();
						saveForm.getInfoForm().append("Image be saved on:\n" + path);
						J2MEQRCodeMidlet.display.setCurrent(saveForm.getInfoForm());
					} catch(Exception e) {
						// Both streams are also closed on failure, with close errors ignored,
						// before the error is shown with a hint about the directory.
						try {
							if (out != null) out.close();
							if (file != null) file.close();
						} catch(Exception ex) { }
						saveForm.getInfoForm().deleteAll();
						saveForm.getInfoForm().append("Error:\n" + 
								e.toString() + "\n" + "Dir not exists?");					
						J2MEQRCodeMidlet.display.setCurrent(saveForm.getInfoForm());
					}
				}
			}).start();
		}					
	}
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {		
		if (c == saveCommand) { // saveImage
			infoForm.deleteAll();
			infoForm.append("Saving, please wait... \n");
			J2MEQRCodeMidlet.display.setCurrent(infoForm);
			saveImage();
		} else if(c == backCommand){ // backCommand
			J2MEQRCodeMidlet.display.setCurrent(previousDisplayable);
		} else if(c == okCommand){ // okCommand
			// Ok on the info screen returns to this form after both success and error.
			J2MEQRCodeMidlet.display.setCurrent(this);
		}
	}
	/**
	 * Method to scale a image based on the ratio
	 */
	private static Image scaleImage(Image source, int ratio, int scale)
	{
	    // Shrinks by ratio/scale with nearest-pixel sampling. For each target pixel, the clip is
	    // set to that one pixel and the whole source is drawn shifted so that source pixel
	    // x*sourceWidth/targetWidth lands there. With a 100-pixel-wide source, ratio 1 and scale
	    // 2, target x=10 takes source column 20 through dx=-10.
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
	    // An immutable copy of the drawn image is returned.
	    Image image = Image.createImage(target);
	    return image;
	}
	/**
	 * Method to get infoForm
	 */
	Form getInfoForm() {
		return infoForm;
	}	
	/**
	 * Method to get imageData
	 */
	byte[] getImageData() {
		return imageData;
	}		
}
