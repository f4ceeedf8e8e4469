/*
 * The start command, a stand-in for the game's Lua scripts (part of the Cocos2d-x stand-in). It
 * starts the IP service stand-in and AppActivity in Robolectric, then runs the script file named
 * by -Dscript, one command a line ("#" starts a comment; quote an argument that holds spaces):
 *   call CLASS METHOD [ARG...]      a bridge call to a static method, private ones too
 *   get CLASS FIELD                 reads a static field
 *   answer ok|cancel|error [KEY=VALUE...|MESSAGE]  the Facebook app's answer to the last request
 *   device KEY=VALUE...             android_id, device_id, sim_serial, read_phone_state (true/false)
 *   install PACKAGE                 installs a package, such as the Facebook app com.facebook.katana
 *   store PREFERENCES KEY VALUE     stores a string in the app's shared preferences
 *   sleep MS
 * It prints each return value, each request the app starts with its extras, and each toast; the
 * Lua side prints what reaches it. At the end it waits until the Lua side has had two quiet seconds.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	@Test
	public void start() throws Exception {
		IpService.start();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		ShadowActivity.IntentForResult request = null;
		int toasts = 0;

		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			List<String> words = new ArrayList<String>();
			Matcher matcher = WORD.matcher(line);
			while (matcher.find()) {
				words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
			}
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			List<String> rest = words.subList(1, words.size());
			switch (words.get(0)) {
			case "call":
				Object[] args = rest.subList(2, rest.size()).toArray();
				for (Method method : Class.forName(rest.get(0)).getDeclaredMethods()) {
					if (method.getName().equals(rest.get(1)) && method.getParameterCount() == args.length) {
						method.setAccessible(true);
						Object result = method.invoke(null, args);
						if (method.getReturnType() != void.class) {
							System.out.println("returns: " + result);
						}
					}
				}
				break;
			case "get":
				Field field = Class.forName(rest.get(0)).getDeclaredField(rest.get(1));
				field.setAccessible(true);
				System.out.println(rest.get(1) + ": " + field.get(null));
				break;
			case "answer":
				Intent data = new Intent();
				if (rest.get(0).equals("error")) {
					data.putExtra("error", String.join(" ", rest.subList(1, rest.size())));
				} else {
					for (String pair : rest.subList(1, rest.size())) {
						data.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
				}
				shadow.receiveResult(request.intent, rest.get(0).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				break;
			case "device":
				for (String pair : rest) {
					String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
					if (key.equals("android_id")) {
						Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, value);
					} else if (key.equals("device_id")) {
						phone.setDeviceId(value);
					} else if (key.equals("sim_serial")) {
						phone.setSimSerialNumber(value);
					} else if (key.equals("read_phone_state")) {
						phone.setReadPhoneStatePermission(Boolean.parseBoolean(value));
					}
				}
				break;
			case "install":
				PackageInfo info = new PackageInfo();
				info.packageName = rest.get(0);
				shadowOf(activity.getPackageManager()).installPackage(info);
				break;
			case "store":
				activity.getSharedPreferences(rest.get(0), Context.MODE_PRIVATE).edit().putString(rest.get(1), rest.get(2)).commit();
				break;
			case "sleep":
				Thread.sleep(Long.parseLong(rest.get(0)));
				break;
			default:
				System.out.println("unknown command: " + words.get(0));
			}

			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; request = next) {
				Bundle extras = next.intent.getExtras();
				System.out.println("request: " + next.intent.getAction() + " " + (extras == null ? "{}" : extras.toString()));
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}

		for (int seen = -1; seen != Cocos2dxLuaJavaBridge.calls.size(); Thread.sleep(2000)) {
			seen = Cocos2dxLuaJavaBridge.calls.size();
		}
	}
}
