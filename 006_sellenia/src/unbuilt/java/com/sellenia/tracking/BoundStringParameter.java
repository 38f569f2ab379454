/*
 * Binds a named string factory parameter with a default to SpreadConfig.value; getValue and
 * setValue act on that field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterStringImp;

class BoundStringParameter extends FactoryParameterStringImp {

    final SpreadConfig config;
	
	BoundStringParameter(SpreadConfig config, String param, String defaultValue) {
		super(param, defaultValue);
        this.config = config;
	}
	
    public String getValue() {
        return config.value;
    }

    public void setValue(String value) {
        config.value = value;
    }	
}
