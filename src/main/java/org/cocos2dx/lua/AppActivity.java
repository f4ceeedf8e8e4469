package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.valrivo.pvp.Agent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity. The Lua scripts reach the chess engines through the static methods, and
 * each line an engine prints goes back to the Lua function OnReadLineFromProcess as "prefix,line".
 */
public class AppActivity extends Cocos2dxActivity {
	private static ProcessRunner processRunner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Agent.Init(this);
		processRunner = new ProcessRunner(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Agent.onActivityResult(requestCode, resultCode, data);
	}

	public static boolean OpInitProcess(String filePrefix) {
		return processRunner.OpInitProcess(filePrefix);
	}

	public static boolean OpWriteLineToProcess(String filePrefix, String data) {
		return processRunner.OpWriteLineToProcess(filePrefix, data);
	}

	public void OnReadLineFromProcess(final String filePrefix, final String line) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnReadLineFromProcess", filePrefix + "," + line);
			}
		});
	}
}
