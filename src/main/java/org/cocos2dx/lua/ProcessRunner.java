/*
 * Copies a per-ABI executable from the app's assets into private storage, runs it as a child
 * process keyed by a prefix, passes each line it prints to the activity, and sends it text lines.
 * OpInitProcess starts the process and registers it in a concurrent map. It then starts one thread
 * that reads stdout and another that waits for exit and unregisters the process.
 * OpWriteLineToProcess starts a process on first use of a prefix, then writes to its stdin.
 */
package org.cocos2dx.lua;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessRunner {
	private static String LOGTAG = "ProcessRunner";
	
	private AppActivity activity;
	private ConcurrentHashMap<String, Process> engineProcs;

	public ProcessRunner(AppActivity _activity) {
		engineProcs = new ConcurrentHashMap<String, Process>();

		activity = _activity;
	}

	/**
	 * Only armeabi-v7a is matched, and any other ABI falls back to armeabi; for example "x" on
	 * armeabi-v7a gives "x-armeabi-v7a", the asset name copied next.
	 */
	public String getProcessName(String filePrefix) {
		String abi = "armeabi";

		if (Build.CPU_ABI.equals("armeabi-v7a")) {
			abi = "armeabi-v7a";
		}

		return filePrefix + "-" + abi;
	}

	private String copyConfirmFile(String processName) throws IOException {
		File exeDir = new File(activity.getFilesDir(), "engine");
		exeDir.mkdir();

		File exeTo = new File(exeDir, processName);
		// An existing copy is deleted, so each start writes a fresh copy from the assets.
		if (exeTo.exists()) {
			exeTo.delete();
		}
		
		if (!exeTo.exists()) {
			exeTo.createNewFile();
			InputStream is = activity.getAssets().open(processName);
			OutputStream os = new FileOutputStream(exeTo);

			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// Passing false for ownerOnly makes the file executable by everyone, so ProcessBuilder can
		// launch it.
		exeTo.setExecutable(true, false);

		return exeTo.getAbsolutePath();
	}

	public void callback() {
	}
	
	public boolean OpInitProcess(final String filePrefix) {
		boolean ret = true;

		try {
			String processName = getProcessName(filePrefix);
			String exePath = copyConfirmFile(processName);

			ProcessBuilder pb = new ProcessBuilder(exePath);
			final Process engineProc = pb.start();
			engineProcs.put(filePrefix, engineProc);

			// read the process output line by line.
			Thread stdOutThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Process engineProc = engineProcs.get(filePrefix);
					if (engineProc == null)
						return;

					InputStream is = engineProc.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr, 8192);

					try {
						String line;
						while ((line = br.readLine()) != null) {
							if (engineProc == null)
								break;

							activity.OnReadLineFromProcess(filePrefix, line);
						}
					} catch (IOException e) {
					}
				}
			});

			stdOutThread.start();

			Thread exitThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Process engineProc = engineProcs.get(filePrefix);
						if (engineProc != null)
							engineProc.waitFor();
					} catch (InterruptedException e) {
					} finally {
						// The two-argument remove drops the entry only while it still maps to the
						// process started by this call, so a newer process under the same prefix
						// stays registered.
						engineProcs.remove(filePrefix, engineProc);
					}
				}
			});

			exitThread.start();

			Log.d(LOGTAG, "success starting process");
			
		} catch (IOException e) {
			Log.d(LOGTAG, "error starting process");
			ret = false;
		}

		return ret;
	}

	public boolean OpWriteLineToProcess(String filePrefix, String data) {
		boolean ok = false;

		Process engineProc = engineProcs.get(filePrefix);
		if (engineProc == null) {
			if (!OpInitProcess(filePrefix))
				return false;
		}

		// The map is read again because OpInitProcess stores the new process there; it may already
		// be gone if the process exited and was unregistered.
		engineProc = engineProcs.get(filePrefix);
		if (engineProc == null)
			return false;

		try {
			// A newline ends each message so the process can read it as a line, and the flush
			// sends it at once.
			engineProc.getOutputStream().write((data + "\n").getBytes());
			engineProc.getOutputStream().flush();
			
			ok = true;
		} catch (IOException e) {
		}
		
		return ok;
	}
}
