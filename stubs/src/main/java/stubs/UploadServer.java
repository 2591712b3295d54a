// Stands in for the upload server ImageUploader posts to, which can't be had. Reached through the
// JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port), it stores each POST
// body in a folder and answers with one line naming the file.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class UploadServer {
	private static final AtomicInteger COUNT = new AtomicInteger();

	private UploadServer() {
	}

	/** Binds 127.0.0.1 (port 0 = any free port) and stores uploads in dir, made when missing. */
	public static HttpServer start(int port, final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/QRCode/handleUploadImagePost.php", ex -> {
			try {
				handle(ex, dir);
			} catch (IOException | RuntimeException e) {
				answer(ex, 500, "Error: " + e);
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex, File dir) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			answer(ex, 405, "POST only");
			return;
		}
		String ext = "";
		String query = ex.getRequestURI().getQuery();
		for (String p : query == null ? new String[0] : query.split("&")) {
			if (p.startsWith("ext=")) {
				ext = p.substring(4);
			}
		}
		if (ext.indexOf('/') != -1 || ext.indexOf('\\') != -1) {
			answer(ex, 400, "Bad ext: " + ext);
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		dir.mkdirs();
		String name = "upload-" + System.currentTimeMillis() + "-" + COUNT.incrementAndGet() + ext;
		try (OutputStream out = new FileOutputStream(new File(dir, name))) {
			body.writeTo(out);
		}
		answer(ex, 200, "Stored " + name + " (" + body.size() + " bytes)");
	}

	private static void answer(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** Port from upload.port (8090), folder from upload.dir ("uploads"). */
	public static void main(String[] args) throws IOException {
		File dir = new File(System.getProperty("upload.dir", "uploads"));
		HttpServer s = start(Integer.getInteger("upload.port", 8090).intValue(), dir);
		System.out.println("Upload server on 127.0.0.1:" + s.getAddress().getPort() + ", folder " + dir.getAbsolutePath());
	}
}
