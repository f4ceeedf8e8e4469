/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 * A game request: its message, title, data and filters, as the extras of the request it makes.
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent {
	public enum Filters {
		APP_USERS, APP_NON_USERS
	}

	private final Bundle parameters;

	private GameRequestContent(Bundle parameters) {
		this.parameters = parameters;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public static class Builder {
		private final Bundle parameters = new Bundle();

		public Builder setMessage(String message) {
			parameters.putString("message", message);
			return this;
		}

		public Builder setTitle(String title) {
			parameters.putString("title", title);
			return this;
		}

		public Builder setData(String data) {
			parameters.putString("data", data);
			return this;
		}

		public Builder setFilters(Filters filters) {
			parameters.putString("filters", filters.name());
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(new Bundle(parameters));
		}
	}
}
