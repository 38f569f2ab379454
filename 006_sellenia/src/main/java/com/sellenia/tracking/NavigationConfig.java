/*
 * Holds a navigation distance with a default of 10. configure replaces it from a
 * navigationDistance child and keeps the current value when that child is absent or empty.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

class NavigationConfig {
	
	private float navigationDistance = 10.0f;

	public void configure(Configuration configuration) throws ConfigurationException {
		Configuration child = configuration.getChild("navigationDistance");
		navigationDistance = child.getValueAsFloat(navigationDistance);
	}
}
