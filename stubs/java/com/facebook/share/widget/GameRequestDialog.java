/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 * A game request is an activity request that carries the request's content as extras.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
	static final int REQUEST_CODE = 7003;

	private final Activity activity;

	public static final class Result {
	}

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> new Result());
	}

	public void show(GameRequestContent content) {
		activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST").putExtras(content.getParameters()), REQUEST_CODE);
	}
}
