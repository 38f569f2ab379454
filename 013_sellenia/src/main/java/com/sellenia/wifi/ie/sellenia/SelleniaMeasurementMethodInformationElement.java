/*
 * Carries one measurement method value in a vendor-specific element under OUIdentifier.SELLENIA.
 * The nested factory accepts a payload of at least seven bytes whose type byte is 0x40 and whose
 * version byte is 1, then reads the method from byte 6. serialize writes only what sits at bytes 3
 * to 6: type, version, a zero reserved byte and the method, without the OUI.
 */
package com.sellenia.wifi.ie.sellenia;

import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementFactory;
import com.sellenia.wifi.ie.InformationElementParser;
import com.sellenia.wifi.ie.InformationElementVisitor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.io.ByteArrayOutputStream;

public class SelleniaMeasurementMethodInformationElement implements InformationElement {
    public static final byte ETAG_IE_SELLENIA_VERSION_MEASUREMENT_METHOD = 1;
    public static final byte ETAG_IE_SELLENIA_TYPE_CONFIG = 1;
    public static final byte ETAG_IE_SELLENIA_TYPE_MEASUREMENT_METHOD = 0x40;

    public static class SelleniaMeasurementModeInformationElementFactory implements InformationElementFactory {

        @Override
        public boolean matches(int id, byte[] data) {
            boolean matches = InformationElementParser.matchesVendorSpecific(id, data, OUIdentifier.SELLENIA);
            if (!matches) {
                return false;
            }

            // OUI (3 bytes), type, version, reserved byte and the measurement method
            if (data.length < 7) {
                return false;
            }
            // Index 3 holds the type and index 4 the version; both reads come after the length
            // check, so they stay in bounds.
            if (data[3] != ETAG_IE_SELLENIA_TYPE_MEASUREMENT_METHOD) {
                return false;
            }

            if (data[4] != ETAG_IE_SELLENIA_VERSION_MEASUREMENT_METHOD) {
                return false;
            }

            return true;
        }

        @Override
        public SelleniaMeasurementMethodInformationElement create(byte[] data) {
            // Masking with 0xff reads the byte as unsigned, so the method lies in 0 to 255; for
            // example, byte 0xC8 gives 200 instead of -56.
            int measurementMethod = (0x00ff & data[6]);
            return new SelleniaMeasurementMethodInformationElement(measurementMethod);
        }

    }

    public static final SelleniaMeasurementModeInformationElementFactory FACTORY = new SelleniaMeasurementModeInformationElementFactory();

    private final int measurementMethod;

    public SelleniaMeasurementMethodInformationElement(int measurementMethod) {
        this.measurementMethod = measurementMethod;
    }

    @Override
    public void accept(InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    public int getMeasurementMethod() {
        return measurementMethod;
    }

    /**
     * Only the low 8 bits of the method are written: 300 is written as 44, so parsing it back
     * yields a different element.
     */
    public static byte[] serialize(SelleniaMeasurementMethodInformationElement element) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(ETAG_IE_SELLENIA_TYPE_MEASUREMENT_METHOD);
        baos.write(ETAG_IE_SELLENIA_VERSION_MEASUREMENT_METHOD);
        // Reserved byte, which the factory skips when parsing.
        baos.write(0);
        baos.write((byte) element.getMeasurementMethod());
        return baos.toByteArray();
    }

    @Override
    public int hashCode() {
        // The hash depends only on measurementMethod, matching equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + measurementMethod;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SelleniaMeasurementMethodInformationElement other = (SelleniaMeasurementMethodInformationElement) obj;
        if (measurementMethod != other.measurementMethod)
            return false;
        return true;
    }

    @Override
    public String describeShort() {
        return "measurementMethod:"+measurementMethod;
    }
}
