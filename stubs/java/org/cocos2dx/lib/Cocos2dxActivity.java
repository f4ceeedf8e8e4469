/*
 * Stand-in for the Cocos2d-x engine's activity: the engine is a host program and is not rebuilt
 * here. At start it loads the game's native library named by the manifest's
 * "android.app.lib_name", and runOnGLThread runs its tasks in order on one thread that stands for
 * the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			System.loadLibrary(info.metaData.getString("android.app.lib_name"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
