package com.sellenia.client.jni;

/**
 * Called by the native card library when an adapter is added or removed.
 */
public interface DetectHardwareChangeCallBack {

	int callback(int hardwareChangeOperation, int cardHandle);
}
