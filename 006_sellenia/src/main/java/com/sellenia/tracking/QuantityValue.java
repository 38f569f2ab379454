/*
 * Pairs a QuantityID with a double measurement and exposes both through the QuantityMeasurement
 * interface.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityMeasurement;

public class QuantityValue implements QuantityMeasurement {

    QuantityID quantityId;
    double value;


    public QuantityValue( QuantityID quantityId, double value ) {
        this.quantityId = quantityId;
        this.value = value;
    }


    @Override
    public QuantityID getQuantityID() {
        return quantityId;
    }


    @Override
    public double getQuantityValue() {
        return value;
    }


    @Override
    public String toString() {
        // Formats as Q, the id number, "=" and the value; id number 3 with value 1.5 gives Q3=1.5.
        return "Q" + quantityId.getIdNumber() + "=" + value;
    }
}
