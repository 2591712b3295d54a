import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** QRDecode > Demo: each image of the JAD loads and decodes; the result screen opens Save, Send, Upload. */
public class DemoTest {
	static final String[] TEXTS = { "Hello from J2MEQRCode", "http://www.qrcode-author.example/demo",
			"QR demo 3: 0123456789" };

	@Test
	public void demoImagesDecodeToTheirTexts() throws Exception {
		Phone.start();
		Phone.choose("QRDecode");
		Phone.screen("DECODE OPTIONS");
		Phone.choose("Demo");
		assertEquals("/demo/demo0.png\n/demo/demo1.png\n/demo/demo2.png\n",
				Phone.text(Phone.screen("DemoImages")));
		for (int i = 0; i < 3; i++) {
			Phone.choose("/demo/demo" + i + ".png");
			Phone.screen("QRCode Image - ");
			Phone.press("Decode");
			Phone.screen("Decoded QRCode", TEXTS[i]);
			Phone.press("Back");
			Phone.screen("QRCode Image - ");
			Phone.press("Back");
			Phone.screen("DemoImages");
		}
		Phone.press("Load");
		Phone.screen("QRCode Image - ");
		String[][] forms = { { "Save", "Save Image - " }, { "Send", "Send Image - " },
				{ "Upload", "Upload Image To Server - " } };
		for (String[] form : forms) {
			Phone.press(form[0]);
			Phone.screen(form[1]);
			Phone.press("Back");
			Phone.screen("QRCode Image - ");
		}
	}
}
