/*
 * Stand-in for the NMS, the gate's management web server. Serves from a JSON file, read again on
 * every request, on 127.0.0.1:
 *   GET /nms/v1.5/detail/UNIT                   -> {"code":200,"detail":units.UNIT.detail}
 *   GET /nms/v1.5/target/UNIT/ROOM              -> {"code":200,"address":units.UNIT.rooms.ROOM}
 *   GET /nms/v1.5/pushcall/UNIT/SESSION/CALLEE  -> {"code":200,"clients":clients.CALLEE,"session":SESSION}
 *   GET /nms/v1.5/notices/UNIT                  -> {"code":200,"notices":units.UNIT.notices}
 *   GET /PATH (any other)                       -> the file PATH below the JSON file's folder
 * and {"code":404} (HTTP 404) for whatever the file lacks.
 * File: {"units":{"UNIT":{"detail":{...},"rooms":{"ROOM":["NUMBER",...]},"notices":[{"pic_path":"/var/www/PATH"}]}},
 *        "clients":{"NUMBER":COUNT}}
 */
package com.dortetix.nms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class NmsServer {

	private static final String API = "/nms/v1.5/";

	private final File jsonFile;
	private final HttpServer server;

	/** Port 0 takes a free port (see getPort). */
	public NmsServer(int port, File jsonFile) throws IOException {
		this.jsonFile = jsonFile.getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(API, this::api);
		server.createContext("/", this::file);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void api(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring(API.length()).split("/");
		JSONObject answer = new JSONObject();
		try {
			JSONObject all = new JSONObject(new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8));
			JSONObject units = all.optJSONObject("units");
			JSONObject unit = (units != null && p.length > 1) ? units.optJSONObject(p[1]) : null;
			if (unit == null) {
				// no such unit
			} else if (p[0].equals("detail") && p.length == 2 && unit.has("detail")) {
				answer.put("detail", unit.getJSONObject("detail"));
			} else if (p[0].equals("target") && p.length == 3 && unit.has("rooms") && unit.getJSONObject("rooms").has(p[2])) {
				answer.put("address", unit.getJSONObject("rooms").getJSONArray(p[2]));
			} else if (p[0].equals("pushcall") && p.length == 4 && all.has("clients") && all.getJSONObject("clients").has(p[3])) {
				answer.put("clients", all.getJSONObject("clients").getInt(p[3]));
				answer.put("session", p[2]);
			} else if (p[0].equals("notices") && p.length == 2 && unit.has("notices")) {
				answer.put("notices", unit.getJSONArray("notices"));
			}
			answer.put("code", answer.length() > 0 ? 200 : 404);
		} catch (JSONException e) {
			throw new IOException("bad NMS file " + jsonFile + ": " + e.getMessage(), e);
		}
		System.out.println("NMS " + ex.getRequestURI() + " -> " + answer);
		send(ex, answer.optInt("code"), "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		File root = jsonFile.getParentFile();
		File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
		if (f.isFile() && f.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
			System.out.println("NMS file " + f);
			send(ex, 200, URLConnection.guessContentTypeFromName(f.getName()), Files.readAllBytes(f.toPath()));
		} else {
			send(ex, 404, "application/json", "{\"code\":404}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Arguments: PORT JSON_FILE. */
	public static void main(String[] args) throws IOException {
		NmsServer nms = new NmsServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("NMS stand-in on http://127.0.0.1:" + nms.getPort() + API + " from " + args[1]);
	}
}
