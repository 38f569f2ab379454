/*
 * Signal model that keeps the SignificanceSetup given to its constructor and returns that same
 * object as its factory setup. Everything else comes from BaseSignalModel.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

import org.apache.log4j.Logger;

public class ParametrizedSignalModel
        extends BaseSignalModel
        implements ParametrizableObject, TunableModel
{

    private static Logger logger = Logger.getLogger("com.sellenia.derivative.report.compare.zonevisittime");

    private SignificanceSetup setup;


    public ParametrizedSignalModel(SignificanceSetup setup) {
        this.setup = setup;
    }



    public ObjectFactorySetup getFactorySetup() {
        return setup;
    }


}
