/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 * Sharing needs the Facebook app on the device; a share is an activity request to it that carries
 * the photos.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
	static final int REQUEST_CODE = 7002;

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		try {
			FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
	}

	public void show(SharePhotoContent content) {
		ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
		for (SharePhoto photo : content.getPhotos()) {
			photos.add(photo.getBitmap());
		}
		activity.startActivityForResult(new Intent("com.facebook.SHARE").putParcelableArrayListExtra("photos", photos), REQUEST_CODE);
	}
}
