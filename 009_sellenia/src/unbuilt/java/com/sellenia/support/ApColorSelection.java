/*
 * Selects measurements and radios by the color of the access point that owns them. A null color
 * stands for the clear choice, meaning access points without any color. Wi-Fi specifications test
 * against the radios of that color that the repository lists, BLE specifications query the
 * repository on every test, and radio specifications compare the owner's stored color with the
 * color's hex value. No listeners are kept.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class ApColorSelection implements MeasurementSelection {
    /**
     * Resolved once, when the class loads.
     */
    public static final String CLEAR_LABEL = Messages.getString("Color.Clear");
    private final ApColor color;
    private final AccessPointRepository repository;

    public ApColorSelection(AccessPointRepository repository) {
        // A null color selects radios and measurements without any color.
        this(null, repository);
    }

    public ApColorSelection(ApColor color, AccessPointRepository repository) {
        this.color = color;
        this.repository = repository;
    }

    @Override
    public Specification<AccessPointMeasurement> getApmSpecification() {
        // The radio list is captured when this method runs, so later color changes are not seen by
        // the returned specification. Each test scans that list until one radio reports itself as
        // the measurement's source.
        List<WifiRadio> wifiRadios = repository.getWifiRadiosOfColor(color).toList();
        return m -> wifiRadios.stream().anyMatch(r -> r.isSourceOf(m));
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        return this::hasBleRadioSource;
    }

    private boolean hasBleRadioSource(BleDeviceMeasurement m) {
        // Unlike the Wi-Fi case, the repository is queried again for each BLE measurement tested,
        // so current colors are always used, at the cost of one stream per test.
        return repository.getBleRadiosOfColor(color)
                         .filter(r -> r.isSourceOf(m))
                         .findFirst().isPresent();
    }

    @Override
    public String getUntranslatedHTMLDescription() {
        // This selection has no description.
        return null;
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        // NOP
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        // NOP
    }

    @Override
    public Predicate<Radio> radioPredicate() {
        return getRadioSpecification().asPredicate();
    }

    @Override
    public Specification<Radio> getRadioSpecification() {
        return r -> this.matchesRadio(r);
    }

    private boolean matchesRadio(Radio radio) {
        AccessPoint accessPoint = radio.getOwner();
        // A colored selection needs an owner whose color is present and equal to
        // color.getColorHex(); a radio without an owner never matches.
        if (color != null) {
            return accessPoint != null
                    && accessPoint.getColor().isPresent()
                    && accessPoint.getColor().get().equals(color.getColorHex());
        } else {
            // A clear selection matches radios that have no owner as well as owners with no color
            // set.
            return accessPoint == null || accessPoint.getColor().isEmpty();
        }
    }

    @Override
    public String toString() {
        if (color != null) {
            return color.getLocalizedName();
        } else {
            return CLEAR_LABEL;
        }
    }

    public Optional<ApColor> getColor() {
        // Wraps the nullable field, so a clear selection returns an empty Optional.
        if (color != null) {
            return Optional.of(color);
        } else {
            return Optional.empty();
        }
    }
}
