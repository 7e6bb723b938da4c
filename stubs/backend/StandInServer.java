/*
 * Stand-in for the app's own backend (tools/URLManager.URL_Home): a small in-memory HTTP server on
 * the JDK's com.sun.net.httpserver, bound to 127.0.0.1. It serves the URLManager paths under /v2_0
 * with the envelope HttpJsonDomain parses: {status, resultMsg, data | dataList, searchTime}.
 *
 * Endpoint groups: every class of package backend that declares
 *   static void register(StandInServer s)
 * is found next to this class (directory or jar) and called by the constructor, in name order.
 * A group adds its paths with s.route("/buser/login.do", handler). A handler returns a JSONObject
 * (sent as JSON), a String (sent as HTML), a byte[] (sent as an image) or null (404).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

public class StandInServer {

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	public static final String PREFIX = "/v2_0";

	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	public final Store store;

	private StandInServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + PREFIX);
		HttpHandler h = new HttpHandler() {
			public void handle(HttpExchange ex) {
				dispatch(ex);
			}
		};
		http.createContext(PREFIX + "/", h);
		// URL_Agent_Show lies outside /v2_0.
		http.createContext("/testapp/", h);
		for (String name : groupNames()) {
			Class<?> c = Class.forName("backend." + name, true, StandInServer.class.getClassLoader());
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("register") && Modifier.isStatic(m.getModifiers())
						&& m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == StandInServer.class) {
					m.setAccessible(true);
					m.invoke(null, this);
				}
			}
		}
	}

	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer(port);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return store.base;
	}

	public void stop() {
		http.stop(0);
	}

	/** Path as in URLManager, e.g. "/buser/login.do". A path ending in "/" serves everything below it. */
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	// ---- replies -------------------------------------------------------------------------------

	public static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("status", 0);
		o.put("resultMsg", "");
		return o;
	}

	public static JSONObject ok(Object data) {
		JSONObject o = ok();
		o.put("data", data);
		return o;
	}

	/** The whole list, no paging. */
	public static JSONObject list(List<?> items) {
		JSONObject o = ok();
		o.put("dataList", items);
		o.put("searchTime", System.currentTimeMillis());
		return o;
	}

	/** One page of the list, as the request asks (pageNumber from 1, pageSize default 20). */
	public static JSONObject page(Req r, List<?> items) {
		int size = r.pageSize();
		int from = Math.min((r.page() - 1) * size, items.size());
		return list(new ArrayList<Object>(items.subList(from, Math.min(from + size, items.size()))));
	}

	public static JSONObject fail(int status, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("resultMsg", msg);
		return o;
	}

	/** 505: the app drops the stored password and opens the login screen. */
	public static JSONObject relogin() {
		return fail(505, "请重新登录");
	}

	// ---- dispatch ------------------------------------------------------------------------------

	private void dispatch(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(PREFIX + "/")) {
				path = path.substring(PREFIX.length());
			}
			Handler h = routes.get(path);
			for (String p = path; h == null && p.lastIndexOf('/') > 0; ) {
				p = p.substring(0, p.lastIndexOf('/'));
				h = routes.get(p + "/");
			}
			Object out = h == null ? null : h.handle(new Req(ex, path, store));
			if (out instanceof JSONObject) {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8"));
			} else if (out instanceof String) {
				send(ex, 200, "text/html;charset=UTF-8", ((String) out).getBytes("UTF-8"));
			} else if (out instanceof byte[]) {
				byte[] b = (byte[]) out;
				send(ex, 200, b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
			} else {
				send(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Simple names of the classes in package backend, from the directory or jar holding this class. */
	private static List<String> groupNames() throws Exception {
		List<String> names = new ArrayList<String>();
		URL url = StandInServer.class.getResource("StandInServer.class");
		if ("jar".equals(url.getProtocol())) {
			Enumeration<JarEntry> en = ((JarURLConnection) url.openConnection()).getJarFile().entries();
			while (en.hasMoreElements()) {
				String n = en.nextElement().getName();
				if (n.startsWith("backend/") && n.indexOf('/', 8) < 0) {
					names.add(n.substring(8));
				}
			}
		} else {
			Collections.addAll(names, new File(url.toURI()).getParentFile().list());
		}
		List<String> out = new ArrayList<String>();
		for (String n : names) {
			if (n.endsWith(".class") && n.indexOf('$') < 0) {
				out.add(n.substring(0, n.length() - 6));
			}
		}
		Collections.sort(out);
		return out;
	}

	public static void main(String[] a) {
		StandInServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println("stand-in server at " + s.getBaseUrl());
	}
}
