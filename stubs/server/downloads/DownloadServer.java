// Stand-in for the maker's download server (https://downloads.example/, AppConstant.DOWNLOAD_SERVER and the
// pack URLs the app builds): a static HTTPS server of this machine, serving the files of a folder
// (stubs/server/www) by path. NAME.zip is the file if there is one, else the folder NAME beside it, zipped.
// Its certificate for downloads.example (stubs/server/downloads.p12, password changeit) is what the app's JVM
// trusts (-Djavax.net.ssl.trustStore). It answers direct requests (port 443, with stubs/hosts mapping
// downloads.example to 127.0.0.1) and, on a second port, like an HTTP proxy, tunnels CONNECT requests for
// downloads.example:443 to itself (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PROXYPORT); it stands in
// for no other host (502).
// Run: java stubs/server/downloads/DownloadServer.java PORT [FOLDER [PROXYPORT]]
package downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DownloadServer implements HttpHandler {

	static final String HOST = "downloads.example";

	static final File KEY_STORE = new File("stubs/server/downloads.p12");
	static final char[] PASSWORD = "changeit".toCharArray();

	private final File root;
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** Requests answered, "PATH STATUS" each, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public DownloadServer(int port, File root, int proxyPort) throws Exception {
		this.root = root;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
		proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
		pool.execute(this::acceptTunnels);
	}

	public static void main(String[] args) throws Exception {
		File root = new File(args.length > 1 ? args[1] : "stubs/server/www");
		DownloadServer s = new DownloadServer(Integer.parseInt(args[0]), root, args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("https://" + HOST + "/ from " + root + " on 127.0.0.1:" + s.getPort()
				+ ", CONNECT proxy on 127.0.0.1:" + s.getProxyPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
		pool.shutdownNow();
	}

	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = proxy.accept();
				pool.execute(() -> tunnel(client));
			}
		} catch (IOException closed) {
		}
	}

	/** "CONNECT downloads.example:443" joins the client to this server's HTTPS port; any other request gets 502. */
	private void tunnel(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0)
					return;
				head.append((char) b);
			}
			OutputStream out = c.getOutputStream();
			if (!head.toString().toLowerCase().startsWith("connect " + HOST + ":443 ")) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), getPort())) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				pool.execute(() -> pipe(in, s));
				pipe(s.getInputStream(), c);
			}
		} catch (IOException e) {
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(path);
		int status = body == null ? 404 : 200;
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
