/*
 * Implements the scanner interface over the native card library. Card handles are fetched at
 * construction, and each scan reuses a per-handle result buffer and count that later calls read
 * back from two maps. Card information and capabilities are built fresh on each call. Native
 * failures there are logged at debug level and the object is returned anyway. Listener
 * registration is passed straight to the library singleton.
 */
package com.sellenia.client.jni;

import com.sellenia.client.EkaApiException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.WlanScanner;
import com.sellenia.client.callback.listener.HardwareChangeListener;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.client.jni.stucture.JniCardHandles;
import com.sellenia.client.jni.stucture.JniCardInformationV2;
import com.sellenia.client.jni.stucture.JniScanResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class JniScannerEkaWlanCardApi implements WlanScanner {

	private static final Logger LOGGER = Logger
			.getLogger(JniScannerEkaWlanCardApi.class);
	public static final JniScannerEkaWlanCardApi INSTANCE = new JniScannerEkaWlanCardApi(
			JniEkaWlanCardApiDllV2.INSTANCE);

	private final JniEkaWlanCardApiDllV2 lib;
	/**
	 * Per card handle, the 4096-slot buffer that the native scan writes into; it is created on the
	 * first scan for that handle.
	 */
	private final ConcurrentHashMap<Long, JniScanResult[]> scanResults;
	private final JniCardHandles handles;

	/**
	 * Per card handle, the record count written by the latest native scan.
	 */
	private final ConcurrentHashMap<Long, AtomicInteger> numberOfScanResultsReferenceMap;

	public JniScannerEkaWlanCardApi(JniEkaWlanCardApiDllV2 lib) {
		this.lib = lib;
		this.handles = new JniCardHandles();
		// This call must run before the map below is built, because the map's initial capacity
		// comes from the handle count it fills in.
		getSScanningUnitHandles();
		this.scanResults = new ConcurrentHashMap<Long, JniScanResult[]>(
				handles.NumberOfHandles);
		this.numberOfScanResultsReferenceMap = new ConcurrentHashMap<Long, AtomicInteger>();
	}

	@Override
	public int scan(long handle) {
		JniScanResult[] result;
		final Long lHandle = Long.valueOf(handle);
		result = scanResults.get(lHandle);
		if (result == null) {
			// Result buffers are allocated once per card and reused by the native scan
			result = new JniScanResult[JniEkaWlanCardApiDllV2.EKA_API_MAX_SCAN_RESULTS];
			for (int i = 0; i < JniEkaWlanCardApiDllV2.EKA_API_MAX_SCAN_RESULTS; i++) {
				result[i] = new JniScanResult();
			}
			scanResults.put(lHandle, result);
		}
		// One AtomicInteger is kept per handle, so getNumberOfResults reads the count left by the
		// latest scan.
		AtomicInteger numberOfScanResultsReference = numberOfScanResultsReferenceMap
				.get(lHandle);
		if (numberOfScanResultsReference == null) {
			numberOfScanResultsReference = new AtomicInteger();
			numberOfScanResultsReferenceMap.put(lHandle,
					numberOfScanResultsReference);
		}
		short retVal = lib.JniEkaApiStartScan(handle, result,
				numberOfScanResultsReference);
		// The native short status is widened to int; zero means OK.
		return retVal;
	}

	@Override
	public void setListener(HardwareChangeListener listener) {
		lib.setHwChangeListener(listener);
	}

	@Override
	public int getNumberOfResults(long handle) {
		AtomicInteger numberOfScanResultsReference = numberOfScanResultsReferenceMap
				.get(handle);
		// Zero when no scan has run yet for this handle.
		return numberOfScanResultsReference == null ? 0
				: numberOfScanResultsReference.intValue();
	}

	@Override
	public JniCardHandles getSScanningUnitHandles() {
		lib.JniEkaApiGetCardHandles(handles);
		return handles;
	}

	@Override
	public JniScanResult getScanResults(long handle, int index) {
		JniScanResult[] results = scanResults.get(handle);
		// The index is checked only against the buffer size of 4096, not against the count of the
		// last scan; the result is null when no scan has run for the handle.
		if (results != null && results.length > index) {
			return results[index];
		}
		return null;
	}

	@Override
	public JniCardInformationV2 getScanningUnitInformation(long handle) {
		// Public calls pass false, so a failing card still yields a JniCardInformationV2 holding
		// whatever the native call left in it.
		return getCardInformationInternal(handle, false);
	}

	private JniCardInformationV2 getCardInformationInternal(long handle,
			boolean shouldThrow) {
		JniCardInformationV2 cardInformation = new JniCardInformationV2();
		int result = lib.JniEkaApiGetCardInformation(handle, cardInformation);
		if (result != JniEkaWlanCardApiDllV2.OK) {
			LOGGER.debug("EkaApiGetCardInformation failed: " + result);
			if (shouldThrow) {
				throw new EkaApiException(result);
			}
		}
		return cardInformation;
	}

	@Override
	public JniCardCapabilitiesV2 getScanningUnitCapabilities(long cardHandle) {
		return getCardCapabilitiesInternal(cardHandle, false);
	}

	private JniCardCapabilitiesV2 getCardCapabilitiesInternal(long handle,
			boolean shouldThrow) {
		JniCardCapabilitiesV2 cardCapabilities = new JniCardCapabilitiesV2();
		
		int result = lib.JniEkaApiGetCardCapabilities(handle, cardCapabilities);
		if (result != JniEkaWlanCardApiDllV2.OK) {
			LOGGER.debug("EkaApiGetCardCapabilities failed: " + result);
			if (shouldThrow) {
				throw new EkaApiException(result);
			}
		}
		// Calibration is read even when the capabilities call failed; both values start at zero
		// and stay zero unless the native call sets them.
		AtomicInteger calibration2gig = new AtomicInteger(0);
		AtomicInteger calibration5gig = new AtomicInteger(0);
		lib.JniEkaApiGetCalibrationInfo(handle, calibration2gig,
				calibration5gig);
		cardCapabilities.setCalibrationValue2Gig(calibration2gig.get());
		cardCapabilities.setCalibrationValue5Gig(calibration5gig.get());
		return cardCapabilities;
	}

	@Override
	public int setConfiguration(Map<Long, ScannerConfiguration> configuration) {
		return lib.JniEkaApiSetConfigurations(configuration);
	}

	@Override
	public int getConfiguration(Map<Long, ScannerConfiguration> configuration) {
		return lib.JniEkaApiGetConfigurations(configuration);
	}
}
