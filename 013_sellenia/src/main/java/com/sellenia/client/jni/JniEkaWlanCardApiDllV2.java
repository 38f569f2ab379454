/*
 * Loads the native card library once through a static singleton and registers a hardware-change
 * callback with it. The native calls are exposed as instance methods that return short status
 * codes, with OK equal to zero. Hardware events from the callback are queued under a shared mutex
 * until a single listener is registered; registration then takes over the queue and replays it.
 * Callers check ensureInitialized first, because a load failure is only logged.
 */
package com.sellenia.client.jni;

import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.callback.listener.HardwareChangeListener;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.client.jni.stucture.JniCardHandles;
import com.sellenia.client.jni.stucture.JniCardInformationV2;
import com.sellenia.client.jni.stucture.JniScanResult;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class JniEkaWlanCardApiDllV2 {

	private static final Logger logger = Logger
			.getLogger(JniScannerEkaWlanCardApi.class);

	public static final JniEkaWlanCardApiDllV2 INSTANCE = new JniEkaWlanCardApiDllV2();
	/**
	 * False when loading or initialising the native library threw; it never changes after
	 * construction.
	 */
	private final boolean initSuccessful;

	private JniEkaWlanCardApiDllV2() {
		boolean bInitSuccessful = false;
		try {
			System.loadLibrary("EkaWlanCardApiDllV2");
			// The callback may fire during this call; the mutex and queue fields are already set
			// because field initialisers run before the constructor body.
			JniEkaApiInitialize(new DetectHardwareChangeCallBack() {
				@Override
				public int callback(int hardwareChangeOperation,
						int cardHandle) {
					HardwareChangeListener callback = null;
					// Events arriving before a listener is registered are queued
					synchronized (hwCallbackMutex) {
						if (hwChangeListener == null) {
							pendingHwChangeEvents.add(hardwareChangeOperation);
						} else {
							callback = hwChangeListener;
						}
					}

					// The listener runs outside the lock, so a slow listener does not hold the
					// mutex while other events or a registration wait.
					if (callback != null) {
						callback.hardwareChanged(hardwareChangeOperation);
					}
					return 0;
				}
			});
			bInitSuccessful = true;
		} catch (Throwable t) {
			logger.fatal("Failed to load EkaWlanCardApi", t);
		}
		initSuccessful = bInitSuccessful;
	}

	/**
	 * Only reports the constructor's outcome; it does not retry loading.
	 */
	public boolean ensureInitialized() {
		return initSuccessful;
	}

	/**
	 * These sizes give the buffer lengths used by JniScanResult and the scanner, for example 4096
	 * result slots per card.
	 */
	public static final int EKA_API_MAX_SCAN_RESULTS = 4096;
	public static final int MAX_ANTENNA_COUNT = 3;
	public static final int OK = 0;
	public static final int EKA_API_MAX_CARDS = 255;
	public static final int MAX_INFORMATION_LENGTH = 128;
	public static final int MAX_VERSION_LENGTH = 16;
	public static final int EKA_API_BSSID_SIZE = 6;
	public static final int MAX_MCS_SIZE = 16;
	public static final int EKA_API_SSID_SIZE = 32;
	public static final int EKA_API_SUPPORTED_RATES_SIZE = 8;
	public static final int ELE_COUNTRY_SIZE = 3;
	public static final int SELLENIA_MAX_SCAN_FRAME_LENGTH = 512;
	public static final int EKA_API_MAX_SSIDS = 4;
	public static final int ELE_UCSE_SIZE = 32;
	public static final int ELE_AUTHSE_SIZE = 32;
	public static final int MAX_FREQUENCY = 512;

	private final Object hwCallbackMutex = new Object();
	private final LinkedList<Integer> pendingHwChangeEvents = new LinkedList<Integer>();

	private HardwareChangeListener hwChangeListener = null;

	public void setHwChangeListener(
			final HardwareChangeListener hwChangeListener) {
		// Queued events are copied under the lock and replayed after it, in arrival order; events
		// raised meanwhile go straight to the new listener instead of the queue.
		final LinkedList<Integer> pendingEvents = new LinkedList<Integer>();
		synchronized (hwCallbackMutex) {
			// Only one listener may ever be set; a second call throws.
			if (this.hwChangeListener != null) {
				throw new RuntimeException(
						"Cannot have more than one HW event listener");
			}
			this.hwChangeListener = hwChangeListener;

			pendingEvents.addAll(this.pendingHwChangeEvents);
			this.pendingHwChangeEvents.clear();
		}

		for (Integer reason : pendingEvents) {
			hwChangeListener.hardwareChanged(reason);
		}
	}

	public native short JniEkaApiInitialize(DetectHardwareChangeCallBack callback);

	public native short JniEkaApiGetCardHandles(JniCardHandles pwlanCardHandles);

	public native short JniEkaApiGetCardInformation(long card,
			JniCardInformationV2 pwlanCardInformation);

	public native short JniEkaApiGetCardCapabilities(long card,
			JniCardCapabilitiesV2 pwlanCardCapabilities);

	/**
	 * Fills the given array in place and writes the record count into the AtomicInteger, which
	 * serves as an out parameter.
	 */
	public native short JniEkaApiStartScan(long card, JniScanResult[] scanResult,
			AtomicInteger numberOfReturnedRecords);

	public native short JniEkaApiSetConfigurations(
			Map<Long, ScannerConfiguration> configuration);

	public native short JniEkaApiGetConfigurations(
			Map<Long, ScannerConfiguration> configuration);

	/**
	 * Both AtomicIntegers are out parameters that receive one calibration value per band.
	 */
	public native void JniEkaApiGetCalibrationInfo(long cardHandleNumber,
			AtomicInteger calibrationValue2Gig,
			AtomicInteger calibrationValue5Gig);
}
