/*
 * Drives the camera decode path on a phone whose emulated camera returns a saved demo picture. It
 * checks the preview player's state at each step, and checks that a failed capture still closes
 * the player.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 8: QRDecode > From Camera: an encoding, the preview, Capture, Decode, Back, Stop; a failed Capture, Ok. */
public class CameraTest {
	@BeforeClass
	public static void phoneWithCamera() throws Exception {
		// Set before Phone.start, which starts the MIDlet. The encoding list on screen is expected
		// to match the first property entry for entry.
		System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
		System.setProperty("camera.picture", new File("src/main/resources/demo/demo1.png").getAbsolutePath());
		Phone.start();
	}

	@Test
	public void captureDecodeBackAndStop() throws Exception {
		Phone.choose("QRDecode");
		Phone.screen("DECODE OPTIONS");
		Phone.choose("From Camera");
		assertEquals("encoding=png\nencoding=jpeg\n", Phone.text(Phone.screen("select encoding")));
		Phone.select("encoding=jpeg");
		Phone.press("Go");
		Object preview = Phone.screen("encoding=jpeg");
		Player player = (Player) Phone.field(preview, "player");
		assertEquals(Player.STARTED, player.getState());

		Phone.press("Capture");
		Phone.screen("QRCode Image - ");
		Phone.image();
		assertEquals(Player.PREFETCHED, player.getState());
		Phone.press("Decode");
		assertEquals("http://www.qrcode-author.example/demo\n",
				Phone.text(Phone.screen("Decoded QRCode")));
		Phone.press("Back");
		Phone.screen("QRCode Image - ");

		Phone.press("Back");
		// Waits for the very same preview object, not only its title, so the state check below is
		// on the player it holds.
		Phone.waitFor(() -> Phone.current() == preview ? "" : null, "the preview");
		assertEquals(Player.STARTED, player.getState());
		Phone.press("Stop");
		Phone.screen("DECODE OPTIONS");
		assertEquals(Player.CLOSED, player.getState());

		Phone.choose("From Camera");
		Phone.screen("select encoding");
		Phone.choose("encoding=png");
		Object failing = Phone.screen("encoding=png");
		// With no picture to return, the next Capture fails, and the error path must still close
		// this player.
		System.clearProperty("camera.picture");
		Phone.press("Capture");
		Phone.screen("INFO", "No camera picture");
		Phone.press("Ok");
		Phone.screen("DECODE OPTIONS");
		assertEquals(Player.CLOSED, ((Player) Phone.field(failing, "player")).getState());
	}
}
