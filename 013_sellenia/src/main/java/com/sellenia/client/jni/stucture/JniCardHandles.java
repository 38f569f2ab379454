package com.sellenia.client.jni.stucture;

import com.sellenia.client.jni.JniEkaWlanCardApiDllV2;

/**
 * Public field holder the native library fills with the handles of the adapters it found. JNI
 * looks fields up by name and type.
 */
public class JniCardHandles {

    public int NumberOfHandles;
    public long[] Handles = new long[JniEkaWlanCardApiDllV2.EKA_API_MAX_CARDS];
}
