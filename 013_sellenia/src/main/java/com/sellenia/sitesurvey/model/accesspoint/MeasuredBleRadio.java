/*
 * Bluetooth LE radio built from BleDeviceMeasurement objects kept in the inherited measurement
 * list. The factories, copy, copyWithMeasurements and copyWithId all fill it through
 * addMeasurement, so duplicates are skipped and mixing frozen with unfrozen measurements throws
 * IllegalArgumentException. Equality and hashing treat the measurements as an unordered set. The
 * advertised name comes from the first measurement that carries exactly one local-name element.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.ble.ad.types.BleAdTypeLocalNameElement;
import com.sellenia.ble.address.BdAddress;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MeasuredBleRadio extends MeasuredRadio<BdAddress, BleDeviceMeasurement> implements BleRadio {

    /**
     * Adds the measurements in argument order. The first one sets the frozen state, so a later one
     * with a different frozen state throws.
     */
    public static MeasuredBleRadio createWithMeasurements(BleDeviceMeasurement... measurements) {
        MeasuredBleRadio radio = new MeasuredBleRadio();
        for (BleDeviceMeasurement measurement : measurements) {
            radio.addMeasurement(measurement);
        }
        return radio;
    }

    public static MeasuredBleRadio createWithMeasurements(Iterator<BleDeviceMeasurement> measurements) {
        // Wraps the iterator with Elements.of and hands it to another createWithMeasurements
        // overload to fill a fresh radio.
        return createWithMeasurements(Elements.of(measurements));
    }

    public static MeasuredBleRadio createWithMeasurements(Iterable<BleDeviceMeasurement> measurements) {
        MeasuredBleRadio radio = new MeasuredBleRadio();
        for (BleDeviceMeasurement measurement : measurements) {
            radio.addMeasurement(measurement);
        }
        return radio;
    }

    public MeasuredBleRadio() {
        this(new ID());
    }

    public MeasuredBleRadio(ID id) {
        super(id);
    }

    @Override
    public String toString() {
        // The brackets nest: measurements printing as a and b give "MeasuredBleRadio<<a,b>>", and
        // an empty radio gives "MeasuredBleRadio<<>>".
        return getClass().getSimpleName() + "<" + formatMeasurements() + ">";
    }

    private String formatMeasurements() {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        for (int i = 0; i < measurements.size(); i++) {
            buf.append(measurements.get(i).toString());
            if (i < measurements.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(">");
        return buf.toString();
    }
    /**
     * Hides the static method of the same name in MeasuredRadio. It accepts only MeasuredBleRadio
     * instances, not other measured radio types.
     */
    public static Specification<Radio> createMeasuredRadioSpecification() {
        return new Specification<Radio>() {

            @Override
            public boolean matches(Radio radio) {
                return radio instanceof MeasuredBleRadio;
            }

        };
    }

    @Override
    public AbstractRadio copy() {
        // Shares the same measurement objects with this radio under a new ID; copyWithId keeps the
        // given ID instead.
        MeasuredBleRadio accessPoint = new MeasuredBleRadio();
        for (final BleDeviceMeasurement apm : measurements) {
            accessPoint.addMeasurement(apm);
        }
        return accessPoint;
    }

    /**
     * Ignores this radio's own measurements and builds a new radio, with a new ID, from the given
     * list only.
     */
    public MeasuredBleRadio copyWithMeasurements(List<BleDeviceMeasurement> measurements) {
        MeasuredBleRadio accessPoint = new MeasuredBleRadio();
        for (final BleDeviceMeasurement apm : measurements) {
            accessPoint.addMeasurement(apm);
        }
        return accessPoint;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes a HashSet of the measurements so that list order does not change the result, in
        // line with equals.
        result = prime * result + ((measurements == null) ? 0 : new HashSet<>(measurements).hashCode());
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
        MeasuredBleRadio other = (MeasuredBleRadio) obj;
        if (measurements == null) {
            if (other.measurements != null)
                return false;
        } else if (measurements.size() != other.measurements.size())
            return false;
        else if (!measurements.containsAll(other.measurements))
            return false;
        return true;
    }

    @Override
    public Optional<String> getBroadcastedName() {
        for (BleDeviceMeasurement bdm : getMeasurements()) {
            Set<BleAdTypeLocalNameElement> localNameElementSet = bdm.getBleAdTypeElement(BleAdTypeLocalNameElement.class);
            // A measurement with no local-name element, or with several, is skipped; the first one
            // in list order with exactly one wins.
            if (localNameElementSet!=null && localNameElementSet.size() == 1) {
                return Optional.of(localNameElementSet.iterator().next().getName());
            }
        }
        return Optional.empty();
    }

    @Override
    public RadioTechnology getRadioTechnology() {
        return RadioTechnology.BLUETOOTH;
    }

    @Override
    public boolean isBluetooth() {
        return true;
    }

    @Override
    public boolean isWlanRadio() {
        return false;
    }

    @Override
    public AbstractRadio copyWithId(ID id) {
        MeasuredBleRadio accessPoint = new MeasuredBleRadio(id);
        for (final BleDeviceMeasurement apm : measurements) {
            accessPoint.addMeasurement(apm);
        }
        return accessPoint;
    }

    @Override
    public FrequencyBand getFrequencyBand() {
        return FrequencyBand.TWO; // BLE operates in the 2.4 GHz band
    }

}
