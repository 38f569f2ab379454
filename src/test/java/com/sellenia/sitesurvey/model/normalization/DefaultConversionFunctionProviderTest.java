/*
 * Tests DefaultConversionFunctionProvider, built from a ConversionService and a
 * WlanAdapterSelection. It maps a scanning adapter to the conversion function for its vendor and
 * chipset, and falls back to identity for an unknown device. Once the raw view is selected, it
 * returns identity for every adapter.
 */
package com.sellenia.sitesurvey.model.normalization;

import static org.junit.Assert.assertEquals;

import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.util.Collections;

import org.junit.Test;

/**
 * RSSI normalization as the heatmaps ask for it: a scanning adapter's conversion function, found by
 * its vendor and chipset, unless the raw adapter view is chosen.
 */
public class DefaultConversionFunctionProviderTest {

    /**
     * An adapter with an empty driver, interface name wlan0 and MAC value 1, identified by vendor,
     * chipset and a third field "2".
     */
    private static ScanningUnit adapter(String vendor, String chipset) {
        return DefaultScanningUnit.createWithoutbands(Driver.createEmpty(), "wlan0", new MACAddress(1L),
                new DeviceIdentification(vendor, chipset, "2"));
    }

    @Test
    public void adapterGetsItsVendorsFunctionUnknownOrRawGetIdentity() throws Exception {
        WlanAdapterSelection selection = new WlanAdapterSelection();
        // No adapters are listed in the selection.
        selection.setAdapters(Collections.emptyList());
        ConversionFunctionProvider provider = new DefaultConversionFunctionProvider(ConversionService.create(), selection);

        // A device the service knows: its function turns a raw -86 into -90.
        assertEquals(-90.0, provider.getFunction(adapter("Intel", "4965AGN")).convert(-86), 1e-9);
        // Looking the same identification up directly gives the normalization id the assertion
        // expects.
        assertEquals("intel", provider.getDevice(new DeviceIdentification("Intel", "4965AGN", "2")).getRssiNormalizationId());
        // An unknown vendor gets the shared identity function.
        assertEquals(IdentityConversionFunction.INSTANCE, provider.getFunction(adapter("acme", "1")));

        // After selectRaw, even the known device gets identity.
        selection.selectRaw();
        assertEquals(IdentityConversionFunction.INSTANCE, provider.getFunction(adapter("Intel", "4965AGN")));
    }
}
