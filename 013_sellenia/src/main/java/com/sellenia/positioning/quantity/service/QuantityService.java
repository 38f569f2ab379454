/*
 * Declares the lookup facade for measurement quantities. It gives names and location dependence by
 * QuantityID or by integer id, support objects for Wi-Fi, signal strength, Bluetooth, noise,
 * spectrum, interferer, infrared and visualization quantities, and quantity group tables.
 */
package com.sellenia.positioning.quantity.service;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.x.VisualizationQuantitySupport;
import com.sellenia.x.BluetoothQuantitySupport;
import com.sellenia.x.CommonRadioQuantitySupport;
import com.sellenia.x.InterfererQuantitySupport;
import com.sellenia.x.NoiseQuantitySupport;
import com.sellenia.x.QuantityDataSourceService;
import com.sellenia.x.SpectrumQuantitySupport;
import com.sellenia.x.QuantityLookup;

public interface QuantityService extends QuantityLookup {
	
	/**
	 * TopologyComponentProvider registers its built quantity service under this same string as its
	 * module key.
	 */
	public static final String NAME = "QuantityService";
	
	public String getQuantityName(QuantityID aQuantity);
	
	public String getQuantityName(int aQuantityID);
	
	public boolean isLocationDependent(QuantityID aQuantity);
	
	public boolean isLocationDependent(int aQuantityID);
	
	public CommonRadioQuantitySupport getCommonRadioQuantitySupport();

	public WlanQuantitySupport getWlanSupport();
	
	public SignalStrengthQuantitySupport getSignalStrengthQuantitySupport();

	public BluetoothQuantitySupport getBluetoothSupport();

	public NoiseQuantitySupport getNoiseQuantitySupport();
	
	public VisualizationQuantitySupport getVisualizationQuantitySupport();
	
	public QuantityDataSourceService getQuantityDataSourceService();

	public SpectrumQuantitySupport getSpectrumQuantitySupport();

	InterfererQuantitySupport getInterfererQuantitySupport();

	int getLocationDependentQuantityCount();

	int getQuantityGroupCount();

	int getQuantityGroup(int quantityIndex);

	int[] getQuantityGroupLookupTable();

	InfraredQuantitySupport getInfraredQuantitySupport();

    

}
