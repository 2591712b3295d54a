/*
 * Exercises the phone's file system through the MIDlet. It saves an encoded code and decodes it
 * again from the file browser, then creates, views, inspects and deletes entries along with their
 * error cases, and finally decodes a picture that holds no code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Save on the phone's file system and the From File browser (issue 6), a picture without a QR code (issue 3). */
public class FileTest {
	/** QRDecode > From File, showing the roots, then root e:/. */
	private static void openE() throws Exception {
		Phone.home();
		Phone.choose("QRDecode");
		Phone.screen("DECODE OPTIONS");
		Phone.choose("From File");
		String roots = Phone.screen("/", "e:/");
		// The root listing must offer both roots the phone was set up with.
		assertTrue(roots, roots.contains("c:/"));
		Phone.choose("e:/");
		Phone.screen("e:/", "..");
	}

	@Test
	public void saveThenDecodeFromFile() throws Exception {
		Phone.start();
		Phone.encode("Saved on e:");
		Phone.screen("QRCode Image - ");
		Phone.press("Save");
		Phone.screen("Save Image - ");
		Phone.press("Save");
		// An encoder result is saved as its raw grid, with the ".rgb" extension and 841 bytes.
		assertTrue(Phone.screen("INFO", "Image be saved on:").contains("file:///e:/test.rgb"));
		assertEquals(841, Files.readAllBytes(new File(Phone.root("e:"), "test.rgb").toPath()).length);
		Phone.press("Ok");
		Phone.screen("Save Image - ");
		// Saving under the same name a second time gives the exists message.
		Phone.press("Save");
		Phone.screen("INFO", "File already exists");
		Phone.press("Ok");
		Phone.screen("Save Image - ");
		// A directory that does not exist on e: gives the directory error.
		Phone.type("In directory: ", "file:///e:/nodir/");
		Phone.press("Save");
		Phone.screen("INFO", "Dir not exists?");

		openE();
		Phone.choose("test.rgb");
		Phone.screen("QRCode Image - ");
		// The browser turns the raw 841-byte grid back into an image that decodes to the saved
		// text.
		Phone.press("Decode");
		Phone.screen("Decoded QRCode", "Saved on e:");
	}

	@Test
	public void browseCreateViewPropertiesDelete() throws Exception {
		Phone.start();
		File e = new File(Phone.root("e:"));
		// Created on the host disk under the root folder before the browser opens, so the listing
		// shows them.
		Files.write(new File(e, "note.txt").toPath(), "A small note".getBytes());
		new File(e, "full").mkdir();
		new File(e, "gone").mkdir();
		Files.write(new File(e, "full/inside.txt").toPath(), new byte[1]);
		openE();

		Phone.press("Create");
		Phone.screen("New File");
		Phone.press("OK");
		// An empty name is refused on an "Error!" screen.
		Phone.screen("Error!", "File Name is empty");
		Phone.press("OK");
		Phone.screen("New File");
		Phone.type("Enter Name", "made.txt");
		Phone.press("OK");
		Phone.screen("e:/", "made.txt");
		assertTrue(new File(e, "made.txt").isFile());
		Phone.press("Create");
		Phone.screen("New File");
		Phone.type("Enter Name", "dir");
		Phone.select("Enter File Type", "Directory");
		Phone.press("OK");
		// Directories are listed with a trailing slash.
		Phone.screen("e:/", "dir/");
		assertTrue(new File(e, "dir").isDirectory());

		// Chooses the entry and then presses its Properties command.
		Phone.choose("note.txt", "Properties");
		String props = Phone.text(Phone.screen("Properties: note.txt"));
		assertTrue(props, props.contains("Location:e:/") && props.contains("Type: Regular File"));
		Phone.press("Back");
		Phone.screen("e:/");
		Phone.choose("note.txt");
		assertEquals("A small note", Phone.text(Phone.screen("View File: note.txt")));
		Phone.press("Back");
		Phone.screen("e:/");
		Phone.choose("full/");
		Phone.screen("e:/full/", "inside.txt");
		Phone.choose("..");
		Phone.screen("e:/", "note.txt");

		Phone.choose("made.txt", "Delete");
		Phone.screenWithout("e:/", "made.txt");
		Phone.choose("dir/", "Delete");
		Phone.screenWithout("e:/", "dir/");
		assertTrue(!new File(e, "made.txt").exists() && !new File(e, "dir").exists());
		Phone.choose("full/", "Delete");
		Phone.screen("Error!", "Can't delete non-empty folder: full/");
		Phone.press("OK");
		Phone.screen("e:/", "full/");
		// Removed on the host after the listing was made, so the browser still lists it. The
		// delete then fails with its own message, unlike the non-empty case.
		new File(e, "gone").delete();
		Phone.choose("gone/", "Delete");
		Phone.screen("Error!", "Can't delete folder gone/");
		Phone.press("OK");
		Phone.screen("e:/");
		// From a root, ".." goes back to the list of roots.
		Phone.choose("..");
		Phone.screen("/", "c:/");
	}

	@Test
	public void pictureWithoutCodeShowsError() throws Exception {
		Phone.start();
		BufferedImage blank = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		// One colour over the whole picture, so there is no code for the reader to find.
		blank.getGraphics().fillRect(0, 0, 120, 120);
		ImageIO.write(blank, "png", new File(Phone.root("e:"), "blank.png"));
		openE();
		Phone.choose("blank.png");
		Phone.screen("QRCode Image - ");
		Phone.press("Decode");
		// The reader's failure shows as the exception text on INFO.
		assertTrue(Phone.screen("INFO", "NotFoundException").contains("Error - Exception:"));
	}
}
