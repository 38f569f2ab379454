/*
 * Turns one matched measurement into a DataPoint element. The element holds a Position for where
 * the measurement was taken and an ApInfo with the access point's identity, floor, position, radio
 * settings, received signal and channel. Lengths are written in the configured output unit.
 * Measurement points are first converted from image pixels to metres using the floor's physical
 * size.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.project.export.wcs.WcsUtil;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsPosition;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsRadio;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;

import nu.xom.Attribute;
import nu.xom.Element;

public class DataPointMapper {

    private final LengthUnit outputLengthUnit;

    public DataPointMapper(final LengthUnit outputLengthUnit) {
        this.outputLengthUnit = outputLengthUnit;
    }

    /**
     * Every argument is dereferenced, so none may be null.
     */
    public Element createDataPointElement(final Channel channel, final Point<Double> point, final Power signal, final ScanningUnit scanningUnit,
            final WcsAccessPoint wcsAc, final WcsRadio wcsRadio, final WcsFloor wcsFloor) {
        final Element apInfo = WcsUtil.element("ApInfo");

        apInfo.addAttribute(new Attribute("macAddress", wcsAc.getMacAddress().toString()));
        // This is the AP's own floor id, which can differ from the measurement floor written below
        // as floorID.
        apInfo.addAttribute(new Attribute("apFloorId", wcsAc.getFloor().getId()));
        apInfo.addAttribute(new Attribute("apUniqueId", wcsAc.getId()));
        apInfo.addAttribute(new Attribute("rssi", signal.toDbmString()));
        apInfo.addAttribute(new Attribute("rxBy", "Device"));

        apInfo.addAttribute(new Attribute("radioUniqueId", wcsRadio.getId()));
        apInfo.addAttribute(new Attribute("apElevation", wcsRadio.getElevationAngle()));
        apInfo.addAttribute(new Attribute("apAngle", wcsRadio.getAzimuthAngle()));
        apInfo.addAttribute(new Attribute("antenna", wcsRadio.getAntennaName()));
        apInfo.addAttribute(new Attribute("ifType", wcsRadio.getInterfaceType()));
        apInfo.addAttribute(new Attribute("apTxPow", wcsRadio.getTxPowerDbm()));

        // Receive and transmit channels both take the primary channel number, so channel 36 yields
        // 36 for both.
        Build.appendTo(apInfo, Build.element("RxChannel")
                .withAttribute("channelNumber", Integer.toString(channel.getPrimaryNumber())));
        Build.appendTo(apInfo, Build.element("TxChannel")
                .withAttribute("channelNumber", Integer.toString(channel.getPrimaryNumber())));

        apInfo.appendChild(createPositionFor(wcsAc));

        final Element dataPoint = WcsUtil.element("DataPoint");
        dataPoint.addAttribute(new Attribute("floorID", wcsFloor.getId()));
        dataPoint.addAttribute(new Attribute("clientMacAddress", scanningUnit.getMacAddress().toString()));
        final Element position = WcsUtil.element("Position");

        // Image x maps to the floor width. A 1000-pixel-wide image of a 20 m wide floor gives 0.02
        // m per pixel, so x = 250 becomes 5 m before conversion to the output unit.
        double metresPerPixel = wcsFloor.getWidth().toMetres() / wcsFloor.getImageResource().getWidth();
        position.addAttribute(new Attribute("xCoordinate",
                Double.toString(outputLengthUnit.convertFromMeters(Length.metres(point.getX().doubleValue() * metresPerPixel)))));
        // Image y maps to floor length over image height, computed separately so non-square
        // scaling is handled.
        metresPerPixel = wcsFloor.getLength().toMetres() / wcsFloor.getImageResource().getHeight();
        position.addAttribute(new Attribute("yCoordinate",
                Double.toString(outputLengthUnit.convertFromMeters(Length.metres(point.getY().doubleValue() * metresPerPixel)))));
        // Height is always 1 m, converted to the output unit.
        position.addAttribute(new Attribute("zCoordinate", Double.toString(outputLengthUnit.convertFromMeters(Length.metres(1.0)))));

        // Position is appended before ApInfo, which fixes that child order in the output.
        dataPoint.appendChild(position);
        dataPoint.appendChild(apInfo);

        return dataPoint;
    }

    /**
     * AP coordinates are already lengths, so only unit conversion applies here, with no pixel
     * scaling.
     */
    private Element createPositionFor(WcsAccessPoint wcsAp) {
        final Element element = WcsUtil.element("Position");
        final WcsPosition position = wcsAp.getPosition();
        element.addAttribute(new Attribute("xCoordinate", Double.toString(outputLengthUnit.convertFromMeters(position.getX()))));
        element.addAttribute(new Attribute("yCoordinate", Double.toString(outputLengthUnit.convertFromMeters(position.getY()))));
        element.addAttribute(new Attribute("zCoordinate", Double.toString(outputLengthUnit.convertFromMeters(position.getZ()))));

        return element;
    }
}
