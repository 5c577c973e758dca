// Stand-in for the maker's download server (http://downloads.example/, AppConstant.DOWNLOAD_SERVER and the
// pack URLs the app builds): a static HTTP server of this machine, serving the files of a folder
// (stubs/server/www) by path. NAME.zip is the file if there is one, else the folder NAME beside it, zipped.
// It answers direct requests (port 80, with stubs/hosts mapping downloads.example to 127.0.0.1) and, like an
// HTTP proxy, requests in absolute form for downloads.example (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT);
// it stands in for no other host (502).
// Run: java stubs/server/downloads/DownloadServer.java PORT [FOLDER]
package downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadServer implements HttpHandler {

	static final String HOST = "downloads.example";

	private final File root;
	private final HttpServer server;
	/** Requests answered, "PATH STATUS" each, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public DownloadServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 1 ? args[1] : "stubs/server/www");
		DownloadServer s = new DownloadServer(Integer.parseInt(args[0]), root);
		System.out.println("http://" + HOST + "/ from " + root + " on 127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		byte[] body = null;
		int status = 502;
		if (uri.getHost() == null || uri.getHost().equalsIgnoreCase(HOST)) {
			body = read(path);
			status = body == null ? 404 : 200;
		}
		log.add(path + " " + status);
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private byte[] read(String path) throws IOException {
		if (path == null || path.contains(".."))
			return null;
		File file = new File(root, path);
		if (file.isFile())
			return Files.readAllBytes(file.toPath());
		File folder = new File(root, path.replaceFirst("\\.zip$", ""));
		if (!path.endsWith(".zip") || !folder.isDirectory())
			return null;
		String[] names = folder.list();
		Arrays.sort(names);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : names) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(Files.readAllBytes(new File(folder, name).toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
