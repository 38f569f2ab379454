/*
 * Setup object holding two float settings, fullGainCount (default 2.0) and extraQuantityGain
 * (default 0.9). loadConfiguration reads each one from a child element of the same name.
 * getParameters exposes them as editable parameters bounded to 0..10 and 0..1. printConfiguration
 * writes them back as tagged lines.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;
import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.util.text.TextUtil;

import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class GainSetup
extends AbstractObjectFactorySetup
implements ObjectFactorySetup {
    float fullGainCount = 2.0f;
    float extraQuantityGain = 0.9f;
    
    public GainSetup() {}
    public GainSetup(float value1, float value2) {
        fullGainCount = value1;
        extraQuantityGain = value2;
    }
    
    public void loadConfiguration(Configuration conf)
    throws ConfigurationException {
        // The current field value is passed as the default, so a missing or unparsable child
        // leaves that setting as it was.
        fullGainCount = conf.getChild("fullGainCount").getValueAsFloat(fullGainCount);
        extraQuantityGain = conf.getChild("extraQuantityGain").getValueAsFloat(extraQuantityGain);
    }
    
    public List getParameters() {
        // A new list is built on each call; each parameter is bound to this object through the
        // field name string.
        List parameterList = new ArrayList(2);
        parameterList.add(new SettingBackedParameter(
        this, "fullGainCount", 0.0, 10.0));
        parameterList.add(new FloatParameter(
        this, "extraQuantityGain", 0.0, 1.0));
        return parameterList;
    }
    
    public void printConfiguration(PrintStream target) {
        DecimalFormat format3 = TextUtil.getDecimalFormat(3);
        
        // Only extraQuantityGain goes through the three-digit TextUtil format; fullGainCount
        // prints as Java's plain float text, e.g. 2.0.
        target.println("\t\t<fullGainCount>" 
        + fullGainCount + "</fullGainCount>");
        target.println("\t\t<extraQuantityGain>" 
        + format3.format(extraQuantityGain) + "</extraQuantityGain>");
    }
    
    public void printDetailedInfo(File target) {
        
    }
}
