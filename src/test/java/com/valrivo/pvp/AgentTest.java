/*
 * Robolectric tests of Agent's bridge methods, called by reflection as the Lua scripts call them,
 * against a fresh AppActivity for each test. Facebook requests are answered through the activity's
 * shadow with intents in the shape the login and dialogs read. Anything that reaches Lua is read
 * from Cocos2dxLuaJavaBridge.calls with LuaCalls.await, which polls because those calls may come
 * from another thread.
 */
package com.valrivo.pvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.LuaCalls;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import start.IpService;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	private AppActivity activity;

	@Before
	public void start() {
		// calls is static and outlives each test, so without this await could match a call left by
		// an earlier test.
		Cocos2dxLuaJavaBridge.calls.clear();
		// setup runs onCreate, which calls Agent.Init and creates the ProcessRunner that the
		// bridge methods use.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** The Lua scripts' bridge call, which ignores Java access. */
	private static Object call(String name, String... args) throws Exception {
		// The lookup asks for exactly args.length String parameters, so a method with other
		// parameter types throws NoSuchMethodException instead of being called.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = Agent.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		// The target is null because the bridge methods are static; setAccessible above lets
		// private ones be called too.
		return method.invoke(null, (Object[]) args);
	}

	/** Answers the login request that facebookLogin starts, as the Facebook app would. */
	private void login(int resultCode, Intent answer) throws Exception {
		call("facebookLogin");
		// Takes the request facebookLogin started; it is also the intent the answer below must
		// carry back.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("[public_profile, user_friends]", request.intent.getStringArrayListExtra("permissions").toString());
		// The answer goes through the activity's onActivityResult, which forwards it to
		// Agent.onActivityResult.
		shadowOf(activity).receiveResult(request.intent, resultCode, answer);
	}

	/**
	 * An ok answer's extras as LoginManager reads them; expires is milliseconds as a string, so a
	 * null would fail in Long.parseLong.
	 */
	private static Intent token(String token, String userId, String expires) {
		return new Intent().putExtra("access_token", token).putExtra("user_id", userId).putExtra("expires", expires);
	}

	@Test
	public void loginSuccessGivesTokenOrMinusOneWithoutUser() throws Exception {
		login(Activity.RESULT_OK, token("EAAB1", "42", "1893456000000"));
		LuaCalls.await("OnFacebookLogin(1,EAAB1,42,1893456000000)");

		// With no user id, the expected call is -1 with empty token and user and expiry 0, even
		// though the login answer was ok.
		login(Activity.RESULT_OK, token("EAAB3", null, "1000"));
		LuaCalls.await("OnFacebookLogin(-1,,,0)");
	}

	@Test
	public void loginCancelGivesEarlierTokenOrMinusOne() throws Exception {
		// Clears any token left by earlier logins, so this cancel has nothing to fall back on.
		AccessToken.setCurrentAccessToken(null);
		login(Activity.RESULT_CANCELED, null);
		LuaCalls.await("OnFacebookLogin(-1,,,0)");

		login(Activity.RESULT_OK, token("EAAB2", "7", "1000"));
		LuaCalls.await("OnFacebookLogin(1,EAAB2,7,1000)");
		// The second cancel is expected to give the same text as the success before it, so that
		// success is cleared first or await would match it.
		Cocos2dxLuaJavaBridge.calls.clear();
		login(Activity.RESULT_CANCELED, null);
		LuaCalls.await("OnFacebookLogin(1,EAAB2,7,1000)");
	}

	@Test
	public void loginErrorGivesZero() throws Exception {
		// An "error" extra wins over the result code in CallbackManager, so this answer gives code
		// 0 and not a cancel.
		login(Activity.RESULT_CANCELED, new Intent().putExtra("error", "connection lost"));
		LuaCalls.await("OnFacebookLogin(0,,,0)");
	}

	@Test
	public void inviteFriendsRequestsNonUsers() throws Exception {
		call("facebookInviteFriends");
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.GAME_REQUEST", request.getAction());
		assertEquals("http://game.example", request.getStringExtra("message"));
		assertEquals("Chess Online", request.getStringExtra("title"));
		assertEquals("APP_NON_USERS", request.getStringExtra("filters"));
	}

	@Test
	public void shareSendsPictureOnlyWithFacebookApp() throws Exception {
		// A 3x2 PNG, so the size of the shared bitmap shows that the file was read back.
		File picture = new File(activity.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		call("facebookShare", picture.getPath());
		// Without the com.facebook.katana package, ShareDialog.canShow is false: no request is
		// started and a toast is shown instead.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("Please share it again after installing Facebook apps.", ShadowToast.getTextOfLatestToast());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		call("facebookShare", picture.getPath());
		ArrayList<Bitmap> photos = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("photos");
		assertEquals(1, photos.size());
		assertEquals(3, photos.get(0).getWidth());
		assertEquals(2, photos.get(0).getHeight());
	}

	@Test
	public void locationAndIPAddsServiceAnswer() throws Exception {
		// The expected value is the default time zone id, a comma, an empty field and the address
		// the service saw.
		String zone = TimeZone.getDefault().getID();
		// IpService.start points the JVM proxy properties at a loopback server that echoes the
		// caller's address, here 127.0.0.1.
		HttpServer service = IpService.start();
		try {
			Agent.LocationAndIP = null;
			Agent.requestLocationAndIP();
			// Polls every 20 ms for up to 10 s, since the answer arrives on another thread.
			for (long end = System.currentTimeMillis() + 10000; !(zone + ",,127.0.0.1").equals(Agent.LocationAndIP)
					&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			}
			assertEquals(zone + ",,127.0.0.1", Agent.LocationAndIP);
		} finally {
			service.stop(0);
		}

		// The proxy properties still name the stopped server, so this request fails, and after a
		// fixed 1 s wait only the zone and a comma are expected.
		Agent.LocationAndIP = null;
		Agent.requestLocationAndIP();
		Thread.sleep(1000);
		assertEquals(zone + ",", Agent.LocationAndIP);
	}

	@Test
	public void autoLoginInfoIsReturnedOnce() throws Exception {
		activity.getSharedPreferences("PVP_Login", Context.MODE_PRIVATE).edit().putString("info", "user=42").commit();
		// The first read returns the stored info and the second returns "", so the info is given
		// out once.
		assertEquals("user=42", call("GetAutoLoginInfoAndSetEmpty"));
		assertEquals("", call("GetAutoLoginInfoAndSetEmpty"));
	}

	@Test
	public void deviceIdComesFromPhoneOrIsEmpty() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("358240051111110");
		phone.setSimSerialNumber("8901260111111111111");
		// The expected id is fixed for these three inputs: android id, device id and SIM serial.
		assertEquals("ffffffff-9eaf-9658-2821-92d36d3b002a", call("GetDeviceID"));

		phone.setReadPhoneStatePermission(false);
		// Without the read-phone-state permission the id is expected to be empty.
		assertEquals("", call("GetDeviceID"));
	}
}
