/*
 * Stand-in for the Nucleus customer API, which can't be had here. It keeps the customers posted to
 * it in memory and answers the SDK's calls on localhost. Not part of the SDK.
 */
package com.telverix.nucleus.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers every request whose path ends in /customers, and gives 404 for any other path. A POST
 * body is flattened from its nested profiles, org, channel and source layout into one record per
 * customer, and each record is appended to a single in-memory list that all requests share. Any
 * other method decodes the raw query and returns the records of the given org_id whose identifiers
 * equal, as strings, each remaining parameter. Every reply carries an internal_status code that is
 * also sent as the HTTP status, and JSON errors become 400.
 */
public class NucleusApiStub {

	private final List<JSONObject> customers = new ArrayList<JSONObject>();

	/** Starts on the port given as the first argument, else on the port of /etc/region.conf. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : regionPort());
	}

	public static int regionPort() throws Exception {
		String url = new JSONObject(new String(Files.readAllBytes(Paths.get("/etc/region.conf")),
				StandardCharsets.UTF_8)).getString("NUCLEUS_URL");
		return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
	}

	public static HttpServer start(int port) throws Exception {
		final NucleusApiStub stub = new NucleusApiStub();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> stub.handle(exchange));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			if (!exchange.getRequestURI().getPath().endsWith("/customers")) {
				reply = status(404, "no such endpoint");
			} else if (exchange.getRequestMethod().equals("POST")) {
				reply = post(new JSONObject(body(exchange)));
			} else {
				// GET, and PUT, which the client sends with parameters and no body.
				reply = find(exchange.getRequestURI().getRawQuery());
			}
		} catch (JSONException e) {
			reply = status(400, e.getMessage());
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(reply.getJSONObject("internal_status").getInt("code"), bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Stores every customer of {"root":{"profiles":[{org:{channel:{source:[customer, ...]}}}]}}. */
	private JSONObject post(JSONObject payload) {
		List<JSONObject> stored = new ArrayList<JSONObject>();
		JSONArray profiles = payload.getJSONObject("root").getJSONArray("profiles");
		for (int p = 0; p < profiles.length(); p++) {
			JSONObject orgs = profiles.getJSONObject(p);
			for (String org : orgs.keySet()) {
				JSONObject channels = orgs.getJSONObject(org);
				for (String channel : channels.keySet()) {
					JSONObject sources = channels.getJSONObject(channel);
					for (String source : sources.keySet()) {
						JSONArray sent = sources.getJSONArray(source);
						for (int c = 0; c < sent.length(); c++) {
							stored.add(new JSONObject().put("org_id", org).put("channel", channel)
									.put("source", source)
									.put("identifiers", sent.getJSONObject(c).getJSONObject("identifiers"))
									.put("attributes", sent.getJSONObject(c).getJSONObject("attributes")));
						}
					}
				}
			}
		}
		customers.addAll(stored);
		return status(200, "customers stored").put("data", new JSONObject().put("customers", new JSONArray(stored)));
	}

	/** Customers of the org_id parameter whose identifiers hold every other parameter's value. */
	private JSONObject find(String query) throws UnsupportedEncodingException {
		JSONObject params = new JSONObject();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		if (!params.has("org_id")) {
			return status(400, "org_id is required");
		}
		String orgId = (String) params.remove("org_id");
		JSONArray found = new JSONArray();
		for (JSONObject customer : customers) {
			boolean matches = customer.getString("org_id").equals(orgId);
			JSONObject identifiers = customer.getJSONObject("identifiers");
			for (Iterator<String> names = params.keys(); matches && names.hasNext();) {
				String name = names.next();
				matches = identifiers.has(name) && identifiers.get(name).toString().equals(params.get(name));
			}
			if (matches) {
				found.put(new JSONObject().put("data", customer));
			}
		}
		return status(200, "success").put("data", new JSONObject().put("customers", found));
	}

	private static JSONObject status(int code, String message) {
		return new JSONObject().put("internal_status", new JSONObject().put("code", code).put("message", message));
	}

	private static String body(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Charset charset = type != null && type.contains("charset=")
				? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim())
				: StandardCharsets.UTF_8;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try (InputStream in = exchange.getRequestBody()) {
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		}
		return new String(bytes.toByteArray(), charset);
	}
}
