/*
 * Part of the stand-in backend (see StandInServer): serves the images the app sent (and the seed's
 * colour blocks) at <base>/img/<key>. The app has no upload path of its own: pictures come inside
 * other requests as {contents:"<base64>"} and are kept by Store.image / Store.imageList.
 */
package backend;

class Images {

	static void register(final StandInServer s) {
		s.route("/img/", new StandInServer.Handler() {
			public Object handle(Req r) {
				return r.store.images.get(r.path.substring("/img/".length()));
			}
		});
	}
}
