/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves:
 * hosts the HTTP actions on the JDK's HTTP server. GET /NAME?k=v&... hands the query parameters
 * to the action registered under NAME and answers with the returned IData as text. */
package com.ai.ipu.server.connect.action;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpActionServer {
	private final Map<String, IHttpAction> actions = new ConcurrentHashMap<String, IHttpAction>();
	private final int port;

	public HttpActionServer(int port) {
		this.port = port;
	}

	public void registerAction(String name, IHttpAction action) {
		actions.put(name, action);
	}

	public void start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		IHttpAction action = actions.get(exchange.getRequestURI().getPath().substring(1));
		String answer;
		int status;
		if (action == null) {
			status = 404;
			answer = "no action " + exchange.getRequestURI().getPath();
		} else {
			IData param = new DataMap();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					param.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			status = 200;
			answer = String.valueOf(action.doAction(param));
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
