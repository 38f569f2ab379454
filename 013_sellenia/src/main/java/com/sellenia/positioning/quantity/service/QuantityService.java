package com.sellenia.positioning.quantity.service;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.x.wC;
import com.sellenia.x.wD;
import com.sellenia.x.wE;
import com.sellenia.x.wF;
import com.sellenia.x.wG;
import com.sellenia.x.wH;
import com.sellenia.x.wI;
import com.sellenia.x.wS;

/**
 * Entry point to the quantity support objects for each domain: WLAN, signal strength, Bluetooth,
 * noise, spectrum and others.
 */
public interface QuantityService extends wS {
	
	/**
	 * Same string as the module name TopologyComponentProvider registers this service under.
	 */
	public static final String NAME = "QuantityService";
	
	/**
	 * Name and location lookups each come in a QuantityID overload and a plain int id overload.
	 */
	public String getQuantityName(QuantityID aQuantity);
	
	public String getQuantityName(int aQuantityID);
	
	public boolean isLocationDependent(QuantityID aQuantity);
	
	public boolean isLocationDependent(int aQuantityID);
	
	public wE getCommonRadioQuantitySupport();

	public WlanQuantitySupport getWlanSupport();
	
	public SignalStrengthQuantitySupport getSignalStrengthQuantitySupport();

	public wD getBluetoothSupport();

	public wG getNoiseQuantitySupport();
	
	public wC getVisualizationQuantitySupport();
	
	public wH getQuantityDataSourceService();

	public wI getSpectrumQuantitySupport();

	wF getInterfererQuantitySupport();

	int getLocationDependentQuantityCount();

	int getQuantityGroupCount();

	int getQuantityGroup(int quantityIndex);

	int[] getQuantityGroupLookupTable();

	InfraredQuantitySupport getInfraredQuantitySupport();

    

}
