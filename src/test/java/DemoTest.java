/*
 * Runs the Demo list end to end. Each demo image decodes to its text, and the result screen opens
 * and leaves Save, Send and Upload. A saved copy of a large demo image must match it byte for
 * byte.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * QRDecode > Demo: each image of the JAD loads and decodes; the result screen opens Save, Send,
 * Upload, and Save keeps every byte of a demo image larger than 2048 bytes.
 */
public class DemoTest {
	static final String[] TEXTS = { "Hello from J2MEQRCode", "http://www.qrcode-author.example/demo",
			"QR demo 3: 0123456789" };
	static final File LARGE = new File("target/test-classes/demo/large.png");

	/** The JAD with demo2.png swapped for the same code on grey noise, which no compression takes out. */
	@BeforeClass
	public static void largeDemoImage() throws Exception {
		BufferedImage small = ImageIO.read(new File("src/main/resources/demo/demo2.png"));
		BufferedImage large = new BufferedImage(small.getWidth(), small.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		Random noise = new Random(1);
		for (int y = 0; y < large.getHeight(); y++) {
			for (int x = 0; x < large.getWidth(); x++) {
				// Keeps the code readable under noise: a pixel whose low byte is under 128 gets 0
				// to 63, any other gets 192 to 255, leaving a gap of 128 levels. Seed 1 makes the
				// file the same on each run.
				int dark = (small.getRGB(x, y) & 0xFF) < 128 ? 0 : 192;
				large.getRaster().setSample(x, y, 0, dark + noise.nextInt(64));
			}
		}
		LARGE.getParentFile().mkdirs();
		// Written under target/test-classes, so the MIDlet finds it as /demo/large.png.
		ImageIO.write(large, "png", LARGE);
		String jad = new String(Files.readAllBytes(Paths.get("target/J2MEQRCode.jad")), "UTF-8");
		Files.write(Paths.get("target/large.jad"), jad.replace("/demo/demo2.png", "/demo/large.png").getBytes("UTF-8"));
		// Index 4 is the JAD path after "--propertiesjad". This runs before Phone.start, so the
		// rewritten JAD is the one the phone uses.
		Phone.ARGS[4] = "target/large.jad";
	}

	@Test
	public void demoImagesDecodeToTheirTexts() throws Exception {
		Phone.start();
		Phone.choose("QRDecode");
		Phone.screen("DECODE OPTIONS");
		Phone.choose("Demo");
		assertEquals("/demo/demo0.png\n/demo/demo1.png\n/demo/large.png\n",
				Phone.text(Phone.screen("DemoImages")));
		for (int i = 0; i < 3; i++) {
			Phone.choose(i < 2 ? "/demo/demo" + i + ".png" : "/demo/large.png");
			Phone.screen("QRCode Image - ");
			Phone.press("Decode");
			Phone.screen("Decoded QRCode", TEXTS[i]);
			Phone.press("Back");
			Phone.screen("QRCode Image - ");
			Phone.press("Back");
			Phone.screen("DemoImages");
		}
		// Load acts on the entry still selected, the large image, and the byte comparison below
		// relies on that.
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
		Phone.press("Save");
		Phone.screen("Save Image - ");
		Phone.press("Save");
		// The default save target is test.png on root e:.
		Phone.screen("INFO", "file:///e:/test.png");
		assertArrayEquals(Files.readAllBytes(LARGE.toPath()),
				Files.readAllBytes(new File(Phone.root("e:"), "test.png").toPath()));
	}
}
