package storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the account's online object storage, which can't be reached from here: serves a
 * folder over HTTP on loopback. Each subfolder is a container; requests go to
 * /v1/[account]/[container]/[object name] and need the X-Auth-Token header equal to the token.
 * GET on an object sends the file (with size=WxH, a picture is scaled down to fit); GET on a
 * container lists names, one a line (prefix filters; delimiter=/ folds deeper names into their
 * folder); PUT with X-Copy-From: /[container]/[source] copies a file, or makes a folder.
 *
 * Run: java stubs/server/storage/StorageServer.java PORT FOLDER TOKEN
 */
public class StorageServer implements HttpHandler {

	private final HttpServer server;
	private final File root;
	private final String token;

	public StorageServer(int port, File root, String token) throws IOException {
		this.root = root;
		this.token = token;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v1/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StorageServer s = new StorageServer(Integer.parseInt(args[0]), new File(args[1]), args[2]);
		System.out.println("Storage URL: " + s.getStorageUrl());
	}

	public String getStorageUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/AUTH_local";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try (InputStream body = ex.getRequestBody()) {
			body.readAllBytes();
			if (!token.equals(ex.getRequestHeaders().getFirst("X-Auth-Token"))) {
				send(ex, 401, "text/plain", new byte[0]);
				return;
			}
			// "", "v1", account, container, object name
			String[] parts = ex.getRequestURI().getPath().split("/", 5);
			// Only the token is checked and the account segment is never read, so any account name
			// reaches the same folders, unlike OpenStack Swift, which refuses a token used on
			// another account.
			if (parts.length < 4) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			File container = new File(root, parts[3]);
			String object = parts.length > 4 ? parts[4] : "";
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String copyFrom = ex.getRequestHeaders().getFirst("X-Copy-From");
			// A PUT without X-Copy-From, and any HEAD or DELETE, gets 405 here and the body read
			// above is dropped, whereas OpenStack Swift stores a PUT's body as the object and
			// answers HEAD and DELETE.
			if (ex.getRequestMethod().equals("GET") && object.isEmpty())
				list(ex, container, query);
			else if (ex.getRequestMethod().equals("GET"))
				get(ex, new File(container, object), query.get("size"));
			else if (ex.getRequestMethod().equals("PUT") && copyFrom != null)
				copy(ex, URLDecoder.decode(copyFrom, StandardCharsets.UTF_8), new File(container, object));
			else
				send(ex, 405, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private void list(HttpExchange ex, File container, Map<String, String> query) throws IOException {
		if (!container.isDirectory()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String prefix = query.getOrDefault("prefix", "");
		boolean fold = "/".equals(query.get("delimiter"));
		TreeSet<String> names = new TreeSet<String>();
		Path base = container.toPath();
		try (Stream<Path> paths = Files.walk(base)) {
			paths.filter(p -> !p.equals(base)).forEach(p -> {
				String name = base.relativize(p).toString().replace(File.separatorChar, '/')
						+ (Files.isDirectory(p) ? "/" : "");
				if (!name.startsWith(prefix) || name.equals(prefix))
					return;
				int slash = name.indexOf('/', prefix.length());
				names.add(fold && slash >= 0 ? name.substring(0, slash + 1) : name);
			});
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append(name).append('\n');
		send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void get(HttpExchange ex, File f, String size) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		byte[] data = Files.readAllBytes(f.toPath());
		BufferedImage img = size != null ? ImageIO.read(f) : null;
		if (img != null) {
			String[] box = size.split("x");
			double scale = Math.min(Integer.parseInt(box[0]) / (double) img.getWidth(),
					Integer.parseInt(box[1]) / (double) img.getHeight());
			if (scale < 1)
				data = scaled(img, scale, f.getName().toLowerCase().endsWith(".png") ? "png" : "jpg");
		}
		send(ex, 200, type != null ? type : "application/octet-stream", data);
	}

	private static byte[] scaled(BufferedImage img, double scale, String format) throws IOException {
		int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, format, out);
		return out.toByteArray();
	}

	private void copy(HttpExchange ex, String copyFrom, File dest) throws IOException {
		// "", container, source name
		String[] parts = copyFrom.split("/", 3);
		File src = parts.length == 3 ? new File(new File(root, parts[1]), parts[2]) : null;
		if (src == null || !src.exists()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		if (src.isDirectory()) {
			dest.mkdirs();
		} else {
			dest.getParentFile().mkdirs();
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		send(ex, 201, "text/plain", new byte[0]);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
