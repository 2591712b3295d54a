/*
 * Entry point of the application. It builds a main options list and a decode options list, then
 * routes selections to the encode, decode, receive, setting, about and system-info screens. The
 * static display, settingEnabled and mmsAppId are read by other forms, which switch screens
 * through J2MEQRCodeMidlet.display, so startApp must have run before any of them is created. The
 * encode and HTTP-decode forms are kept and reused. The camera, demo, file and receive forms are
 * built anew on each selection. getSystemInfo gathers platform properties into a text report.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class J2MEQRCodeMidlet extends MIDlet implements CommandListener, ItemCommandListener {
	/**
	 * Passed into each new SettingForm as its starting state.
	 */
	public static boolean settingEnabled = true;
	/**
	 * Obtained in startApp and cleared in destroyApp; each form in this document switches screens
	 * through it.
	 */
	public static Display display;
	public static String mmsAppId; // mms ApplicationID
	
	final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	final Command backCommand = new Command("Back", Command.BACK, 2);
	
	/**
	 * Each list has its own select command, so commandAction can tell which list fired by command
	 * identity alone.
	 */
	private Command selectCommand;	
	private Command decodeSelectCommand;
	final Command linkCommand = new Command("Link", Command.ITEM, 2);

	private List optionsList;
	private List decodeList;
	
	private EncodeForm encodeForm;
	private HttpDecodeForm httpDecodeForm;
	private FileDecodeForm fileDecodeForm;
	private ReceiveForm receiveForm;
	
	public J2MEQRCodeMidlet() {
		try {
		Image cmdIcon = Image.createImage("/icons/command.png");					    
		Image configIcon = Image.createImage("/icons/setting.png");
		Image demoIcon = Image.createImage("/icons/demo.png");
		Image aboutIcon = Image.createImage("/icons/about.png");
		// A non-null FileConnection version adds the From File decode entry, and a non-null MMS
		// centre property adds QRReceive; both properties are read once, here.
		String storageAccess = System.getProperty("microedition.io.file.FileConnection.version");
		String mmsSupported = System.getProperty("wireless.messaging.mms.mmsc");

		selectCommand = new Command("Select", Command.ITEM, 1);		
		//Options list
		optionsList = new List ("OPTIONS", Choice.IMPLICIT);			                    			                    
		optionsList.append("QREncode", cmdIcon);
		optionsList.append("QRDecode", cmdIcon);                    
		if (mmsSupported != null) optionsList.append("QRReceive", cmdIcon);
		optionsList.append("Setting", configIcon);
		optionsList.append("About", aboutIcon);
		optionsList.append("JavaSetting", configIcon);
		
		// With selectCommand set as the select command, choosing an entry and using the menu item
		// both deliver the same command to commandAction.
		optionsList.setSelectCommand(selectCommand);
		optionsList.setCommandListener(this);
		optionsList.addCommand(selectCommand);		
		optionsList.addCommand(exitCommand);			
				
		decodeSelectCommand = new Command("Select", Command.ITEM, 1);
		//Decode options list
		decodeList = new List ("DECODE OPTIONS", Choice.IMPLICIT);			                    			                    
		if (storageAccess != null) decodeList.append("From File", cmdIcon);
		decodeList.append("From Http", cmdIcon);
		decodeList.append("From Camera", cmdIcon);
		decodeList.append("Demo", demoIcon);
		
		decodeList.setSelectCommand(decodeSelectCommand);
		decodeList.setCommandListener(this);
		decodeList.addCommand(backCommand);
		decodeList.addCommand(decodeSelectCommand);					

		// Read from the application descriptor; SendImageForm passes it to its message sender.
		mmsAppId = getAppProperty("MMS-ApplicationID");					    
		} catch (Exception ex) { }
	}

	/**
	 * Start Event
	 */	
	public void startApp() {
		// The Display is fetched only on the first start, so a resume after pauseApp reuses the
		// same one.
		if (display == null) display = Display.getDisplay(this);
		display.setCurrent(optionsList);
	}

	/**
	 * Pause Event
	 */	
	public void pauseApp() {}

	/**
	 * Destroy Event
	 */
	public void destroyApp(boolean unconditional) {
		// Clearing it makes a later startApp fetch the Display again.
		display = null;
	}
	
	/**
	 * Item CommandAction performed by e.g. user.
	 */	
	public void commandAction (Command command, Item item) {
		// After the platform is asked to open the link, the application exits whether or not the
		// request succeeded.
		if (command == linkCommand) { // open the about link, then exit
			try {
				platformRequest("http://www.qrcode-author.example");
			} catch (Exception ex) { }
			destroyApp(true);
			notifyDestroyed();
		}
	}
		
	/**
	 * CommandAction performed by e.g. user.
	 */	
	public void commandAction(Command c, Displayable d) {	
		// Entries are matched by their text, not their index, because the conditionally added
		// entries shift positions from one device to another.
		if (c == selectCommand) { // this commandAction is from optionsList
			String item;
			item = optionsList.getString(optionsList.getSelectedIndex());
			if (item ==	"QREncode") { // use same string object
				// The encode form is created once and reused, so its contents survive leaving and
				// coming back.
				if (encodeForm == null) encodeForm = new EncodeForm(optionsList);
				display.setCurrent(encodeForm);
			} else if (item == "QRDecode") { // use same string object
				display.setCurrent(decodeList);
			} else if (item == "QRReceive") { // use same string object
				// A new receive form is built on each visit and its own thread puts its status
				// screen up; decode from file works the same way below.
				receiveForm = new ReceiveForm(optionsList);
			} else if (item == "Setting") { // use same string object
				display.setCurrent(new SettingForm(optionsList, settingEnabled));				
			} else if (item == "About") { // use same string object
				Form aboutForm = new Form("J2MEQRCode About");
				StringItem name = new StringItem(" J2ME QRCode v1.5 ", null);
				name.setLayout(Item.LAYOUT_CENTER);
				aboutForm.append(name);
				aboutForm.append(new StringItem("Author: " ,"Alex Sample"));
				aboutForm.append(new StringItem("Date: " ,"May 24, 2006\n"));
				StringItem link = new StringItem(null, "http://www.qrcode-author.example\n", Item.HYPERLINK);
				link.setItemCommandListener(this);
				link.setDefaultCommand(linkCommand);
				aboutForm.append(link);
				aboutForm.append(new StringItem(null ,"=================\n"));
				aboutForm.append(new StringItem("QR Encode Source\n" ,null));
				aboutForm.append(new StringItem(null ,"http://sourceforge.jp/projects/qrcode/ \n",
						Item.HYPERLINK));
				aboutForm.append(new StringItem("QR Decode Source\n" ,null));
				aboutForm.append(new StringItem(null ,"http://www.qr-decoder.example/qr/",Item.HYPERLINK));
				aboutForm.addCommand(backCommand);
				aboutForm.setCommandListener(this);
				display.setCurrent(aboutForm);
			} else if (item == "JavaSetting") { // use same string object
				Form setForm = new Form("Phone JavaSetting");
				// The whole getSystemInfo report is shown as the label of a single item.
				setForm.append(new StringItem(getSystemInfo() ,null));
				setForm.addCommand(backCommand);
				setForm.setCommandListener(this);
				display.setCurrent(setForm);
			}					
		} else if (c == decodeSelectCommand) { // this commandAction is from decodeList
			String item;
			item = decodeList.getString(decodeList.getSelectedIndex());
			if (item == "From File") { // use same string object
				fileDecodeForm = new FileDecodeForm(decodeList);
			} else if (item == "From Http") { // use same string object
				if (httpDecodeForm == null) httpDecodeForm = new HttpDecodeForm(decodeList);
				display.setCurrent(httpDecodeForm);
			} else if (item == "From Camera") { // use same string object
				// CameraForm and DemoDecodeForm put up their first screen from their constructors,
				// so no setCurrent is needed here.
				new CameraForm(decodeList);
			} else if (item == "Demo") { // use same string object
				new DemoDecodeForm(this, decodeList);
			}				
		} else if (c == backCommand) { // this commandAction is from Forms
			display.setCurrent(optionsList);
			return;
		} else if (c == exitCommand) { // exitCommand
			destroyApp(false);
			notifyDestroyed();
		}
	}
	/**
	 * Method to get System/JVM & PhoneDevice/platform:
	 * Detect settings, version JSRs, memory, and media support etc.
	 */
	public static String getSystemInfo() {
		String configuration = System.getProperty("microedition.configuration");
		String profile = System.getProperty("microedition.profiles");
		String platform = System.getProperty("microedition.platform");
		String encoding = System.getProperty("microedition.encoding");
		String locale = System.getProperty("microedition.locale");
		String storageAccess = System.getProperty("microedition.io.file.FileConnection.version");
		String messaging = System.getProperty("wireless.messaging.sms.smsc");
		String mediaAPI = System.getProperty("microedition.media.version");
		String smartCardAccessSupport = System.getProperty("microedition.smartcardslots");
		String locationAPI = System.getProperty("microedition.location.version");
		String sipAPI = System.getProperty("microedition.sip.version");
		String m3dAPI = System.getProperty("microedition.m3g.version");
		String jtwiSupported = System.getProperty("microedition.jtwi.version");
		String mmsSupported = System.getProperty("wireless.messaging.mms.mmsc");
		String chapiSupported = System.getProperty("CHAPI-Version");
		String signatureSupported = System.getProperty("microedition.contactless.version");

		// Bluetooth support is detected by class presence: "1.0" if javax.bluetooth.LocalDevice
		// loads, otherwise the literal text null.
		String bluetoothAPI = "1.0";

		try { 
		    Class.forName("javax.bluetooth.LocalDevice");
		 } catch (ClassNotFoundException e) {
		    bluetoothAPI = "null";
		 } 

		// Memory figures are read at call time, so the report shows the heap as it was when the
		// JavaSetting screen was opened.
		long totalMemory = Runtime.getRuntime().totalMemory();   
		long freeMemory = Runtime.getRuntime().freeMemory();
		// Unset properties appear as null through string concatenation, and the JSR118 and JSR139
		// lines repeat the profile and configuration values.
		String system = "TotalMemory: " + totalMemory + " bytes\n" + "FreeMemory: " + freeMemory 
			+" bytes\n" + "Profile: " + profile + "\n" + "Encoding: " + encoding + "\n" + 
			"Configuration: " + configuration + "\n" + "JSR75: " + storageAccess + "\n" + 
			"JSR82: " + bluetoothAPI + "\n" + "JSR118: " + profile + "\n" + 
			"JSR120sms: " + messaging + "\n" + "JSR135: " + mediaAPI + "\n" +
			"JSR139: " + configuration + "\n" + "JSR177: " + smartCardAccessSupport + "\n" + 
			"JSR179: " + locationAPI + "\n" + "JSR180: " + sipAPI + "\n" + 
			"JSR184: " + m3dAPI + "\n" + "JSR185: " + jtwiSupported + "\n" + 
			"JSR205mms: " + mmsSupported + "\n" + "JSR211: " + chapiSupported + "\n" + 
			"JSR257: " + signatureSupported + "\n"; 
		// The report is also written to standard output.
		System.out.println(system);
		return system;
	}
}
