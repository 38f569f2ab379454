/*
 * Two-way mapping between measured and reference RSSI values, with naming and sensitivity
 * metadata.
 */
package com.sellenia.rssinormalization;

public interface RssiNormalization {
    
    Double getReferenceValue(int measuredValue);
    
    Integer getMeasuredValue(double referenceValue);
    
    String getName();
    
    String getDescription();
    
    Integer getSensitivity();
}
