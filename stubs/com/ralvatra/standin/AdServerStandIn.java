// Stand-in for the Ralvatra ad server (an outside ad service): serves ads from a folder, records every GET.
package com.ralvatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the ad server on 127.0.0.1 (SERVER_ADRESS = host(), USE_HTTPS = false), from a folder:
 * GET /status                          {"status":"ok"} (the SDK's reachability probe)
 * GET /impressions/int_nc/as=SPOT.json spots/SPOT.json (the ad JSON for a spot)
 * GET /track/...                       200, empty (impression, click and download trackers)
 * GET /PATH.zip                        the folder PATH zipped (ad bundles: DIR/bundle.json, files)
 * GET /PATH                            the file PATH (ad images and HTML); anything else 404.
 * In served .json files "${host}" becomes host(). Every request's path?query is recorded.
 */
public class AdServerStandIn {
	private final File folder;
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;
	private int port;

	public AdServerStandIn(File folder) {
		this.folder = folder;
	}

	/** The first start takes a free port; a start after stop() takes the same one again. */
	public synchronized AdServerStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		port = server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return this;
	}

	public synchronized void stop() {
		server.stop(0);
	}

	public String host() {
		return "127.0.0.1:" + port;
	}

	public String url(String path) {
		return "http://" + host() + path;
	}

	/** Every request received so far, as path?query. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** How many requests had this path. */
	public int count(String path) {
		int n = 0;
		for (String r : requests()) {
			if (r.split("\\?")[0].equals(path)) {
				n++;
			}
		}
		return n;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (requests) {
			requests.add(query == null ? path : path + "?" + query);
		}
		byte[] body = null;
		String spotPrefix = "/impressions/int_nc/as=";
		File file = new File(folder, path);
		File zipFolder = new File(folder, path.replaceAll("\\.zip$", ""));
		if (path.equals("/status")) {
			body = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith(spotPrefix) && path.endsWith(".json")) {
			file = new File(folder, "spots/" + path.substring(spotPrefix.length(), path.length() - 5) + ".json");
			body = file.isFile() ? read(file) : null;
		} else if (path.startsWith("/track/")) {
			body = new byte[0];
		} else if (path.endsWith(".zip") && zipFolder.isDirectory()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			addToZip(zip, zipFolder, zipFolder.getName() + "/");
			zip.close();
			body = out.toByteArray();
		} else if (file.isFile() && !path.contains("..")) {
			body = read(file);
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (body != null) {
			out.write(body);
		}
		out.close();
	}

	private byte[] read(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (!file.getName().endsWith(".json")) {
			return bytes;
		}
		return new String(bytes, StandardCharsets.UTF_8).replace("${host}", host()).getBytes(StandardCharsets.UTF_8);
	}

	/** Directory entries too: the SDK's unzip makes folders only from those. */
	private void addToZip(ZipOutputStream zip, File dir, String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.closeEntry();
		File[] files = dir.listFiles();
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, name + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(name + f.getName()));
				zip.write(read(f));
				zip.closeEntry();
			}
		}
	}
}
