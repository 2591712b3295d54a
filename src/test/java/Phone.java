import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.microemu.app.Headless;

/**
 * The tests' phone: starts the real MIDlet in MicroEmulator, headless, in this JVM (the phone's
 * file system, with roots c:/ and e:/, in a temporary folder), and works its screens as a user
 * does: choose an entry, fill a field, press a command, read the screen that follows.
 */
final class Phone {
	/**
	 * The MIDlet loads through the system class loader because this class reads J2MEQRCodeMidlet's
	 * static display and fields directly, which needs the same class. Index 4, the JAD path, is
	 * swapped by DemoTest.
	 */
	static final String[] ARGS = { "--usesystemclassloader", "--impl",
			"org.microemu.cldc.file.FileSystem", "--propertiesjad", "target/J2MEQRCode.jad",
			"J2MEQRCodeMidlet" };
	static File home;

	/** Starts the MIDlet once per JVM (surefire forks one per test class) and waits for OPTIONS. */
	static synchronized void start() throws Exception {
		// Only the first call starts the emulator; later calls just return to OPTIONS.
		if (home == null) {
			home = Files.createTempDirectory("phone").toFile();
			// The roots exist before the start so the file system lists c:/ and e:/.
			for (String root : new String[] { "c:", "e:" }) {
				new File(root(root)).mkdirs();
			}
			// Set before Headless.main, and root() builds its paths under this home.
			System.setProperty("user.home", home.getPath());
			Headless.main(ARGS);
		}
		home();
	}

	/** Starts the MIDlet again after it has ended. */
	static void restart() throws Exception {
		// Keeps the same home, so files from before the restart remain.
		Headless.main(ARGS);
		home();
	}

	/** The folder of a root of the phone's file system, such as "e:". */
	static String root(String root) {
		return home + "/.microemulator/filesystem/" + root;
	}

	/** Puts the OPTIONS list back on screen between tests. */
	static void home() throws Exception {
		// The MIDlet and its display may not exist yet right after a start, so both are waited
		// for.
		J2MEQRCodeMidlet midlet = waitFor(() -> midlet(), "the MIDlet");
		Displayable options = (Displayable) field(midlet, "optionsList");
		// Sets the screen directly rather than through a command.
		waitFor(() -> J2MEQRCodeMidlet.display, "the display").setCurrent(options);
		screen("OPTIONS");
	}

	static J2MEQRCodeMidlet midlet() {
		Object m = MIDletBridge.getCurrentMIDlet();
		return m instanceof J2MEQRCodeMidlet ? (J2MEQRCodeMidlet) m : null;
	}

	static Displayable current() {
		return J2MEQRCodeMidlet.display == null ? null : J2MEQRCodeMidlet.display.getCurrent();
	}

	/** Waits until the current screen has this title, and returns it. */
	static Displayable screen(String title) {
		return waitFor(() -> {
			Displayable d = current();
			return d != null && title.equals(d.getTitle()) ? d : null;
		}, "screen " + title);
	}

	/** Waits until the current screen has this title and its text contains the given part. */
	static String screen(String title, String part) {
		return waitFor(() -> {
			Displayable d = current();
			// Only the text of a screen with the right title counts. Any other screen gives null,
			// and the wait goes on.
			String t = d != null && title.equals(d.getTitle()) ? text(d) : null;
			return t != null && t.contains(part) ? t : null;
		}, "'" + part + "' on " + title);
	}

	static String describe() {
		Displayable d = current();
		return d == null ? "nothing" : d.getTitle() + ": " + text(d);
	}

	/** The text the screen shows: its items, its entries, or its message. */
	static String text(Displayable d) {
		StringBuilder b = new StringBuilder();
		if (d instanceof Form) {
			Form f = (Form) d;
			for (int i = 0; i < f.size(); i++) {
				Item item = f.get(i);
				if (item.getLabel() != null) b.append(item.getLabel());
				if (item instanceof StringItem) b.append(((StringItem) item).getText());
				if (item instanceof TextField) b.append(((TextField) item).getString());
				b.append('\n');
			}
		} else if (d instanceof List) {
			List l = (List) d;
			for (int i = 0; i < l.size(); i++) b.append(l.getString(i)).append('\n');
		} else if (d instanceof Alert) {
			b.append(((Alert) d).getString());
		} else if (d instanceof TextBox) {
			b.append(((TextBox) d).getString());
		}
		return b.toString();
	}

