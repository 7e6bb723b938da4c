/*
 * Part of the stand-in backend (see StandInServer): the in-memory state. Tables are maps from key to
 * fastjson JSONObject, made on first use by table(name). seed.json (read from stubs/backend/seed.json
 * under the working directory, else from the class path next to this class) fills them: each
 * top-level array becomes the table of that name, keyed by the items' "key". "{base}" in the seed
 * stands for the server base URL. Tables in use: users, companies, roles, purviews, ads, autoTypes,
 * autoColors, autoSources, cities, messages (and cars, agents, demands, prices, favourites, bbs,
 * circle, pads, ... as the groups add them). Images are kept as bytes and served at base/img/<key>.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class Store {
	/** e.g. http://127.0.0.1:18080/v2_0 */
	public final String base;
	/** The seed as read; its objects (version, pages) are used as they are. */
	public final JSONObject seed;
	private final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Live check codes by account. */
	public final Map<String, String> checkCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private int counter = 10000;

	Store(String base) throws Exception {
		this.base = base;
		File f = new File("stubs/backend/seed.json");
		byte[] b;
		if (f.exists()) {
			b = Files.readAllBytes(f.toPath());
		} else {
			InputStream in = Store.class.getResourceAsStream("seed.json");
			b = in.readAllBytes();
			in.close();
		}
		seed = JSON.parseObject(new String(b, "UTF-8").replace("{base}", base));
		for (String name : seed.keySet()) {
			if (seed.get(name) instanceof JSONArray) {
				JSONArray a = seed.getJSONArray(name);
				for (int i = 0; i < a.size(); i++) {
					put(name, a.getJSONObject(i));
				}
			}
		}
		// Seed pictures are plain colour blocks named in "images": {"<key>": "#rrggbb"}.
		JSONObject pics = seed.getJSONObject("images");
		for (String k : pics == null ? new ArrayList<String>() : pics.keySet()) {
			BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(pics.getString(k)).getRGB();
			for (int y = 0; y < 160; y++) {
				for (int x = 0; x < 320; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			images.put(k, out.toByteArray());
		}
	}

	public Map<String, JSONObject> table(String name) {
		Map<String, JSONObject> t = tables.get(name);
		if (t == null) {
			t = new LinkedHashMap<String, JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** All rows of a table, in insertion order. */
	public List<JSONObject> all(String name) {
		return new ArrayList<JSONObject>(table(name).values());
	}

	/** Stores the row under its "key", giving it a new key first when it has none. */
	public JSONObject put(String name, JSONObject row) {
		if (row.getString("key") == null) {
			row.put("key", newKey(name.substring(0, 1).toUpperCase()));
		}
		table(name).put(row.getString("key"), row);
		return row;
	}

	public JSONObject get(String name, String key) {
		return key == null ? null : table(name).get(key);
	}

	public String newKey(String prefix) {
		return prefix + (++counter);
	}

	public JSONObject userByAccount(String account) {
		for (JSONObject u : table("users").values()) {
			if (u.getString("account") != null && u.getString("account").equals(account)) {
				return u;
			}
		}
		return null;
	}

	// ---- check codes ---------------------------------------------------------------------------

	/** Makes a 6-digit code for the account; no SMS is sent, so it is printed. */
	public String newCheckCode(String account) {
		String code = String.format("%06d", random.nextInt(1000000));
		checkCodes.put(account, code);
		System.out.println("check code for " + account + ": " + code);
		return code;
	}

	/** True when the code is the live one for the account; it is used up then. */
	public boolean takeCheckCode(String account, String code) {
		if (code != null && code.equals(checkCodes.get(account))) {
			checkCodes.remove(account);
			return true;
		}
		return false;
	}

	// ---- images --------------------------------------------------------------------------------

	public String imageUrl(String key) {
		return base + "/img/" + key;
	}

	/** Keeps the bytes and gives back their URL. */
	public String saveImage(byte[] bytes) {
		String key = newKey("IMG") + (bytes.length > 1 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
		images.put(key, bytes);
		return imageUrl(key);
	}

	/**
	 * An image as the app sends it: {url:"http..."} keeps the URL, {contents:"<base64>"} (also the
	 * JSON streamer's {name,type,contents}) is stored; a plain http string is a URL. Else null.
	 */
	public String image(Object v) {
		if (v instanceof String && ((String) v).trim().startsWith("{")) {
			v = JSON.parseObject((String) v);
		}
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			if (o.getString("contents") != null) {
				return saveImage(Base64.getMimeDecoder().decode(o.getString("contents")));
			}
			return o.getString("url");
		}
		if (v instanceof String && ((String) v).startsWith("http")) {
			return (String) v;
		}
		return null;
	}

	/** A list of images as the app sends it, turned into [{imgUrl}] (BeanImageItem). */
	public JSONArray imageList(Object v) {
		if (v instanceof String) {
			v = JSON.parseArray((String) v);
		}
		JSONArray out = new JSONArray();
		if (v instanceof JSONArray) {
			for (Object o : (JSONArray) v) {
				String url = image(o);
				if (url != null) {
					JSONObject item = new JSONObject();
					item.put("imgUrl", url);
					out.add(item);
				}
			}
		}
		return out;
	}

	/**
	 * Copies the sent fields onto a row. "xxxFile" fields are images and land in "xxxUrl"
	 * (imgFile -> imgUrl), "xxxFileList" in "xxxUrlList"; "key", "_elapsed" and the listed names
	 * are left out.
	 */
	public void setFields(JSONObject row, JSONObject sent, String... skip) {
		List<String> no = new ArrayList<String>(java.util.Arrays.asList(skip));
		no.add("key");
		no.add("_elapsed");
		for (String k : sent.keySet()) {
			if (no.contains(k)) {
				continue;
			}
			if (k.endsWith("FileList")) {
				row.put(k.substring(0, k.length() - 8) + "UrlList", imageList(sent.get(k)));
			} else if (k.endsWith("File")) {
				row.put(k.substring(0, k.length() - 4) + "Url", image(sent.get(k)));
			} else {
				row.put(k, sent.get(k));
			}
		}
	}

	// ---- views as the app's beans read them ----------------------------------------------------

	/** BeanRoleEO: {key, cnName, status, canOper, purview:[BeanPurviewEO with status 1]}. */
	public JSONObject roleView(JSONObject role) {
		if (role == null) {
			return null;
		}
		JSONObject v = role.clone();
		JSONArray pv = new JSONArray();
		JSONArray keys = role.getJSONArray("purview");
		for (int i = 0; keys != null && i < keys.size(); i++) {
			JSONObject p = get("purviews", keys.getString(i));
			if (p != null) {
				p = p.clone();
				p.put("status", 1);
				pv.add(p);
			}
		}
		v.put("purview", pv);
		return v;
	}

	/** BeanCompanyEO as stored (key, cnName, imgUrl, imgUrlList, address, telephone, city, ...); imgUrlList is always a list. */
	public JSONObject companyView(JSONObject c) {
		JSONObject v = c == null ? null : c.clone();
		if (v != null && v.get("imgUrlList") == null) {
			v.put("imgUrlList", new JSONArray());
		}
		return v;
	}

	/**
	 * BeanUserEO: the stored user without its password, plus userKey, companyShow, companyeo,
	 * roleShow, roleLv and role.
	 */
	public JSONObject userView(JSONObject u) {
		JSONObject v = u.clone();
		v.remove("password");
		v.put("userKey", u.getString("key"));
		JSONObject c = get("companies", u.getString("companyKey"));
		v.put("companyShow", c == null ? null : c.getString("cnName"));
		v.put("companyeo", companyView(c));
		JSONObject role = get("roles", u.getString("roleKey"));
		v.put("roleShow", role == null ? null : role.getString("cnName"));
		v.put("roleLv", role == null ? 0 : role.getIntValue("lv"));
		v.put("role", roleView(role));
		return v;
	}
}
