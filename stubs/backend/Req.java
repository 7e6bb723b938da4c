/*
 * Part of the stand-in backend (see StandInServer): one request as the app's RequestManager sends
 * it. GET query strings and url-encoded bodies give params; a JSON body (gzip when the JSON streamer
 * carries files) is either a SearchBean {pageNumber,pageSize,sortOrder,expList:[{name,strValue,
 * timeValue}]} or a plain object. param(name) looks in all of them.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Req {
	public final HttpExchange ex;
	/** Path without /v2_0, as in URLManager. */
	public final String path;
	public final Store store;
	public final Map<String, String> params = new HashMap<String, String>();
	/** The JSON body, empty when there is none. */
	public final JSONObject json;

	Req(HttpExchange ex, String path, Store store) throws Exception {
		this.ex = ex;
		this.path = path;
		this.store = store;
		decode(ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		byte[] body = in.readAllBytes();
		String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
		if (enc != null && enc.contains("gzip") && body.length > 0) {
			body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
		}
		String text = new String(body, "UTF-8").trim();
		if (text.startsWith("{")) {
			json = JSON.parseObject(text);
		} else {
			json = new JSONObject();
			decode(text);
		}
	}

	private void decode(String q) throws Exception {
		if (q == null || q.length() == 0) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** A value from the query/form params, else the JSON body, else the SearchBean exps; null if none. */
	public String param(String name) {
		String v = params.get(name);
		if (v == null && json.get(name) != null) {
			v = json.getString(name);
		}
		return v != null ? v : exp(name);
	}

	public int paramInt(String name, int def) {
		String v = param(name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A JSON body member as it is (object, array, string...). */
	public Object raw(String name) {
		return json.get(name);
	}

	private List<JSONObject> expList() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = json.getJSONArray("expList");
		for (int i = 0; a != null && i < a.size(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	/** strValue of the first exp with this name. */
	public String exp(String name) {
		List<String> l = exps(name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** strValue of every exp with this name, in order (addExp appends duplicates). */
	public List<String> exps(String name) {
		List<String> out = new ArrayList<String>();
		for (JSONObject e : expList()) {
			if (name.equals(e.getString("name")) && e.get("strValue") != null) {
				out.add(e.getString("strValue"));
			}
		}
		return out;
	}

	/** timeValue (ms) of the first exp with this name, or null. */
	public Long expTime(String name) {
		for (JSONObject e : expList()) {
			if (name.equals(e.getString("name")) && e.get("timeValue") != null) {
				return e.getLong("timeValue");
			}
		}
		return null;
	}

	public int page() {
		int n = json.get("pageNumber") != null ? json.getIntValue("pageNumber") : paramInt("pageNumber", paramInt("pageNo", 1));
		return Math.max(n, 1);
	}

	public int pageSize() {
		int n = json.get("pageSize") != null ? json.getIntValue("pageSize") : paramInt("pageSize", 20);
		return n > 0 ? n : 20;
	}

	/** The userID header the app sends once a user is stored. */
	public String userID() {
		return ex.getRequestHeaders().getFirst("userID");
	}

	/** The stored user the userID header names, or null (reply relogin() then). */
	public JSONObject user() {
		String id = userID();
		return id == null ? null : store.table("users").get(id);
	}
}
