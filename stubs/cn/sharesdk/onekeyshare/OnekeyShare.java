// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not the real library: show() opens
// Android's ACTION_SEND chooser with the title, text, link and image link it was given.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OnekeyShare {
	private String title;
	private String text;
	private String imageUrl;
	private String url;

	/** The chooser signs in to nothing, so there is no single sign-on to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Text and link go in EXTRA_TEXT, one per line; the image link, if any, in EXTRA_STREAM. */
	public void show(Context context) {
		// ShareSDK's OnekeyShare shows its own grid of configured platforms, while this stub opens
		// the system chooser, which lists whatever installed apps accept the intent.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, (text != null ? text + "\n" : "") + (url != null ? url : ""));
		if(imageUrl != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		}
		context.startActivity(Intent.createChooser(send, title));
	}
}
