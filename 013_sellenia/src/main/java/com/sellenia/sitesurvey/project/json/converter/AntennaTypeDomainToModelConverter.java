/*
 * Converts one domain antenna type into a new project-file antenna type and registers it with the
 * model reference. Base fields come first, then plain properties, then values set only when known,
 * then both gain patterns through gainsDomainToModel, then the enum mappings. Absent values are
 * encoded so that AntennaTypeModelToDomainConverter can restore them: an unset angle reads back as
 * unknown and an unset maximum gain reads back as NaN.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.AntennaGain;
import com.sellenia.ess.model.Mounting;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;

public class AntennaTypeDomainToModelConverter implements DomainToModelConverter<AntennaType> {

    @Override
    public void domainToModel(ID id, EntityStatus status, AntennaType domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        com.sellenia.ess.model.AntennaType model = new com.sellenia.ess.model.AntennaType();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);

        model.setName(domain.getName());
        model.setDirectional(domain.isDirectional());
        model.setFrequencyBand(ConverterUtils.frequencyBandDomainToModel(domain.getFrequencyBand()));
        // The reader turns this vendor and model pair back into the unknown vendor model when both
        // are null or empty.
        model.setApVendor(domain.getAccessPointVendorModel().getVendor().getVendor());
        model.setApModel(domain.getAccessPointVendorModel().getModel().getModel());
        // The WCS mapping is written only when known.
        if (domain.getWcsMapping().isKnown()) {
            model.setWcsAccessPointModel(domain.getWcsMapping().getAccessPointModel());
            model.setWcsAntennaName(domain.getWcsMapping().getAntennaName());
            model.setWcsAntennaType(domain.getWcsMapping().getAntennaType());
        }
        // Unknown angles and a missing maximum gain are left absent.
        if (domain.getDefaultTiltAngle().isKnown()) {
            model.setDefaultTilt(domain.getDefaultTiltAngle().toDegreeValue());
        }
        if (domain.getHorizontalAlignmentAngle().isKnown()) {
            model.setHorizontalAlignment(domain.getHorizontalAlignmentAngle().toDegreeValue());
        }
        if (domain.getElevationAlignmentAngle().isKnown()) {
            model.setElevationAlignment(domain.getElevationAlignmentAngle().toDegreeValue());
        }
        // gainsDomainToModel always returns a new list, so both planes are written as lists even
        // when a pattern has no samples.
        model.setHorizontalGains(gainsDomainToModel(domain.getHorizontalGains()));
        model.setElevationGains(gainsDomainToModel(domain.getElevationGains()));
        // NaN marks a missing maximum gain, and == never matches NaN, hence Double.isNaN.
        if (!Double.isNaN(domain.getManufacturerMaximumGain())) {
            model.setManufacturerMaximumGain(domain.getManufacturerMaximumGain());
        }
        // Only a Bluetooth antenna is written as BLUETOOTH and every other technology as WIFI; the
        // reader likewise maps anything but BLUETOOTH to WIFI.
        model.setAntennaTechnology(domain.getAntennaTechnology().isBluetooth()
                ? com.sellenia.ess.model.AntennaType.AntennaTechnologyEnum.BLUETOOTH
                : com.sellenia.ess.model.AntennaType.AntennaTechnologyEnum.WIFI);
        // Mountings other than ceiling, wall and floor, such as UNKNOWN, leave the model field
        // unset, and the reader turns a missing mounting back into UNKNOWN.
        switch (domain.getDefaultMounting()) {
            case CEILING:
                model.setDefaultMounting(Mounting.CEILING);
                break;
            case WALL:
                model.setDefaultMounting(Mounting.WALL);
                break;
            case FLOOR:
                model.setDefaultMounting(Mounting.FLOOR);
                break;
            default:
                break;
        }
        // Coupling follows the same rule: only internal and external antennas are written, and a
        // missing value reads back as UNKNOWN.
        switch (domain.getApCoupling()) {
            case INTERNAL_ANTENNA:
                model.setApCoupling(com.sellenia.ess.model.AntennaType.ApCouplingEnum.INTERNAL_ANTENNA);
                break;
            case EXTERNAL_ANTENNA:
                model.setApCoupling(com.sellenia.ess.model.AntennaType.ApCouplingEnum.EXTERNAL_ANTENNA);
                break;
            default:
                break;
        }

        modelReference.putModelObject(model, com.sellenia.ess.model.AntennaType.class);
    }

    /**
     * Keeps pattern order, one AntennaGain per sample with the angle in degrees and the gain in
     * dBi; e.g. samples (0°, 5.0 dBi) and (90°, -3.0 dBi) become two entries with those same
     * numbers, and an empty pattern gives an empty list.
     */
    private static List<AntennaGain> gainsDomainToModel(List<Gain> gains) {
        List<AntennaGain> result = new ArrayList<>();
        for (Gain gain : gains) {
            AntennaGain model = new AntennaGain();
            model.setAngle(gain.getAngleInDegrees());
            model.setGain(gain.getDBi());
            result.add(model);
        }
        return result;
    }
}
