/*
 * Records the values of a setup's double parameters in the order that
 * getParametersByType(double.class) returns them, and can write them back to a setup. Other
 * parameter types are ignored. Two snapshots are equal when their recorded arrays match element by
 * element.
 */
package com.sellenia.factory.setup;

import java.util.Arrays;
import java.util.List;

public class ObjectFactorySetupSnapshot {
    double[] paramValues;
    public ObjectFactorySetupSnapshot(ObjectFactorySetup setup) {
        List<FactoryParameter> params = setup.getParametersByType(double.class);
        paramValues = new double[params.size()];
        int i=0;
        for (FactoryParameter param:params) {
            paramValues[i++] = ((FactoryParameterDouble)param).getValue();
        }
    }
    /**
     * Writes values back by position, so the target must list its double parameters in the same
     * order; if it has more than were recorded, the index goes past the array end.
     */
    public void applyTo(ObjectFactorySetup setup) {
        List<FactoryParameter> params = setup.getParametersByType(double.class);
        int i=0;
        for (FactoryParameter param:params) {
            ((FactoryParameterDouble)param).setValue(paramValues[i++]);
        }
    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectFactorySetupSnapshot)) return false;
        ObjectFactorySetupSnapshot snapshot = (ObjectFactorySetupSnapshot)obj;
        // Arrays.equals compares doubles bit for bit, so NaN equals NaN but 0.0 differs from -0.0.
        return Arrays.equals(paramValues, snapshot.paramValues);
    }
}
