package com.sellenia.client;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.interference.InterferenceDetectionListener;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.CardScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles all communication with hardware.
 *
 */
public interface ClientGateway {
	
	/**
	 * Gets a list of cards plugged into the computer.
	 *
	 * @return list of card scanners
	 */
	List<CardScanner> getScanningInterfaceList();
	
	/**
	 * @return list of cardscanners currently connected to the computer.
	 */
	public default List<CardScanner> getScannerList() {
		// Copies the elements into a new ArrayList that belongs to the caller. Adding to or
		// removing from it does not change what getScanningInterfaceList returns.
		List<CardScanner> scanners = new ArrayList<>();
		for (CardScanner cardScanner : getScanningInterfaceList()) {
			scanners.add(cardScanner);
		}
		return scanners;
	}
	
	/**
	 * @param cardScanner to check connectivity for
	 * @return true if the cardScanner is plugged into the computer
	 */
	boolean isConnected(CardScanner cardScanner);

	/**
	 * Gets the number of cards plugged into the computer.
	 *
	 * @return number of card scanners
	 */
	public int getNumberOfScanningUnits();

	/**
	 * Scans the channels.
	 *
	 * @param cardScanner which scanner to use
	 * @return scan result
	 * @throws ScanFailedException if scan fails
     */
	Scanning scan(CardScanner cardScanner)
			throws ScanFailedException;


	/**
	 * Returns true if this gateway is able to detect interference.
	 */
	default boolean isAbleToDetectInterference() {
		// Defaults to false. A gateway that can detect interference overrides this. The
		// interference listener methods below are then expected to be overridden too, because
		// their defaults do nothing.
		return false;
	}
	
	/**
	 * Sets the given configuration to the scanners.
	 * @throws Exception 
	 */
	void setScannerConfiguration(Map<CardScanner, ScannerConfiguration> configuration) throws Exception;
	
	/**
	 * Fetches the running configuration for the selected interface.
	 */
	public ScannerConfiguration getScannerConfiguration(CardScanner adapter);
	
	/**
	 * DeviceStateUpdatedListener for UI
	 *
	 * @param listener to add
	 */
	void addScannerEventListener(UpdateListener listener);

	/**
	 * DeviceStateUpdatedListener for UI
	 *
	 * @param listener to remove
	 */
	void removeScannerEventListener(UpdateListener listener);
	
	/**
	 * InterferenceDetectionListener for UI
	 * 
	 * @param listener to add
	 */
	public default void addInterferenceDetectionListener(InterferenceDetectionListener listener) {
		// Method body intentionally left empty. Override if clientgateway uses WlanScanner
	}
	
	/**
	 * InterferenceDetectionListener for UI
	 * 
	 * @param listener to remove
	 */
	public default void removeInterferenceDetectionListener(InterferenceDetectionListener listener) {
		// Method body intentionally left empty. Override if clientgateway uses WlanScanner
	}


}
