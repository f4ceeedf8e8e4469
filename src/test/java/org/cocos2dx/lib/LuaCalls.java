package org.cocos2dx.lib;

import static org.junit.Assert.assertTrue;

/** Waits for what reaches the Lua side stand-in from other threads. */
public class LuaCalls {
	public static String await(String prefix) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(20)) {
			for (String call : Cocos2dxLuaJavaBridge.calls) {
				if (call.startsWith(prefix)) {
					return call;
				}
			}
			assertTrue("no Lua call " + prefix + " in " + Cocos2dxLuaJavaBridge.calls, System.currentTimeMillis() < end);
		}
	}
}
