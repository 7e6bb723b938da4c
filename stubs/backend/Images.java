/*
 * Part of the stand-in backend (see StandInServer): serves the images the app sent (and the seed's
 * colour blocks) at <base>/img/<key>, and their thumbnails at <base>/img/<key>144.jpg, the address
 * the app's lists ask for (Common.getImageUrlForSmall). The app has no upload path of its own:
 * pictures come inside other requests as {contents:"<base64>"} and are kept by Store.image /
 * Store.imageList.
 */
package backend;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class Images {

	static final String THUMBNAIL = "144.jpg";

	static void register(final StandInServer s) {
		s.route("/img/", new StandInServer.Handler() {
			public Object handle(Req r) throws Exception {
				String key = r.path.substring("/img/".length());
				byte[] b = r.store.images.get(key);
				if (b == null && key.endsWith(THUMBNAIL)) {
					byte[] picture = r.store.images.get(key.substring(0, key.length() - THUMBNAIL.length()));
					return picture == null ? null : thumbnail(picture);
				}
				return b;
			}
		});
	}

	/** The picture scaled to 144 px on its longer side, as JPEG. */
	static byte[] thumbnail(byte[] picture) throws Exception {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(picture));
		double scale = 144.0 / Math.max(src.getWidth(), src.getHeight());
		int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}
}
