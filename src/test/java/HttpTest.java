/*
 * Serves a demo PNG from a local HTTP server and drives From Http through three cases: a
 * successful load and decode, a 404, and a URL without the scheme.
 */
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** QRDecode > From Http: an image served on this machine loads and decodes; errors show. */
public class HttpTest {
	@Test
	public void loadsAndDecodesAServedImage() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/resources/demo/demo2.png"));
		// Port 0 lets the system pick a free port, which is read back into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/qr.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Phone.start();
			Phone.choose("QRDecode");
			Phone.screen("DECODE OPTIONS");
			Phone.choose("From Http");
			Phone.screen("Decode From Http - ");
			Phone.type("URL: ", base + "/qr.png");
			Phone.press("Load");
			Phone.screen("QRCode Image - ", base + "/qr.png");
			Phone.press("Decode");
			Phone.screen("Decoded QRCode", "QR demo 3: 0123456789");
			Phone.press("Back");
			Phone.screen("QRCode Image - ");
			Phone.press("Back");

			Phone.screen("Decode From Http - ");
			// Only /qr.png has a handler, so the server answers this path with 404.
			Phone.type("URL: ", base + "/missing.png");
			Phone.press("Load");
			Phone.screen("INFO", "HTTP response code: 404");
			Phone.press("Ok");
			Phone.screen("Decode From Http - ");
			Phone.type("URL: ", "www.qrcode.example/qr.png");
			Phone.press("Load");
			Phone.screen("INFO", "Missing http:// ?");
		} finally {
			// Stopped even when a step fails, which frees the port.
			server.stop(0);
		}
	}
}
