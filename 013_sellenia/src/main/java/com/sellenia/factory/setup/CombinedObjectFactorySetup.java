/*
 * Presents several setups as one: the constructor joins each setup's parameters into one list in
 * array order, and the print calls go to each setup in that order. The inherited lookup, filter
 * and copy methods therefore work across all member setups.
 */
package com.sellenia.factory.setup;

import java.io.File;
import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CombinedObjectFactorySetup extends AbstractObjectFactorySetup implements ObjectFactorySetup {

    ObjectFactorySetup[] setups;
    /**
     * Filled once at construction, so parameters that a member setup adds later do not show up
     * here.
     */
    List<FactoryParameter> allParams = new LinkedList<FactoryParameter>();
    public CombinedObjectFactorySetup(ObjectFactorySetup setup1,ObjectFactorySetup setup2) {
        this(new ObjectFactorySetup[] {setup1,setup2});
    }

    public CombinedObjectFactorySetup(Collection<ObjectFactorySetup> setups1) {
        this(setups1.toArray(new ObjectFactorySetup[setups1.size()]));
    }

    /**
     * Repeated names across setups are all kept, and getParameterByName returns the one from the
     * earliest setup.
     */
    public CombinedObjectFactorySetup(ObjectFactorySetup[] setups1) {
        setups = setups1;
        for (ObjectFactorySetup s:setups1) {
            allParams.addAll(s.getParameters());
        }
    }

    public List<FactoryParameter> getParameters() {
        return allParams;
    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.setup.ObjectFactorySetup#printConfiguration(java.io.PrintStream)
     */
    @Override
    public void printConfiguration(PrintStream out) {
        // Each member prints in turn to the same stream, in constructor order.
        for (ObjectFactorySetup s:setups) s.printConfiguration(out);
    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.setup.ObjectFactorySetup#printDetailedInfo(java.io.File)
     */
    @Override
    public void printDetailedInfo(File outputDir) {
        for (ObjectFactorySetup s:setups) s.printDetailedInfo(outputDir);
    }
}
