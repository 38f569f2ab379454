/*
 * Builds a wifi Card from the native card information and capability structures given to the
 * constructor. map() puts together a Driver from the driver fields and a DeviceIdentification from
 * vendor, chipset and revision. It then combines them with name, vendor name, firmware, MAC
 * address and supported bands into a DefaultCard. The revision and chipset strings get fallbacks
 * when the native side leaves them empty on T201 and T301 chipsets.
 */
package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.jna.stucture.CardCapabilities;
import com.sellenia.client.jna.stucture.CardInformation;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.DefaultCard;
import com.sellenia.wifi.Driver;

public class CardMapper {

    private final CardInformation information;

    private final CardCapabilities capabilities;

    public CardMapper(CardInformation information, CardCapabilities capabilities) {
        this.information = information;
        this.capabilities = capabilities;
    }

    /**
     * Each call builds a new Card from the stored structures; nothing is cached between calls.
     */
    public Card map() {
        Driver driver = createDriver();
        DeviceIdentification deviceIdentification = createDeviceIdentification();
        String name = information.getDeviceName();
        String vendorName = information.getVendorName();
        String firmwareVersion = information.getFirmwareVersion();
        return new DefaultCard(driver, name, vendorName, firmwareVersion, information.getMacAddress(), capabilities.getSupportedBands(), deviceIdentification);
    }

    private Driver createDriver() {
        String driverDate = information.getDriverDate();
        String driverFiles = information.getDriverFiles();
        String driverProvider = information.getDriverProvider();
        String driverVersion = information.getDriverVersion();
        return new Driver(driverDate, driverFiles, driverProvider, driverVersion);
    }

    private DeviceIdentification createDeviceIdentification() {
        String revision = getRevision();
        String chipset = getChipset();
        String vendor = information.getVendor();
        return new DeviceIdentification(vendor, chipset, revision);
    }

    /**
     * An empty hardware string on a T301 becomes "D"; in every other case the hardware string is
     * returned as is, even when empty. getHardWare() must not be null, since equals is called on
     * it.
     */
    private String getRevision() {
        if (information.getHardWare().equals("") && information.getChipSet().equals(ChipSet.T301))
            return "D";
        else
            return information.getHardWare();
    }

    /**
     * Fills in a chipset name only when the detailed chipset information is empty: a T201 with ""
     * yields "T201" and a T301 with "" yields "T301". Any non-empty information string wins over
     * the chipset constant.
     */
    private String getChipset() {
        String chipset;
        if (information.getChipSet().equals(ChipSet.T201) && information.getChipSetInformation().equals(""))
            chipset = "T201";
        else if (information.getChipSet().equals(ChipSet.T301) && information.getChipSetInformation().equals(""))
            chipset = "T301";
        else
            chipset = information.getChipSetInformation();
        return chipset;
    }

}
