/*
 * Sends an encoded code by MMS, receives it back on the same emulated phone through QRReceive, and
 * decodes it. It also covers a send that fails, and a message whose only part has no content
 * location, sent directly with MessageSender.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.wireless.messaging.MessagePart;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 7: a QR code sent by MMS, then received (QRReceive) and decoded on the same phone; a send
 * that fails says so, and a part with no content location is shown too.
 */
public class MmsTest {
	@BeforeClass
	public static void phoneWithMms() throws Exception {
		// The MMS properties must be set before Phone.start starts the MIDlet.
		System.setProperty("wireless.messaging.mms.mmsc", "http://mmsc.example");
		System.setProperty("mms.store.dir", Files.createTempDirectory("mms").toString());
		System.setProperty("mms.phone.number", "+5550002");
		Phone.start();
	}

	@Test
	public void sendReceiveAndDecode() throws Exception {
		assertEquals("QREncode\nQRDecode\nQRReceive\nSetting\nAbout\nJavaSetting\n",
				Phone.text(Phone.current()));
		Phone.encode("MMS hello 7");
		Phone.screen("QRCode Image - ", "MMS hello 7");
		Phone.press("Send");
		String send = Phone.screen("Send Image - ", "To : mms://+5550001");
		assertTrue(send, send.contains("Subject: My QRCode"));
		Phone.type("To : ", "+5550001");
		Phone.press("Send");
		Phone.screen("INFO", "connection [+5550001] class not found");
		Phone.press("Ok");
		Phone.screen("QRCode Image - ");
		Phone.press("Send");
		Phone.screen("Send Image - ");
		Phone.type("Subject: ", "Issue 7");
		Phone.press("Send");
		Phone.screen("INFO", "Image sent successly to mms://+5550001");

		Phone.home();
		Phone.choose("QRReceive");
		Phone.screen("QRCode Image - ", "From: +5550002 Sub: Issue 7");
		Phone.press("Decode");
		assertEquals("MMS hello 7\n", Phone.text(Phone.screen("Decoded QRCode")));
		Phone.press("Back");
		Phone.screen("QRCode Image - ");
		Phone.press("Back");
		Phone.screen("OPTIONS");

		Phone.choose("QRReceive");
		Phone.screen("MMS ReceiveQRCode", "Waiting");
		MmsSession other = new MmsSession();
		other.setRecipient("mms://+5550002");
		other.setSubject("No location");
		byte[] png = Files.readAllBytes(Paths.get("src/main/resources/demo/demo0.png"));
		// The two trailing nulls leave the part without a content location or an encoding.
		other.addMessagePart(new MessagePart(png, 0, png.length, "image/png", "id0", null, null));
		// run is called directly, so the send finishes on this thread before the receiving screen
		// is checked.
		new MessageSender(other, "j2meqrcode").run();
		Phone.screen("QRCode Image - ", "Sub: No location");
	}
}
