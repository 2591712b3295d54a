/*
 * Encodes a QR code on the emulated phone and uploads it to a local stub server reached as the
 * HTTP proxy. It then checks that exactly one file was stored, that the file carries the ext
 * suffix from the URL and that it holds the image's bytes. After the server stops, a second upload
 * must report a refused connection and leave that one file alone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Issue 9: an encoded QR code uploaded over HTTP (through the proxy), then with no server. */
public class UploadTest {
	static File dir;
	static HttpServer server;

	@BeforeClass
	public static void phoneWithServer() throws Exception {
		dir = Files.createTempDirectory("uploads").toFile();
		server = stubs.UploadServer.start(0, dir);
		// The upload URL names a remote host, so sending HTTP through this proxy lands the POST on
		// the local server; both properties are set before Phone.start.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Phone.start();
	}

	@Test
	public void uploadThenServerGone() throws Exception {
		Phone.encode("upload 9");
		Object result = Phone.screen("QRCode Image - ");
		Phone.press("Upload");
		Phone.screen("Upload Image To Server - ",
				"http://www.qrcode-upload.example/QRCode/handleUploadImagePost.php?ext=.rgb");
		Phone.press("Upload");
		String answer = Phone.screen("INFO", "Stored ");
		File[] stored = dir.listFiles();
		assertEquals(1, stored.length);
		assertEquals("Stored " + stored[0].getName() + " (841 bytes)\n", answer);
		assertTrue(stored[0].getName(), stored[0].getName().endsWith(".rgb"));
		assertArrayEquals((byte[]) Phone.field(result, "imageData"), Files.readAllBytes(stored[0].toPath()));
		Phone.press("Ok");
		Phone.screen("QRCode Image - ");

		server.stop(0);
		Phone.press("Upload");
		Phone.screen("Upload Image To Server - ");
		Phone.press("Upload");
		String error = Phone.screen("INFO", "Error - Exception:");
		assertTrue(error, error.contains("Connection refused"));
		assertEquals(1, dir.listFiles().length);
	}
}
