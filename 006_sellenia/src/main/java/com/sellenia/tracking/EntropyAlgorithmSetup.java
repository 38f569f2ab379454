/*
 * Setup object for the entropy importance algorithm whose hooks do nothing: loading reads no
 * entries, both print methods write nothing, and the parameter list is empty.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;
import com.sellenia.factory.setup.ObjectFactorySetup;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

class EntropyAlgorithmSetup extends AbstractObjectFactorySetup implements ObjectFactorySetup  {

    /**
     * Starts at 100000 and, like enabled, is not changed by any method of this class.
     */
    long maxSamples = 100000L;

    boolean enabled = false;
    
    EntropyAlgorithmSetup() {
    }
    
    public void loadConfiguration(Configuration conf) throws ConfigurationException
    {
        //no entries in the configuration
    }
    
    /**
     * @see com.sellenia.factory.setup.ObjectFactorySetup#getParameters()
     */
    public List getParameters() {
        // A fresh empty list on each call, so a caller that adds to it changes nothing here.
        return new ArrayList(2);
    }

    public void printDetailedInfo(File dataDir) {
    }

    public void printConfiguration(PrintStream printer) {
    }

}
