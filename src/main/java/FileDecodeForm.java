/*
 * Browses the device file system through FileConnection and turns picture files into images that
 * can be passed on for decoding. The constructor starts a thread that lists the roots. Selecting
 * an entry either calls changeDirectory, which rewrites currentPath and lists again, or calls
 * openFile, which builds an Image from a .jpg, .gif or .png file or from a 29x29 .rgb module grid.
 * View, create and delete run on their own threads, started from commandAction, and each ends by
 * listing again or by showing an alert. currentPath, fileList and image are shared across calls:
 * showList rebuilds fileList every time, and the decode command hands the last opened image to
 * QRDecoder.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FileDecodeForm extends Form implements CommandListener
{
	private Command viewCommand;
	private Command createCommand;
	private Command deleteCommand;
	private Command propertiesCommand;
	private Command okCommand;
	private Command backCommand;
	private Command returnCommand;
	/**
	 * Handled in commandAction by passing the image most recently built by openFile, together with
	 * the current fileList, to QRDecoder.
	 */
	final Command decodeCommand = new Command("Decode", Command.SCREEN, 1);

	/**
	 * The order must match the flags array in showProperties: canRead, canWrite, isHidden.
	 */
	private static final String[] attributeLabels = new String[] { "Read", "Write", "Hidden" };
	/**
	 * Index 0 is a regular file and index 1 a directory; the OK handler treats any index other
	 * than 0 as a directory, and icons uses the same order.
	 */
	private static final String[] fileTypeLabels = new String[] { "Regular File", "Directory" };
	/**
	 * Indexed directly by Calendar.MONTH, where 0 is January.
	 */
	private static final String[] MONTH_NAMES =
	{
		"Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
	};

	/**
	 * Screen restored by returnCommand, which leaves the browser.
	 */
	private Displayable previous;

	private ImageResultForm viewer;

	/**
	 * Set as a side effect of isImageFile and read by openFile right after that call returns true.
	 */
	private String extension;
	private String currentPath;

	/**
	 * Last image built by openFile; it stays null until a file has been opened.
	 */
	private Image image;

	private Image dirIcon;
	private Image fileIcon;
	/**
	 * Ordered to match fileTypeLabels, so the file icon sits at index 0 and the directory icon at
	 * index 1.
	 */
	private Image[] icons;

	/**
	 * Replaced by a new List on every showList call, and passed on to ImageResultForm and
	 * QRDecoder.
	 */
	private List fileList;
	/**
	 * nameField and typeGroup are created anew by showNewFileForm and read by the OK handler.
	 */
	private TextField nameField;
	private ChoiceGroup typeGroup;

	private Display display;

	/**
	 * Static helper that lets the constructor's anonymous thread reach the private showBrowser.
	 */
	static void startBrowser(FileDecodeForm browser) {
		browser.showBrowser();
	}

	/**
	 * The first listing runs on a separate thread, so the constructor returns before the list is
	 * shown.
	 */
	public FileDecodeForm(Displayable displayable) {
		super("FileBrowser");
		this.viewCommand = new Command("View", Command.ITEM, 1);
		this.createCommand = new Command("Create", Command.ITEM, 2);
		this.deleteCommand = new Command("Delete", Command.ITEM, 3);
		this.propertiesCommand = new Command("Properties", Command.ITEM, 4);
		this.okCommand = new Command("OK", Command.OK, 1);
		this.backCommand = new Command("Back", Command.BACK, 1);
		this.returnCommand = new Command("Back", Command.EXIT, 3);
		
		previous = displayable;
		currentPath = "/"; // file:/// means show roots
		try {
			dirIcon = Image.createImage("/icons/dir.png");
		} catch (IOException ex) {
			dirIcon = null;
		}
		try {
			fileIcon = Image.createImage("/icons/file.png");
		} catch (IOException ex) {
			fileIcon = null;
		}
		// NOTE: if createImage() fails, image is set to null
		// For image and group: null == missing icon
		icons = new Image[] { fileIcon, dirIcon };
		// Must be set before the thread starts, because showList and the alerts draw through
		// this.display.
		this.display = J2MEQRCodeMidlet.display;
		(new Thread(new Runnable() {
			private final FileDecodeForm browser;

			{
				this.browser = FileDecodeForm.this;
			}


			public final void run() {
				FileDecodeForm.startBrowser(this.browser);
			}
		})).start();
	}

	/**
	 * A SecurityException means file access was refused, and the explanation form appears once the
	 * alert is dismissed.
	 */
	private void showBrowser() {
		// Any other exception is only printed, and whatever screen was current stays on screen.
		try {
			showList();
			return;

		} catch (SecurityException ex) {
			final Alert alert = new Alert("Error", "You are not authorized to access the restricted API", null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			Form form = new Form("Can't Access FileConnection");
			form.append(new StringItem(null, "You can't run this MIDlet with the current permissions. Sign the MIDlet suite, or run it in a different security domain"));
			form.addCommand(this.backCommand);
			form.setCommandListener(this);
			this.display.setCurrent(alert, form);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void commandAction(final Command command, final Displayable displayable) {

		// Entries ending in "/" and ".." are treated as directories and everything else as a file;
		// the work runs on a new thread so the blocking file access stays out of the event
		// callback.
		if(command == this.viewCommand) {
			final List list = (List)displayable;
			// The selected name is read now, before the thread starts, so later changes to the
			// selection cannot affect it.
			final String entry = list.getString(list.getSelectedIndex());
			(new Thread(new Runnable() {
				private final String path;
				private final FileDecodeForm browser;

				{
					this.browser = FileDecodeForm.this;
					this.path = entry;
				}


				public final void run() {
					if(!this.path.endsWith("/") && !this.path.equals("..")) {
						this.browser.openFile(this.path);
						return;
					}
					this.browser.changeDirectory(this.path);
				}
			})).start();
			return;
		}
		// Unlike view, create and delete, properties runs directly on the event thread.
		if (command == this.propertiesCommand) {
			List list = (List)displayable;
			showProperties(list.getString(list.getSelectedIndex()));
		}
		else if (command == this.createCommand) {
			showNewFileForm();
		}
		else if(command == this.okCommand) {
			String name;
			// An empty or null name shows an alert; with no next screen given, the alert returns
			// to the New File form.
			if((name = this.nameField.getString()) == null || name.equals("")) {
				final Alert alert = new Alert("Error!", "File Name is empty. Please provide file name", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				this.display.setCurrent(alert);
				return;
			}
			this.startCreate(name, this.typeGroup.getSelectedIndex() != 0);
			// Removes OK and Back from the current screen, normally the New File form, so the
			// entry cannot be submitted twice while the thread runs; createEntry adds them back to
			// the current screen if creation fails.
			this.display.getCurrent().removeCommand(this.okCommand);
			this.display.getCurrent().removeCommand(this.backCommand);
			return;

		}
		else if(command == this.backCommand) {
			showList();
		}
		else if(command == this.returnCommand) {
			J2MEQRCodeMidlet.display.setCurrent(this.previous);
		}
		else if(command == this.deleteCommand ) {
			final List list = (List)displayable;
			this.startDelete(list.getString(list.getSelectedIndex()));
			return;

		}
		else if(command == this.decodeCommand ) {
			new QRDecoder(this.image, this.fileList);
		}
	}

	/**
	 * A trailing "/" chooses directory deletion. Both deletions refresh the list only when they
	 * succeed, so a failure's alert stays on screen.
	 */
	final void deleteEntry(String name) {
		// ".." is refused with an alert, because it names the parent and not an entry.
		if(!name.equals("..")) {
			if(name.endsWith("/")) {
				this.deleteDirectory(name);
				return;
			}
			this.deleteFile(name);
			return;

		} else {
			final Alert alert = new Alert("Error!", "Can\'t delete up-directory (..) ",
					null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
		}
	}

	/**
	 * Copies the name into the runnable and runs deleteEntry on a new thread.
	 */
	private void startDelete(final String entry) {
		(new Thread(new Runnable() {
			private final String name;
			private final FileDecodeForm browser;

			{
				this.browser = FileDecodeForm.this;
				this.name = entry;

			}

			public final void run() {
				this.browser.deleteEntry(this.name);

			}
		})).start();
	}


	private void deleteDirectory(String name)
	{
		FileConnection f = null;
		try
		{
			// list("*", true) also returns hidden entries, so a folder holding only hidden files
			// still counts as non-empty.
			f = (FileConnection)Connector.open("file:///" + this.currentPath + name, Connector.READ_WRITE);
			// Deletes only when the listing is empty, and closes the connection before showList
			// reads the directory again.
			if(!f.list("*", true).hasMoreElements()) {
				f.delete();
				f.close();
				this.showList();
				return;
			}
			// Non-empty folder: the connection is closed and an alert is shown, and the list is
			// left as it was.
			f.close();

			final Alert alert = new Alert("Error!", "Can\'t delete non-empty folder: " + name, null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
			return;

		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				if (f != null) f.close();
			} catch (IOException ex2) { }
			final Alert alert = new Alert("Error!", "Can\'t delete folder " + name + "\nException: "
							   + ex.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
		}

	}

	/**
	 * directory is true for a directory and false for a regular file.
	 */
	private void startCreate(final String entry, final boolean directory) {
		(new Thread(new Runnable() {
			private final String name;
			private final boolean isDirectory;
			private final FileDecodeForm browser;

			{
				this.browser = FileDecodeForm.this;
				this.name = entry;
				this.isDirectory = directory;
			}

			public final void run() {
				this.browser.createEntry(this.name, this.isDirectory);

			}
		})).start();
	}

	/**
	 * Builds a new IMPLICIT List every call. In root mode it shows FileSystemRegistry roots with
	 * no ".." and no create, delete or properties commands, because there is no current directory
	 * for them to act on.
	 */
	private void showList() {
		Enumeration files = null;
		FileConnection fileConnection = null;
		try
		{
			if("/".equals(currentPath))
			{
				files = FileSystemRegistry.listRoots();
				this.fileList = new List(this.currentPath, Choice.IMPLICIT);
			}
			else
			{
				fileConnection = (FileConnection)Connector.open("file:///" + this.currentPath, Connector.READ);
				files = fileConnection.list();
				this.fileList = new List(currentPath, Choice.IMPLICIT);
				// ".." is always the first entry inside a directory, so index 0 moves up a level.
				this.fileList.append("..", dirIcon);
			}
			while (files.hasMoreElements()) {
				String entry = (String) files.nextElement();
				// A trailing '/' is how FileConnection marks a directory entry, and it picks the
				// icon.
				if (entry.charAt(entry.length() - 1) == '/') {
					fileList.append(entry, dirIcon);
				} else {
					fileList.append(entry, fileIcon);
				}
			}
			// Pressing select on an entry fires viewCommand, so it goes through the same path as
			// the View command.
			fileList.setSelectCommand(this.viewCommand);
			if (!"/".equals(currentPath)) {
				fileList.addCommand(this.propertiesCommand);
				fileList.addCommand(this.createCommand);
				fileList.addCommand(this.deleteCommand);
			}
			fileList.addCommand(this.returnCommand);
			fileList.setCommandListener(this);
			// Closed only after the enumeration has been read to the end.
			if (fileConnection != null)
			{
				fileConnection.close();
			}
			display.setCurrent(fileList);

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			try {
				if (fileConnection != null) fileConnection.close();
			} catch (IOException ex2) { }
			// The alert has no next screen, so dismissing it returns to whatever was shown before.
			final Alert alert = new Alert("Error!", "Can\'t list directory " + this.currentPath +
							   "\nException: " + ex.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
		}
	}

	final void changeDirectory(String path) {
		// At the root list, ".." does nothing and nothing is listed again; any other entry is a
		// root name and becomes the whole path.
		if (currentPath.equals("/")) {
			if(path.equals("..")) {
				return;
			}
			currentPath = path; // path is actually root
		} else {
			if (path.equals("..")) {
				// Level up
				int slash;
				// The search starts before the trailing '/'. For "root1/photos/" (length 13) it
				// starts at index 11, finds '/' at 5 and keeps "root1/". For "root1/" it finds
				// nothing, so the path goes back to the roots.
				if ((slash = this.currentPath.lastIndexOf('/', this.currentPath.length() - 2)) != -1) {
					this.currentPath = currentPath.substring(0, slash + 1);
				} else {
					// No parent separator found: back to the roots
					this.currentPath = "/";
				}
			} else {
				// Position to sub dir
				currentPath += path;
			}
		}
		showList();
	}

	private boolean isImageFile(final String fileName)
	{
		// Only the last four characters are checked, lowercased. Names of four characters or fewer
		// return false, so ".png" is rejected and "a.png" (offset 1) is accepted.
		int offset = fileName.length() - 4;
		if(offset < 1) {
			return false;
		}
		this.extension = fileName.substring(offset).toLowerCase();
		if(this.extension.equals(".jpg")) {
			return true;
		}
		if(this.extension.equals(".gif")) {
			return true;
		}
		if(this.extension.equals(".png")) {
			return true;
		}
		if (this.extension.equals(".rgb")) {
			return true;
		}

		return false;
	}

	// Renders the module matrix at 4 pixels per module with a 4-module white border
	static Image matrixToImage(boolean[][] matrix)
	{
		final int scale = 4;
		final int boxEdge = 4;
		// For 29 modules: (29 + 8) * 4 = 148, giving 148 * 148 = 21904 pixels.
		int[] pixData = new int[(matrix.length + boxEdge * 2) * scale * (matrix.length + boxEdge * 2) * scale];
		int c = 0;
		// Starts with every pixel opaque white, which forms the border and the light modules.
		for (c = 0; c < pixData.length; c++)
		{
			pixData[c] = 0xFFFFFFFF;
		}
		for (int col = 0; col < matrix.length; col++)
		{
			for (int row = 0; row < matrix.length; row++)
			{
				if(matrix[row][col] )
				{
					for (int sx = 0; sx < scale; sx++)
					{
						for (int sy = 0; sy < scale; sy++)
						{
						  // Pixel x is (row + 4) * 4 + sx and pixel y is (col + 4) * 4 + sy, in a
						  // row of 4 * (n + 8) pixels. For n = 29, module (0,0) with sx = sy = 0
						  // lands at 16 + 16 * 148 = 2384.
						  pixData[(row + boxEdge) * scale + sx + ((col + boxEdge) * scale + sy) * scale * (matrix.length + boxEdge * 2)] = 0x00000000;
						}
					}
				}
			}
		}
		// processAlpha is false, so the zero alpha in 0x00000000 is ignored and dark modules come
		// out opaque black.
		return Image.createRGBImage(pixData, scale * (matrix.length + boxEdge * 2), scale * (matrix.length + boxEdge * 2), false);

	}

	final void openFile(String fileName) {
		InputStream inStream = null;
		FileConnection fileConnection = null;

		try
		{
			// A missing file throws IOException and ends in the shared error alert.
			fileConnection = (FileConnection)Connector.open("file:///" + currentPath + fileName, Connector.READ);
			if(!fileConnection.exists()) {
				throw new IOException("File does not exists.");
			}
			inStream = fileConnection.openInputStream();

			if(this.isImageFile(fileName))
			{
				if(this.extension.equals(".rgb"))
				{
					// 29x29 modules, one byte per module, a value of 1 marks a dark module
					byte[] rgbData = new byte[29 * 29];
					// Reads up to 841 bytes in one call; any byte not filled stays 0 and becomes a
					// light module.
					inStream.read(rgbData, 0, rgbData.length);
					boolean[][] matrix = new boolean[29][29];
					for(int row = 0; row < 29; row++) {
						for(int col = 0; col < 29; col++)
						{
							matrix[row][col] = false;

							// Byte k goes to row k % 29 and column k / 29, and matrixToImage draws
							// row as x, so the file is read as 29 lines of 29 bytes; byte 30 is
							// row 1, column 1.
							if(rgbData[row + col*29] == (byte)1)
							{
								matrix[row][col] = true;
							}
						}
					}
					this.image = matrixToImage(matrix);
					this.viewer = new ImageResultForm(2, rgbData, this.extension, fileList, null);
					this.viewer.setImage(this.image, null);
					display.setCurrent(this.viewer);
					rgbData = null;
				} else {
					// Other formats are read whole, in one call sized by fileSize(); a short read
					// throws and ends in the alert.
					byte[] data = new byte[(int) fileConnection.fileSize()];
					int read = inStream.read(data, 0, data.length);
					if (data.length != read) {
						throw new Exception("Data not fully loaded.");
					}
					// Decoding is left to Image.createImage, so only the formats the device
					// supports produce an image.
					this.image = Image.createImage(data, 0, data.length);
					this.viewer = new ImageResultForm(2, data, this.extension, fileList, null);
					this.viewer.setImage(this.image, null);
					display.setCurrent(this.viewer);
					data = null;

				}
			} else {
				// Non-image files show at most their first 1024 bytes as text, decoded with the
				// platform default encoding.
				byte[] data = new byte[1024];
				int read = inStream.read(data, 0, data.length);

				TextBox box = new TextBox("View File: " + fileName, null, 1024, TextField.UNEDITABLE);
				box.addCommand(this.backCommand);
				box.setCommandListener(this);

				// An empty file gives a read of -1, so the box is left blank.
				if (read > 0) {
					box.setString(new String(data, 0, read));
				}
				display.setCurrent(box);
				data = null;
				box = null;

			}
			inStream.close();
			fileConnection.close();
			inStream = null;
			fileConnection = null;
		} catch (Exception ex) {
			try {
				if (inStream != null) inStream.close();
				if (fileConnection != null) fileConnection.close();
			} catch (IOException ex2) { }
			final Alert alert = new Alert("Error!", "Can\'t access file " + fileName +
							   " in directory " + this.
							   currentPath + "\nException: "
							   + ex.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
		}

	}

	/**
	 * Deletes through a READ_WRITE connection and lists again only on success.
	 */
	private void deleteFile(String name) {
		FileConnection f = null;
		try
		{
			f = (FileConnection)Connector.open("file:///" + this.currentPath + name, Connector.READ_WRITE);
			f.delete();
			f.close();
			f = null;
			this.showList();

		} catch (Exception ex) {
			try {
				if (f != null) f.close();
			} catch (IOException ex2) { }
			final Alert alert = new Alert("Error!", "Can\'t access/delete file " + name +
							   " in directory " + this.
							   currentPath + "\nException: "
							   + ex.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
		}

	}

	private void showProperties(String name) {
		FileConnection fileConnection = null;
		try {
			// ".." has no properties, so it returns without showing anything.
			if (name.equals("..")) {
				return;
			}
			fileConnection = (FileConnection)Connector.open("file:///" + currentPath + name, Connector.READ);
			if(!fileConnection.exists()) {
				throw new IOException("File does not exists");
			}
			Form form = new Form("Properties: " + name);
			// MULTIPLE choice so that all three attributes can be shown checked at once; the
			// values are displayed and never written back.
			ChoiceGroup properties = new ChoiceGroup("Attributes:", ChoiceGroup.MULTIPLE, attributeLabels, null);
			properties.setSelectedFlags(new boolean[] { fileConnection.canRead(), fileConnection.canWrite(), fileConnection.isHidden() });
			form.append(new StringItem("Location:", currentPath));
			form.append(new StringItem("Type: ", fileConnection.isDirectory() ?
										  "Directory" :
										  "Regular File"));


			form.append(new StringItem("Modified:", formatDate(fileConnection.lastModified())));

			form.append(properties);
			form.addCommand(this.backCommand);
			form.setCommandListener(this);
			// The connection is closed before the form is shown, since every value has already
			// been copied into items.
			fileConnection.close();
			display.setCurrent(form);

		} catch (Exception ex) {
			try {
				if (fileConnection != null) fileConnection.close();
			} catch (IOException ex2) { }
			final Alert alert = new Alert("Error!", "Can\'t access file " + name +
							   " in directory " + this.
							   currentPath + "\nException: "
							   + ex.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
		}

	}

	/**
	 * A new field and group are built every time, so an earlier name is not kept; Back here goes
	 * to showList and the return command leaves the browser.
	 */
	private void showNewFileForm() {
		Form form = new Form("New File");
		this.nameField = new TextField("Enter Name", null, 256, TextField.ANY);
		typeGroup = new ChoiceGroup("Enter File Type", ChoiceGroup.EXCLUSIVE, fileTypeLabels, this.icons);
		form.append(this.nameField);
		form.append(this.typeGroup);
		form.addCommand(this.okCommand);
		form.addCommand(this.backCommand);
		form.addCommand(this.returnCommand);
		form.setCommandListener(this);
		this.display.setCurrent(form);
	}

	/**
	 * The exception text is appended only when it has a non-empty message.
	 */
	final void createEntry(String name, final boolean isDirectory)
	{
		FileConnection f = null;
		try
		{
			// Opens in WRITE mode, then mkdir() makes a directory and create() makes an empty
			// file.
			f = (FileConnection)Connector.open("file:///" + this.currentPath + name, Connector.WRITE);
			if (isDirectory) {
				f.mkdir();
			} else {
				f.create();
			}
			f.close();
			this.showList();
		}
		catch (Exception ex) {
			try {
				if (f != null) f.close();
			} catch (IOException ex2) { }
			String message = "Can\'t create file \'" + name + "\'";
			if (ex.getMessage() != null && ex.getMessage().length() > 0) {
				// Adds ex.toString(), which includes the exception class name as well as the
				// message.
				message = message + "\n" + ex;
			}
			final Alert alert = new Alert("Error!", message, null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			this.display.setCurrent(alert);
			// Puts OK and Back back on the current screen, which the OK handler removed, so the
			// form can be submitted again.
			this.display.getCurrent().addCommand(this.okCommand);
			this.display.getCurrent().addCommand(this.backCommand);

		}
	}

	/**
	 * The month is 0-based, so it indexes MONTH_NAMES directly. Nothing is zero-padded, so five
	 * minutes prints as "5". The default time zone is used.
	 */
	private static String formatDate(final long n) {
		final Calendar instance = Calendar.getInstance();
		instance.setTime(new Date(n));
		final StringBuffer sb = new StringBuffer();
		// For 9 hours, 5 minutes and 3 seconds this part builds "9:5:3, ", followed by the day,
		// the short month name and the year.
		sb.append(instance.get(Calendar.HOUR_OF_DAY));
		sb.append(':');
		sb.append(instance.get(Calendar.MINUTE));
		sb.append(':');
		sb.append(instance.get(Calendar.SECOND));
		sb.append(',');
		sb.append(' ');
		sb.append(instance.get(Calendar.DAY_OF_MONTH));
		sb.append(' ');
		sb.append(FileDecodeForm.MONTH_NAMES[instance.get(Calendar.MONTH)]);
		sb.append(' ');
		sb.append(instance.get(Calendar.YEAR));
		return sb.toString();
	}
}
