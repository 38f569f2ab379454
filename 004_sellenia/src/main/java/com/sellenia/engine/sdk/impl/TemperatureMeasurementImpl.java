/*
 * Parses a temperature measurement from a message that lists readings as two parallel string
 * arrays, datatype and datavalue. The constructor reads the time and reason code, then scans the
 * pairs for TEMP_C and TEMP2_C entries. It throws EException when a value does not parse or no
 * primary reading is found. toString rounds the primary reading for display only.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EErrorCodes;
import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.sensor.TemperatureMeasurement;

class TemperatureMeasurementImpl implements TemperatureMeasurement {
    private final long mTimeStamp;
    private final int mReason;
    private final float mTemperature;
    private final Float mTemperature2;


    TemperatureMeasurementImpl(EMsg pMsg) throws EException {
        mTimeStamp = pMsg.getLong("time");
        mReason = pMsg.getInt("reason");

        String[] dataTypes = pMsg.getStrings("datatype");
        String[] dataValues = pMsg.getStrings("datavalue");

        float tempVal = Float.NaN;
        Float tempVal2 = null;

        // Uses the first primary temperature value
        for (int i = 0; i < dataTypes.length && i < dataValues.length; i++) {
            String dataType = dataTypes[i];

            // NaN marks that no primary reading has been taken yet, so a value that itself parses
            // to NaN leaves the slot open for a later TEMP_C.
            if ("TEMP_C".equals(dataType) && Float.isNaN(tempVal)) {
                String dataValue = dataValues[i];

                try {
                    tempVal = Float.parseFloat(dataValue);
                } catch (NumberFormatException ex) {
                    throw new EException(dataType, EErrorCodes.ERROR_PROPERTY_TYPE);
                }

                // Later entries are still read, so a TEMP2_C entry listed after TEMP_C is parsed.
                continue;

            } else if ("TEMP2_C"
                    .equals(dataType)) {
                String dataValue = dataValues[i];

                try {
                    tempVal2 = new Float(Float
                            .parseFloat(dataValue));
                } catch (NumberFormatException ex) {
                    throw new EException(dataType, EErrorCodes.ERROR_PROPERTY_TYPE);
                }
            }
        }

        // NaN remains when no TEMP_C pair gave a number, including when either array is empty.
        if (Float.isNaN(tempVal)) {
            throw new EException("datavalue",
                    EErrorCodes.ERROR_PROPERTY_UNKNOWN);
        }

        mTemperature = tempVal;
        mTemperature2 = tempVal2;
    }

    /**
     * Returns the temperature in Celsius.
     */
    public float getTemperature() {
        return mTemperature;
    }

    public Float getTemperature2() {
        return mTemperature2;
    }

    public int getReason() {
        return mReason;
    }

    public String getReasonString() {
        return DeviceLocationImpl.getReasonString(mReason);
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String toString() {
        // Math.round returns an int here, so 21.4567 becomes 21457 and then 21.457; the second
        // reading is printed unrounded.
        float roundedVal = Math.round(mTemperature * 1000) / (float) 1000;
        String ret = new StringBuffer().append("temp=").append(roundedVal).toString();

        if (mTemperature2 != null) {
            ret = new StringBuffer().append(ret).append(" temp2=")
                    .append(mTemperature2).toString();
        }

        ret = new StringBuffer().append(ret).append(" reason=")
                .append(getReasonString()).append(" time=").append(mTimeStamp)
                .toString();

        return ret;
    }
}
