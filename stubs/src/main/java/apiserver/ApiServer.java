// Stand-in for the real express API server (which can't be had): a small in-memory server on the JDK's HttpServer.
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 接口服务：路径 /index.php/Api/&lt;Module&gt;/&lt;action&gt;（两个域名共用），参数合并 query 与 body，
 * 总是 HTTP 200；列表为 JSON 数组，详情为对象，操作为 {"flag":"success","message":..}，失败为 {"flag":"error","message":..}。
 * 上传的文件在 /uploads/&lt;name&gt;，种子图片在 /static/&lt;name&gt;。
 */
public class ApiServer {
	private static final String PREFIX = "/index.php/Api/";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final Store store;
	private final HttpServer server;
	private final MemberApi memberApi;
	private final OrderApi orderApi;
	private final AddressApi addressApi;
	private final SiteApi siteApi;

	private ApiServer(HttpServer server, Store store) {
		this.server = server;
		this.store = store;
		memberApi = new MemberApi(store);
		orderApi = new OrderApi(store);
		addressApi = new AddressApi(store);
		siteApi = new SiteApi(store);
	}

	/** 启动，port 为 0 时任选空闲端口，只监听本机 */
	public static ApiServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			final ApiServer api = new ApiServer(http, new Store());
			http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					api.serve(exchange);
				}
			});
			http.start();
			return api;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server: " + api.url());
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/uploads/") || path.startsWith("/static/")) {
				serveFile(exchange, path);
				return;
			}
			Object answer;
			if (path.startsWith(PREFIX)) {
				String[] parts = path.substring(PREFIX.length()).split("/");
				Req req = parse(exchange);
				synchronized (store) {
					answer = parts.length < 2 ? null : dispatch(parts[0], parts[1], req);
				}
			} else {
				answer = null;
			}
			if (answer == null) {
				answer = err("接口不存在");
			}
			send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 200, "application/json; charset=utf-8",
					GSON.toJson(err("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private Object dispatch(String module, String action, Req r) {
		switch (module) {
		case "Member":
			return memberApi.member(action, r);
		case "Order":
			return orderApi.order(action, r);
		case "Bargain":
			return orderApi.bargain(action, r);
		case "Comment":
			return orderApi.comment(action, r);
		case "Address":
			return addressApi.address(action, r);
		case "CommonAddress":
			return addressApi.commonAddress(action, r);
		case "Article":
		case "GoodsType":
		case "Index":
		case "Invite":
		case "Letter":
		case "Suggest":
			return siteApi.handle(module, action, r);
		default:
			return null;
		}
	}

	// 上传文件和种子图片
	private void serveFile(HttpExchange exchange, String path) throws IOException {
		String name = path.substring(path.indexOf('/', 1) + 1);
		byte[] data = null;
		if (path.startsWith("/uploads/")) {
			synchronized (store) {
				Store.Upload upload = store.uploads.get(name);
				data = upload == null ? null : upload.data;
			}
		} else if (name.matches("[\\w.-]+")) {
			InputStream in = ApiServer.class.getResourceAsStream("/apiserver/static/" + name);
			if (in != null) {
				data = readAll(in);
			}
		}
		if (data == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String lower = name.toLowerCase();
			String type = lower.endsWith(".png") ? "image/png"
					: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
			send(exchange, 200, type, data);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, Object> ok(String message) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("flag", "success");
		map.put("message", message);
		return map;
	}

	static Map<String, Object> err(String message) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("flag", "error");
		map.put("message", message);
		return map;
	}

	// ---- 请求参数 ----

	/** 一次请求：合并后的参数（同名取第一个，无 = 的键为 ""）和上传的文件 */
	static class Req {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Store.Upload> files = new LinkedHashMap<String, Store.Upload>();
		String base = "";

		String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value.trim();
		}

		/** 服务器上的路径变成完整地址 */
		String url(String path) {
			return path == null || !path.startsWith("/") ? (path == null ? "" : path) : base + path;
		}
	}

	private Req parse(HttpExchange exchange) throws IOException {
		Req req = new Req();
		String host = exchange.getRequestHeaders().getFirst("Host");
		req.base = host == null ? url() : "http://" + host;
		parseForm(exchange.getRequestURI().getRawQuery(), req);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			int at = type.indexOf("boundary=");
			if (at >= 0) {
				String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
				parseMultipart(body, boundary, req);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req);
		}
		return req;
	}

	private static void parseForm(String text, Req req) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!req.params.containsKey(key)) {
				req.params.put(key, value);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // 结束
			}
			start += 2; // \r\n
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				int dataStart = headerEnd + 4;
				int dataEnd = Math.max(dataStart, next - 2); // 去掉 \r\n
				String name = headerValue(headers, "name");
				String filename = headerValue(headers, "filename");
				if (name != null) {
					byte[] data = new byte[dataEnd - dataStart];
					System.arraycopy(body, dataStart, data, 0, data.length);
					if (filename != null) {
						if (!req.files.containsKey(name)) {
							req.files.put(name, new Store.Upload(filename, data));
						}
					} else if (!req.params.containsKey(name)) {
						req.params.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
