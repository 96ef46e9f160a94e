// Stand-in for ShareSDK's one-key share (social sharing service, not served by any registry): only
// the members the app calls. show() opens Android's share sheet with the title, text, link and picture.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
	private String title;
	private String text;
	private String imagePath;
	private String url;

	/** The share sheet never signs in to a platform, so there is no single sign-on to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The share sheet has no place for a link on the title; the link goes with the text (setUrl). */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The share sheet has no place for a comment. */
	public void setComment(String comment) {
	}

	/** The share sheet has no place for the sharing site's name. */
	public void setSite(String site) {
	}

	/** The share sheet has no place for the sharing site's address. */
	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		if (imagePath != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			send.setType("image/*");
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
