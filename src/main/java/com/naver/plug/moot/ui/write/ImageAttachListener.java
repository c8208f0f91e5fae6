/*
 * Passes an image picker's Uri result to WriteActivity._attachImage, along with the activity, the
 * attachment and the image list captured when create was called.
 */
package com.naver.plug.moot.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImagePicker;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

import java.util.List;

final class ImageAttachListener implements ImagePicker.UriCallback {

	private final WriteActivity activity;
	private final ImageAttachment attachment;
	/**
	 * This raw List is handed to _attachImage unchanged, and its element type isn't checked here.
	 */
	private final List images;
	
	private ImageAttachListener(WriteActivity activity, ImageAttachment attachment, List images) {
		this.activity = activity;
		this.attachment = attachment;
		this.images = images;
	}
	
	public static ImagePicker.UriCallback create(WriteActivity activity, ImageAttachment attachment, List images) {
		return new ImageAttachListener(activity, attachment, images);
	}

	@Override
	public void onUriReceived(Uri uri) {
		// The received Uri is passed last, after the three captured values.
		WriteActivity._attachImage(activity, attachment, images, uri);
	}
}