	/** Chooses an entry of the current list and presses its select command. */
	static void choose(String entry) throws Exception {
		select(entry);
		// The list's select command is read by reflection from the list itself.
		fire(current(), (Command) field(current(), "selCommand"));
	}

	/** Presses the command with this label on the current screen. */
	static void press(String label) throws Exception {
		Command c = command(label);
		if (c == null) throw new AssertionError("no command " + label + " on " + describe());
		fire(current(), c);
	}

	/** The command with this label on the current screen, or null. */
	static Command command(String label) throws Exception {
		// getCommands is not public, so it is called by reflection.
		for (Object c : (Vector<?>) call(Displayable.class, current(), "getCommands")) {
			if (label.equals(((Command) c).getLabel())) return (Command) c;
		}
		return null;
	}

	/** From OPTIONS: QREncode, the text typed, Encode. */
	static void encode(String text) throws Exception {
		choose("QREncode");
		screen("Encode QRCode - ");
		type("Text: ", text);
		press("Encode");
	}

	/** Runs the command on the emulator's event thread, as a key press does. */
	static void fire(Displayable d, Command c) throws Exception {
		CommandListener l = (CommandListener) call(Displayable.class, d, "getCommandListener");
		// callSerially runs the command on the event thread, in order with screen changes. It
		// returns before the command runs, so callers wait with screen().
		J2MEQRCodeMidlet.display.callSerially(() -> l.commandAction(c, d));
	}

	/** Presses select on an item, such as a hyperlink: its default command. */
	static void pressItem(Item item) throws Exception {
		ItemCommandListener l = (ItemCommandListener) call(Item.class, item, "getItemCommandListener");
		Command c = (Command) field(item, "defaultCommand");
		J2MEQRCodeMidlet.display.callSerially(() -> l.commandAction(c, item));
	}

	/** Types into the field with this label on the current form. */
	static void type(String label, String value) {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (label.equals(f.get(i).getLabel())) {
				((TextField) f.get(i)).setString(value);
				return;
			}
		}
		throw new AssertionError("no field " + label);
	}

	/** The first image shown on the current form. */
	static javax.microedition.lcdui.Image image() {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (f.get(i) instanceof ImageItem) return ((ImageItem) f.get(i)).getImage();
		}
		throw new AssertionError("no image on " + describe());
	}

	/** Reads the QR code in an image shown by the phone with ZXing. */
	static Result read(javax.microedition.lcdui.Image image) throws Exception {
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, 0, 0, w, h);
		// No hints, unlike QRDecoder's TRY_HARDER, so a shown code must read in a plain pass.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels))));
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the superclasses, because the field may be declared by a parent.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object call(Class<?> c, Object o, String name) throws Exception {
		// Only no-argument methods declared by c itself can be called.
		Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	static <T> T waitFor(java.util.function.Supplier<T> s, String what) {
		// Polls every 50 ms for up to 20 s, and null means not yet. On timeout the message names
		// the current screen.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T t = s.get();
			if (t != null) return t;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what + " (now " + describe() + ")");
	}

	/** Chooses an entry of the current list and presses the command with this label. */
	static void choose(String entry, String command) throws Exception {
		select(entry);
		press(command);
	}

	/** Chooses an entry of the choice group with this label on the current form. */
	static void select(String label, String entry) {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (label.equals(f.get(i).getLabel())) {
				// The labelled item must be a ChoiceGroup.
				javax.microedition.lcdui.ChoiceGroup g = (javax.microedition.lcdui.ChoiceGroup) f.get(i);
				for (int j = 0; j < g.size(); j++) {
					if (entry.equals(g.getString(j))) {
						g.setSelectedIndex(j, true);
						return;
					}
				}
			}
		}
		throw new AssertionError("no choice " + entry + " in " + label);
	}

	/** Waits until the current screen has this title and its text lacks the given part. */
	static String screenWithout(String title, String part) {
		return waitFor(() -> {
			Displayable d = current();
			String t = d != null && title.equals(d.getTitle()) ? text(d) : null;
			return t != null && !t.contains(part) ? t : null;
		}, "no '" + part + "' on " + title);
	}

	/** Selects an entry of the current list without pressing anything; a command follows. */
	static void select(String entry) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (entry.equals(list.getString(i))) {
				list.setSelectedIndex(i, true);
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " on " + describe());
	}
}
