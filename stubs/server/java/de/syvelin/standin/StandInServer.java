/*
 * Stand-in for the shop's web service (test/dev only, not shipped with the app).
 *
 * Serves, on 127.0.0.1:8443 (or the port given), everything the app's Connection, FileHandler
 * and ShopConnection call: the store and shop services, the WRAP token service, the content
 * files, the tracker and the old XML page service. HTTPS (self-signed certificate in
 * stubs/server/localhost.jks, password "changeit") and plain HTTP share the port: the first byte
 * of a connection decides (0x16 = TLS handshake). A small HTTP/1.1 handler of its own answers
 * one request per connection (Connection: close).
 *
 * The catalog comes from stubs/server/catalog.json; users, tokens, purchases, reading states and
 * likes are kept in memory. The files are looked up in -Dstandin.dir=<dir> or, by default, in
 * stubs/server below the working directory or one of its parents.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=de.syvelin.standin.StandInServer
 * (optional argument: the port). Tests call StandInServer.start(8443).
 */
package de.syvelin.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class StandInServer {

	private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();

	private final int port;
	private final ServerSocket server;
	private final SSLSocketFactory tls;
	private final ExecutorService workers;
	private final Process process;
	final Store store;

	/** One request as read from the wire. */
	static final class Request {
		String method, path, host;
		final Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The base URL of this server as the client reached it, e.g. https://localhost:8443/ */
		String base() {
			return "https://" + host + "/";
		}
	}

	/** One answer. */
	static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response json(int status, Object o) {
			return new Response(status, "text/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
		}

		static Response text(int status, String type, String s) {
			return new Response(status, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A handle on a server in a JVM of its own: tests run under Robolectric, whose security provider
	 * can't serve TLS on a socket whose first byte was read. A null process: another one already
	 * serves the port, the callers share it and stop() leaves it.
	 */
	private StandInServer(int port, Process process) {
		this.port = port;
		this.process = process;
		this.server = null;
		this.tls = null;
		this.workers = null;
		this.store = null;
	}

	private StandInServer(int port, File dir) throws Exception {
		this.port = port;
		this.process = null;
		this.store = new Store(new File(dir, "catalog.json"));
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(dir, "localhost.jks"))) {
			ks.load(in, "changeit".toCharArray());
		}
		// The JDK's own provider: it can wrap a socket whose first byte was already read (Conscrypt, which
		// Robolectric installs, cannot).
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		this.tls = ctx.getSocketFactory();
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-" + port);
			t.setDaemon(true);
			return t;
		});
		Thread acceptor = new Thread(this::acceptLoop, "standin-accept-" + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the server on the port in a JVM of its own, or returns the one already running there. */
	public static synchronized StandInServer start(int port) {
		StandInServer s = RUNNING.get(port);
		if (s != null)
			return s;
		if (answers(port))
			return new StandInServer(port, (Process) null);
		try {
			String cp = System.getProperty("java.class.path");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
					StandInServer.class.getName(), String.valueOf(port), String.valueOf(ProcessHandle.current().pid()))
					.redirectErrorStream(true)
					.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "standin-" + port + ".log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int i = 0; i < 300 && p.isAlive() && !answers(port); i++)
				Thread.sleep(50);
			if (!answers(port))
				throw new IOException("no answer");
			s = new StandInServer(port, p);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server could not start on port " + port, e);
		}
		RUNNING.put(port, s);
		return s;
	}

	private static boolean answers(int port) {
		try (Socket so = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized void stop() {
		if (process == null)
			return;
		synchronized (StandInServer.class) {
			RUNNING.remove(port);
		}
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int getPort() {
		return port;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		new StandInServer(port, findDir());
		System.out.println("Stand-in server on https://localhost:" + port + "/ (and http://); Ctrl-C stops it");
		// Started by a test's JVM: end with it.
		if (args.length > 1) {
			ProcessHandle.of(Long.parseLong(args[1])).ifPresent(parent -> parent.onExit().join());
			System.exit(0);
		}
		Thread.currentThread().join();
	}

	private static File findDir() {
		String p = System.getProperty("standin.dir");
		if (p != null)
			return new File(p);
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server");
			if (new File(f, "catalog.json").isFile())
				return f;
		}
		throw new IllegalStateException("stubs/server/catalog.json not found; set -Dstandin.dir");
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				workers.execute(() -> serve(s));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Sniffs the first byte: 0x16 starts a TLS handshake, anything else is plain HTTP. */
	private void serve(Socket raw) {
		Socket s = raw;
		try {
			raw.setSoTimeout(30000);
			InputStream in = raw.getInputStream();
			int first = in.read();
			if (first < 0) {
				raw.close();
				return;
			}
			boolean secure = first == 0x16;
			if (secure) {
				s = tls.createSocket(raw, new ByteArrayInputStream(new byte[] { (byte) first }), true);
				in = s.getInputStream();
			} else {
				in = new java.io.SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte) first }), in);
			}
			Request req = read(in);
			if (req == null)
				return;
			if (req.host == null)
				req.host = "localhost:" + port;
			Response res;
			try {
				res = store.handle(req);
			} catch (IllegalArgumentException e) {
				res = Store.error(400, 1, "Bad request: " + e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				res = Store.error(500, 99, "Server error: " + e);
			}
			write(s.getOutputStream(), res);
		} catch (SocketException e) {
			// client went away
		} catch (IOException e) {
			// handshake or read failure: nothing to answer
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			b.write(c);
		if (c < 0 && b.size() == 0)
			return null;
		return b.toString(StandardCharsets.ISO_8859_1).replace("\r", "");
	}

	private static Request read(InputStream in) throws IOException {
		String start = line(in);
		if (start == null || start.isEmpty())
			return null;
		String[] parts = start.split(" ");
		if (parts.length < 2)
			return null;
		Request r = new Request();
		r.method = parts[0];
		String target = parts[1];
		if (target.startsWith("http://") || target.startsWith("https://"))
			target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
		int q = target.indexOf('?');
		r.path = q >= 0 ? target.substring(0, q) : target;
		String h;
		while ((h = line(in)) != null && !h.isEmpty()) {
			int c = h.indexOf(':');
			if (c > 0)
				r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
		}
		r.host = r.header("host");
		String len = r.header("content-length");
		if (len != null) {
			r.body = in.readNBytes(Integer.parseInt(len.trim()));
		} else if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int n;
			while ((n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
				b.write(in.readNBytes(n));
				line(in);
			}
			while ((h = line(in)) != null && !h.isEmpty()) {
				// trailers
			}
			r.body = b.toByteArray();
		}
		return r;
	}

	private static void write(OutputStream out, Response res) throws IOException {
		String head = "HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\n"
				+ "Content-Type: " + res.type + "\r\n"
				+ "Content-Length: " + res.body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(res.body);
		out.flush();
	}

	private static String reason(int status) {
		return status == 200 ? "OK" : status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : status < 500 ? "Bad Request" : "Error";
	}
}

