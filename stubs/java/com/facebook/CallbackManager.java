/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 * Login and the dialogs go out as activity requests; the activity hands each answer here, and it
 * goes to the callback registered for that request code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class CallbackManager {
	private final Map<Integer, BiConsumer<Integer, Intent>> answers = new HashMap<Integer, BiConsumer<Integer, Intent>>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/**
	 * An answer with an "error" extra gives onError with that message, an ok answer gives
	 * onSuccess with what result makes of it, and any other answer gives onCancel.
	 */
	public <RESULT> void register(int requestCode, final FacebookCallback<RESULT> callback, final Function<Intent, RESULT> result) {
		answers.put(requestCode, (resultCode, data) -> {
			String error = data == null ? null : data.getStringExtra("error");
			if (error != null) {
				callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(result.apply(data));
			} else {
				callback.onCancel();
			}
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		BiConsumer<Integer, Intent> answer = answers.get(requestCode);
		if (answer == null) {
			return false;
		}
		answer.accept(resultCode, data);
		return true;
	}
}
