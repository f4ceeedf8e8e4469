/*
 * Starts AppActivity in Robolectric before each test and checks through its static bridge methods
 * that startup set up Agent and the process runner, and that an engine's output lines reach Lua as
 * OnReadLineFromProcess(prefix,line).
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valrivo.pvp.Agent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.LuaCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Before
	public void start() {
		// Cleared because calls is static and shared by every test.
		Cocos2dxLuaJavaBridge.calls.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	@Test
	public void startSetsUpAgentAndProcessRunner() {
		assertNotNull(Agent.getCallbackManager());
		// A prefix with no engine behind it makes the write return false.
		assertFalse(AppActivity.OpWriteLineToProcess("no-such-engine", "uci"));
	}

	@Test
	public void engineAnswersUciAndBestMoveToLua() throws Exception {
		assertTrue(AppActivity.OpWriteLineToProcess("engine", "uci"));
		LuaCalls.await("OnReadLineFromProcess(engine,uciok)");

		assertTrue(AppActivity.OpWriteLineToProcess("engine", "position startpos moves e2e4"));
		assertTrue(AppActivity.OpWriteLineToProcess("engine", "go depth 5"));
		// Only the "bestmove " prefix is matched; the move itself is not checked.
		LuaCalls.await("OnReadLineFromProcess(engine,bestmove ");
	}
}
