import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Lists the demo images named by the DemoImage-0..2 app properties and decodes the one the user
 * picks.
 */
public final class DemoDecodeForm extends Form implements CommandListener{	
	private J2MEQRCodeMidlet midlet;
	private Display display;
	
	private Form infoForm;
	private List demoList;
	private Image demoImage;
	private String selectedPath;
	private ImageResultForm imageScreen;
		
	private Displayable previousDisplayable;
	
	final Command backCommand = new Command("Back", Command.BACK, 1);
	final Command loadCommand = new Command("Load", Command.BACK, 2);
	final Command okCommand = new Command("Ok", Command.OK, 3);
	
	/**
	 * Constructor
	 */
	public DemoDecodeForm(J2MEQRCodeMidlet parent, Displayable lastForm) {
		super("Demo Decode QRCode - "); // shown on the title bar
		
		
		previousDisplayable = lastForm;
		// Kept so the app properties and class resources can be read.
		midlet = parent; // for reading demoImages from JAD files
		display = J2MEQRCodeMidlet.display;		
		
		// build demoList
		buildDemoList();
				
		// create infoForm
		infoForm = new Form ("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
						
		display.setCurrent(demoList);
	}
	/**
	 * CommandAction performed by user.
	 */
	public final void commandAction(Command c, Displayable d) {		
		if(c == backCommand) { // backCommand
			display.setCurrent(previousDisplayable);
		} else if(c == List.SELECT_COMMAND || c == loadCommand) {
			// selectCommand or loadCommand
			selectedPath = demoList.getString(demoList.getSelectedIndex());
			// Falls back to the first entry when the selected entry's text is null.
			if (selectedPath == null) selectedPath = demoList.getString(0);
			// Only paths that start with "/" are loaded, as class resources.
			if(selectedPath.toLowerCase().startsWith("/")) {
				infoForm.deleteAll();
				infoForm.append("Loading, please wait... \n");
				display.setCurrent(infoForm);
				loadDemoImage();	
			} 
		} else if(c == okCommand) { // okCommand
			display.setCurrent(demoList);
		}
	}
	/**
	 * Method to load demoImage and show on DemoScreen: start Thread
	 */
	private void loadDemoImage() {
		// Loading runs off the UI thread; the result or the error replaces the wait screen.
		new Thread(new Runnable(){
			private final DemoDecodeForm demoForm = DemoDecodeForm.this;
			public final void run() {
				try {					
					// The same resource path is read twice: once as an Image to display, and once
					// as raw bytes to decode.
					demoImage = Image.createImage(demoForm.getSelectedPath());
					
					InputStream in = demoForm.getMidlet().getClass().
					getResourceAsStream(demoForm.getSelectedPath());
					
					// The stream is read in chunks of at most 2048 bytes until it ends, so the whole
					// resource is kept.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[2048];
					int length;
					while((length = in.read(buffer, 0, 2048)) != -1) {
						bytes.write(buffer, 0, length);
					}
					byte[] imageData = bytes.toByteArray();
					in.close();

					// The arguments 2, the bytes, ".png" and the list are passed to
					// ImageResultForm; Back there returns to demoList.
					demoForm.imageScreen = new ImageResultForm(2, imageData, ".png", 
							demoForm.getDemoList(), null);
					demoForm.imageScreen.setImage(demoForm.getDemoImage(), null);
					demoForm.getDisplay().setCurrent(demoForm.getImageScreen());
				} catch(Exception e) {
					demoForm.getInfoForm().deleteAll();
					demoForm.getInfoForm().append("Error - Exception:\n" + e.toString());		
					demoForm.getDisplay().setCurrent(demoForm.getInfoForm());
				}
			}			
		}).start();
	}
	
	/**
	 * Method to build demoList
	 */
	private void buildDemoList() {
		demoList = new List("DemoImages", Choice.IMPLICIT);

		demoList.addCommand(backCommand);
		demoList.addCommand(loadCommand);
		demoList.setCommandListener(this);				
		
		String demoPropertyName;
		String demoPropertyValue;
		// Exactly three entries, one for each DemoImage-0 to DemoImage-2 property.
		for (int i=0; i<3; i++) {
			demoPropertyName = "DemoImage-"+i;
		    demoPropertyValue = midlet.getAppProperty(demoPropertyName);
		    demoList.append(demoPropertyValue, null);		    
		}
	}
	/**
	 * Method to get selectedPath
	 */
	String getSelectedPath() {
		return selectedPath;
	}
	/**
	 * Method to get midlet
	 */
	J2MEQRCodeMidlet getMidlet() {
		return midlet;
	}	
	/**
	 * Method to get demoList
	 */
	List getDemoList() {
		return demoList;
	}
	/**
	 * Method to get demoImage
	 */
	Image getDemoImage() {
		return demoImage;
	}	
	/**
	 * Method to get imageScreen
	 */
	ImageResultForm getImageScreen() {
		return imageScreen;
	}	
	/**
	 * Method to get display
	 */
	Display getDisplay() {
		return display;
	}
	/**
	 * Method to get infoForm
	 */
	Form getInfoForm() {
		return infoForm;
	}	
}
