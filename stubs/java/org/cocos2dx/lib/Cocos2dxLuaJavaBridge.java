/*
 * Stand-in for the Lua side of the Cocos2d-x engine, which receives what Java hands to the game's
 * Lua scripts. It prints each call and keeps it in calls, in the order it arrives, for the start
 * command and the tests.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		String call = luaFunctionName + "(" + value + ")";
		System.out.println("lua: " + call);
		calls.add(call);
		return 0;
	}
}
