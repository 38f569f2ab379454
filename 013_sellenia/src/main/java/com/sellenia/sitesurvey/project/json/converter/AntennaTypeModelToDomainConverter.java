/*
 * Reads one project-file antenna type back into a domain antenna type and registers it under its
 * ID. Vendor model, WCS mapping, both radiation planes, technology, mounting and coupling are all
 * derived first, because the domain constructor takes them in one call. Missing optional values
 * map to the domain's unknown forms: null angles to unknown angles, a null maximum gain to NaN, a
 * null directional flag to false, and null enums to UNKNOWN or WIFI. A missing name or an
 * incomplete gain sample throws InvalidProjectFormatException before anything is registered.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.AntennaGain;
import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.DefaultWcsMapping;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.Plane;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.reader.AntennaTechnology;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;

public class AntennaTypeModelToDomainConverter implements ModelToDomainConverter<com.sellenia.ess.model.AntennaType> {

    @Override
    public void modelToDomain(com.sellenia.ess.model.AntennaType model, DomainReference domainReference)
            throws InvalidProjectFormatException {
        // The name is the one required field, and it is checked before anything is built.
        if (model.getName() == null) {
            throw new InvalidProjectFormatException("Antenna type " + model.getId() + " has no name");
        }
        // Null strings become empty so that the test below treats null and empty alike; e.g.
        // vendor "V" with a null model gives a vendor model of "V" with an empty model name.
        String vendor = model.getApVendor() == null ? "" : model.getApVendor();
        String apModel = model.getApModel() == null ? "" : model.getApModel();
        // Both empty stand for the unknown vendor model, as in the antenna type files.
        AccessPointVendorModel vendorModel = vendor.isEmpty() && apModel.isEmpty()
                ? UnknownAccessPointVendorModel.getInstance()
                : new AccessPointVendorModel(vendor, apModel);
        // Only the access point model decides whether a mapping exists; the antenna name and type
        // are passed on as they are, even when null.
        WcsMapping wcsMapping = model.getWcsAccessPointModel() == null ? UnknownWcsMapping.UNKNOWN_WCS_MAPPING
                : new DefaultWcsMapping(model.getWcsAccessPointModel(), model.getWcsAntennaName(),
                        model.getWcsAntennaType());
        Plane horizontalPlane = new Plane(angle(model.getHorizontalAlignment()),
                gainsModelToDomain(model.getHorizontalGains()), Plane.Type.Azimuth);
        Plane elevationPlane = new Plane(angle(model.getElevationAlignment()),
                gainsModelToDomain(model.getElevationGains()), Plane.Type.Elevation);
        // Null and any value other than BLUETOOTH both read as WIFI.
        AntennaTechnology technology = model.getAntennaTechnology() == com.sellenia.ess.model.AntennaType.AntennaTechnologyEnum.BLUETOOTH
                ? AntennaTechnology.BLUETOOTH : AntennaTechnology.WIFI;
        AntennaType.Mounting mounting = AntennaType.Mounting.UNKNOWN;
        if (model.getDefaultMounting() != null) {
            // The match is by constant name, so a model mounting with no domain constant of the
            // same name makes Enum.valueOf throw IllegalArgumentException, not
            // InvalidProjectFormatException.
            mounting = AntennaType.Mounting.valueOf(model.getDefaultMounting().name());
        }
        // Null becomes UNKNOWN; any other value is matched by constant name, as with mounting.
        AntennaType.ApCouplingType apCoupling = model.getApCoupling() == null ? AntennaType.ApCouplingType.UNKNOWN
                : AntennaType.ApCouplingType.valueOf(model.getApCoupling().name());

        // Antenna types are immutable in their pattern, so a type already staged under this ID is
        // replaced by the one read.
        AntennaType domain = new AntennaType(new ID(model.getId()), model.getName(),
                Boolean.TRUE.equals(model.getDirectional()),
                ConverterUtils.frequencyBandModelToDomain(model.getFrequencyBand()), vendorModel, wcsMapping,
                angle(model.getDefaultTilt()), horizontalPlane, elevationPlane,
                model.getManufacturerMaximumGain() == null ? Double.NaN : model.getManufacturerMaximumGain(),
                technology, mounting, apCoupling);

        // Base fields are copied after construction and before registration, so the ID and status
        // passed to putDomainObject come from the fully populated object.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, AntennaType.class);
    }

    /**
     * Null degrees mean an unknown angle, the counterpart of the isKnown checks in the writer.
     */
    private static Angle angle(Double degrees) {
        return degrees == null ? Angle.unknown() : Angle.degrees(degrees);
    }

    /**
     * A null list gives an empty pattern, and samples keep their file order. One sample missing
     * its angle or its gain aborts the whole antenna type.
     */
    private static List<Gain> gainsModelToDomain(List<AntennaGain> gains) throws InvalidProjectFormatException {
        List<Gain> result = new ArrayList<>();
        if (gains != null) {
            for (AntennaGain gain : gains) {
                if (gain.getAngle() == null || gain.getGain() == null) {
                    throw new InvalidProjectFormatException("Antenna gain without angle or value");
                }
                result.add(new Gain(gain.getAngle(), gain.getGain()));
            }
        }
        return result;
    }
}
