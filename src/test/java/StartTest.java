/*
 * Drives one emulated phone session through the start menu, the decode options, the JavaSetting
 * property list and the About form, then restarts it and checks that Exit ends the MIDlet. Each
 * choose or press is checked against the title of the screen that follows it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Start, the two menus, JavaSetting, About's link and Exit (no MMS on this phone). */
public class StartTest {
	@Test
	public void menusPropertiesAboutAndExit() throws Exception {
		// Set before Phone.start so the JavaSetting screen later lists JSR139: CLDC-1.1.
		System.setProperty("microedition.configuration", "CLDC-1.1");
		Phone.start();
		assertEquals("QREncode\nQRDecode\nSetting\nAbout\nJavaSetting\n", Phone.text(Phone.current()));
		Phone.choose("QRDecode");
		assertEquals("From File\nFrom Http\nFrom Camera\nDemo\n",
				Phone.text(Phone.screen("DECODE OPTIONS")));
		Phone.press("Back");
		Phone.screen("OPTIONS");

		Phone.choose("JavaSetting");
		String properties = Phone.text(Phone.screen("Phone JavaSetting"));
		assertTrue(properties, properties.contains("JSR139: CLDC-1.1"));
		assertTrue(properties, properties.contains("JSR75: 1.0"));
		assertTrue(properties, properties.contains("JSR205mms: null"));
		Phone.press("Back");
		Phone.screen("OPTIONS");

		Phone.choose("About");
		Form about = (Form) Phone.screen("J2MEQRCode About");
		assertTrue(Phone.text(about).contains("http://www.qrcode-author.example"));
		StringBuffer shown = new StringBuffer();
		// Records the text of every message raised, which is where the opened link is expected to
		// appear.
		Message.addListener((level, title, text, e) -> shown.append(text));
		Phone.pressItem(about.get(3));
		Phone.waitFor(() -> Phone.midlet() == null ? "" : null, "the MIDlet to end");
		Phone.waitFor(() -> shown.indexOf("http://www.qrcode-author.example") >= 0 ? "" : null,
				"the phone to open the link");

		Phone.restart();
		Phone.press("Exit");
		Phone.waitFor(() -> Phone.midlet() == null ? "" : null, "the MIDlet to end");
	}
}
