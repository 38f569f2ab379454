/*
 * ConversionService.create() loads the bundled normalization data; create(InputStream) parses an
 * XML document and throws RssiNormalizationException when the document does not fit the format.
 * findFunction looks up a device first by vendor and chipset and then by vendor alone. It returns
 * null for an unknown vendor and the identity function for NULL_DEVICE. A ConversionFunction maps
 * measured RSSI to normalized RSSI with convert, reverse maps back, and values between samples are
 * interpolated.
 */
package com.sellenia.rssinormalization.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ConversionServiceTest {

    @Test
    public void deviceFunctionIsFoundByVendorAndChipset() throws Exception {
        ConversionService service = ConversionService.create();

        ConversionFunction generic = service.findFunction(DeviceIdentification.GENERIC);
        // The generic device leaves -70 unchanged.
        assertEquals(-70.0, generic.convert(-70), 1e-9);

        // No entry for this chipset: the vendor's entry is used.
        ConversionFunction intel = service.findFunction(new DeviceIdentification("Intel", "4965AGN", "2"));
        assertEquals(-90.0, intel.convert(-86), 1e-9);
        // reverse inverts convert at a sample: -90 goes back to -86.
        assertEquals(-86.0, intel.reverse(-90.0), 1e-9);
        // Between samples the function is interpolated.
        assertEquals(-65.0, intel.convert(-60.5), 0.6);
    }

    @Test
    public void unknownDeviceHasNoFunctionButTheNullDeviceIsIdentity() throws Exception {
        ConversionService service = ConversionService.create();
        // An unknown vendor gives null, not identity, so callers must handle a missing function.
        assertNull(service.findFunction(new DeviceIdentification("acme", "1", "")));
        assertEquals(IdentityConversionFunction.INSTANCE, service.findFunction(DeviceIdentification.NULL_DEVICE));
    }

    @Test
    public void normalizationFileMustBeVersionTwoWithNamedFunctions() {
        // The four rejected documents: no version attribute, version 1.0, version 2.0 with only a
        // device element and no named function, and a sample written with ':' instead of '='.
        assertRejected("<n><rssi-normalization name='a'>-90=-90</rssi-normalization></n>");
        assertRejected("<n version='1.0'><rssi-normalization name='a'>-90=-90</rssi-normalization></n>");
        assertRejected("<n version='2.0'><device vendor='x'/></n>");
        assertRejected("<n version='2.0'><rssi-normalization name='a'>-90:-90</rssi-normalization></n>");
    }

    /**
     * Any exception other than RssiNormalizationException propagates and fails the test.
     */
    private static void assertRejected(String xml) {
        try {
            ConversionService.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            fail("accepted " + xml);
        } catch (RssiNormalizationException expected) {
            // ok
        }
    }
}
