package com.sellenia.x;

/**
 * Switches for the algorithms' debug views. Off: no debug window opens.
 */
public final class DebugSettings {

	public static boolean debugEnabled = false;

	private DebugSettings() {
	}
}
