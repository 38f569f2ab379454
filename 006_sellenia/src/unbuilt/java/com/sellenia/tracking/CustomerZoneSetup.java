/*
 * Lists two factory parameters, useCustomers and numZoneColors, the second bounded to
 * 0..Integer.MAX_VALUE; the fields default to true and 6.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;

import java.util.ArrayList;
import java.util.List;

public class CustomerZoneSetup extends AbstractObjectFactorySetup {

	int zoneColors = 6;
	boolean customersEnabled = true;

	public List getParameters() {
		List params = new ArrayList(1);
		params.add(new CustomersFlagParameter(this, "useCustomers"));
		params.add(new ZoneColorsParameter(this, "numZoneColors", 0, Integer.MAX_VALUE));
		return params;		
	}
}
