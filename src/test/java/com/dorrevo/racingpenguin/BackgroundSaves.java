package com.dorrevo.racingpenguin;

/** Waits for the threads the game starts for its saves and callbacks. */
public final class BackgroundSaves {

	private BackgroundSaves() {
	}

	/** Returns once no thread has been of, or run code of, a class whose name starts with the prefix for a while. */
	public static void await(String classPrefix) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		int idle = 0;
		while (idle < 3 && System.currentTimeMillis() < deadline) {
			idle = busy(classPrefix) ? 0 : idle + 1;
			Thread.sleep(20);
		}
	}

	private static boolean busy(String classPrefix) {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// A thread of the game's own class counts from its start, before its run() is scheduled.
			if (thread.getKey().getClass().getName().startsWith(classPrefix)) {
				return true;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(classPrefix)) {
					return true;
				}
			}
		}
		return false;
	}
}
