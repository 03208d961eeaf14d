/*
 * Holds an access and refresh token pair and persists it as Gson JSON in the app's private shared
 * preferences. The file is named after the package and the key comes from the token string
 * resource. writeToken, readToken and deleteToken all use that same file and key, so each one acts
 * on what the others store. The constructor stamps an absolute expiry in milliseconds, which
 * isExpired later compares against the clock.
 */
package com.ixlelio.wsutils.k;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ixlelio.wsutils.R;

public class Token {
	private final String TAG = Token.class.getSimpleName();
	private Long expires_in;
	private Long expires_at;
	private String token_type;
	private String refresh_token;
	private String access_token;
	private String scope;

	public Token(Long expires_in, String token_type, String refresh_token, String access_token) {
		this.expires_in = expires_in;
		this.token_type = token_type;
		this.refresh_token = refresh_token;
		this.access_token = access_token;
		// expires_in is seconds from now, turned into an absolute millisecond time: 3600 gives now
		// plus 3,600,000 ms. A null expires_in throws when unboxed.
		this.expires_at = System.currentTimeMillis() + (expires_in * 1000);
	}

	public String getAccess_token() {
		return access_token;
	}

	public Long getExpires_at() {
		return expires_at;
	}

	public Long getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getScope() {
		return scope;
	}

	public String getToken_type() {
		// Capitalizes only the first letter, so "bearer" becomes "Bearer"; token_type must be
		// non-null and non-empty or this throws.
		return Character.toUpperCase(token_type.charAt(0)) + token_type.substring(1);
	}

	// Treated as expired one hour before the actual expiry time.
	public boolean isExpired() {
		// With the one-hour margin, a token built with expires_in 3600 has a threshold equal to
		// its creation time, so it reports expired at once.
		return System.currentTimeMillis() >= getExpires_at() - DateUtils.HOUR_IN_MILLIS;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_at(Long expires_at) {
		this.expires_at = expires_at;
	}

	public void setExpires_in(Long expires_in) {
		this.expires_in = expires_in;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}

	/**
	 * Delete Token object from the app's shared preferences.
	 *
	 * @param context the {@link Context}
	 */
	public static void deleteToken(Context context) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			prefs.edit().remove(context.getString(R.string.token))
					.apply();
		}
	}

	/**
	 * Read a {@link Token} object from the app's shared preferences.
	 *
	 * @param context the {@link Context}
	 */
	@Nullable
	public static Token readToken(@Nullable Context context) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			// A missing key yields null, and readToken then returns null without parsing.
			String json = prefs.getString(context.getString(R.string.token), null);
			if (json == null) return null;
			// Gson fills the fields from the JSON, so expires_at comes back as the stored absolute
			// time rather than being recomputed from expires_in.
			return new Gson().fromJson(json, Token.class);
		}
		return null;
	}

	/**
	 * Write {@link Token} object to the app's shared preferences.
	 *
	 * @param context the {@link Context}
	 * @param token   the {@link Token}
	 */
	public static void writeToken(Context context, Token token) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			String json = new Gson().toJson(token, Token.class);
			// apply writes asynchronously, so the value may not be on disk yet when this returns.
			prefs.edit().putString(context.getString(R.string.token), json)
					.apply();
		}
	}

	@Override
	public String toString() {
		return "Token{" +
				"expires_in=" + expires_in +
				", expires_at=" + expires_at +
				", token_type='" + token_type + '\'' +
				", refresh_token='" + refresh_token + '\'' +
				", access_token='" + access_token + '\'' +
				", scope='" + scope + '\'' +
				'}';
	}
}
