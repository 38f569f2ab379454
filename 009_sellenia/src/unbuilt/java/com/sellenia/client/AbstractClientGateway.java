package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.sitesurvey.scanner.CardScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract superclass. Builds the list of card scanners from the scanning unit handles and skips scanners
 * that resolve to CardScanner.UNKNOWN.
 */
public abstract class AbstractClientGateway implements ClientGateway {

	@Override
	abstract public int getNumberOfScanningUnits();
	
	/**
	 * Each handle is resolved through getScanner. A result equal to CardScanner.UNKNOWN is left
	 * out of the list and reported on standard error. No handles gives an empty list.
	 */
	@Override
	public List<CardScanner> getScanningInterfaceList() {
		List<CardScanner> list = new ArrayList<CardScanner>();
		
		List<Long> handles = getScanningUnitHandles();
		for (Long handle : handles) {
			CardScanner cardScanner = getScanner(handle);
			if(CardScanner.UNKNOWN != cardScanner) {
				list.add(cardScanner);
			} else {
				System.err.println("getScanningInterface returned ScanningInterface.UNKNOWN!!!");
			}
		}
		return list;
	}
	
	abstract protected List<Long> getScanningUnitHandles();	
	abstract protected CardScanner getScanner(long handle);
	abstract protected ChipSet getChipset(long handle);

}
