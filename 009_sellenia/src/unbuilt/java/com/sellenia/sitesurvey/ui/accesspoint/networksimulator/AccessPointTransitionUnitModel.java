/*
 * Backs a screen that picks a representative access point type for a group of measured access
 * points, and a target type to move them to, and exposes both as observable properties and choice
 * lists. The constructor registers listeners on the representative property, then sets it from the
 * group's vendor model. Each representative change revalidates it, rebuilds the target list and
 * picks a default target, and the target listener then revalidates the target. The two validity
 * flags are combined into one binding that reports whether the transition may run. All choices
 * come from the editor's type options, narrowed to types whose WLAN radios use only
 * ceiling-mounted, non-directional default antennas.
 */
package com.sellenia.sitesurvey.ui.accesspoint.networksimulator;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendor;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.AccessPointEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class AccessPointTransitionUnitModel {

    /**
     * Starts null and is set once at the end of the constructor; the target list and default
     * target are derived from it on every change.
     */
    private final ObjectProperty<AccessPointTransitionSelection> representativeAccessPointSelection;
    private final ObjectProperty<AccessPointTransitionSelection> targetAccessPointSelection;
    private final BooleanProperty validRepresentativeProperty;

    private final BooleanProperty validTargetProperty;
    private final BooleanBinding validTransitionBinding;
    /**
     * A private copy of the constructor's list, so filtering and the counts passed to each
     * selection do not follow later changes to the caller's list.
     */
    private final List<AccessPoint> accessPoints;
    private final ObservableList<AccessPointTransitionSelection> validRepresentativeSelectionList;
    private final ObservableList<AccessPointTransitionSelection> validTargetSelectionList;
    private final List<AccessPointType> ceilingAndOmniAccessPointTypes;

    private final AccessPointEditor accessPointService;

    public AccessPointTransitionUnitModel(AccessPointEditor accessPointService, Optional<AccessPointVendorModel> accessPointModel, List<AccessPoint> accessPoints) {

        this.accessPointService = accessPointService;

        this.accessPoints = new ArrayList<>(accessPoints);

        this.ceilingAndOmniAccessPointTypes = accessPointService.getAccessPointTypeSelection().getOptions().stream()
                .filter(ceilingOmniOnly())
                .collect(Collectors.toList());

        this.validRepresentativeProperty = new SimpleBooleanProperty();

        this.validTargetProperty = new SimpleBooleanProperty();
        // True only when both the representative and the target have a complete access point type;
        // the 6 GHz check and the simulate-ready test read it.
        this.validTransitionBinding = this.validRepresentativeProperty.and(this.validTargetProperty);

        // Created before the representative is set, because the listener fired by that set fills
        // this list.
        this.validTargetSelectionList = FXCollections.observableList(new ArrayList<>());
        this.representativeAccessPointSelection = new SimpleObjectProperty<>();
        // Starts as exclude() so the target has a value before any representative exists;
        // targetIsValid then reports false.
        this.targetAccessPointSelection = new SimpleObjectProperty<>(AccessPointTransitionSelection.exclude());
        // Listener order matters: the representative listeners run on the set below, and the
        // target-picking one sets the target, which fires this validation.
        this.targetAccessPointSelection.addListener(validateTargetChangeListener());
        this.representativeAccessPointSelection.addListener(validateRepresentativeChangeListener());
        this.representativeAccessPointSelection.addListener(filterTargetSelectionListAndSelectTargetBasedOnRepresentativeSelection());

        // The old value is null, so this set fires all three listeners once, which fills the
        // target list and chooses a default target.
        representativeAccessPointSelection.set(findAccessPointTypeFromVendorModel(accessPointModel));
        // Built only after the representative is set, because filterRepresentative narrows by that
        // representative's vendor.
        this.validRepresentativeSelectionList = FXCollections.observableList(filterRepresentative());
        // If the starting selection (for example noVendor or vendorOnly) is not among the filtered
        // choices, it is put first so the list can still show it.
        if (!this.validRepresentativeSelectionList.contains(representativeAccessPointSelection.get())) {
            this.validRepresentativeSelectionList.add(0, representativeAccessPointSelection.get());
        }
    }

    private ChangeListener<AccessPointTransitionSelection> validateRepresentativeChangeListener() {
        return ((observable, oldValue, newValue) -> {
            this.validRepresentativeProperty.set(representativeIsValid());
        });
    }

    private ChangeListener<AccessPointTransitionSelection> validateTargetChangeListener() {
        return ((observable, oldValue, newValue) -> {
            this.validTargetProperty.set(targetIsValid());
        });
    }

    /**
     * Rebuilds the target choices for the new representative and picks a default target. When the
     * representative has a complete type that the rebuilt list contains, the default keeps that
     * type, or simulates 6 GHz when the type has a 6 GHz radio but nothing was measured on 6 GHz;
     * otherwise the target falls back to exclude().
     */
    private ChangeListener<AccessPointTransitionSelection> filterTargetSelectionListAndSelectTargetBasedOnRepresentativeSelection() {
        return ((observable, oldValue, newValue) -> {
            this.validTargetSelectionList.setAll(filterTarget());
            AccessPointTransitionSelection currentTargetSelection = this.representativeAccessPointSelection.get();
            if (currentTargetSelection.hasCompleteAccessPointType() &&
                    this.validTargetSelectionList.contains(this.representativeAccessPointSelection.get())) {
                if (accessPointTransitionSelectionContains6GHzRadios(this.representativeAccessPointSelection.get()) && !measuredAccessPointsHave6GHzRadios()) {
                    this.targetAccessPointSelection.set(AccessPointTransitionSelection.simulate6GHz(this.representativeAccessPointSelection.get().getAccessPointType().get(), this.accessPoints.size()));
                } else {
                    this.targetAccessPointSelection.set(AccessPointTransitionSelection.keepCurrent(this.representativeAccessPointSelection.get().getAccessPointType().get(), this.accessPoints.size()));
                }
            } else {
                this.targetAccessPointSelection.set(AccessPointTransitionSelection.exclude());
            }
        });
    }

    /**
     * An empty type is invalid; when a type is present, validity depends on whether it is
     * complete.
     */
    private boolean representativeIsValid() {
        return this.representativeAccessPointSelection.get().getAccessPointType().isEmpty() ? false : this.representativeAccessPointSelection.get().hasCompleteAccessPointType();
    }

    /**
     * A null or type-less target, such as exclude(), is invalid.
     */
    private boolean targetIsValid() {
        if (!(this.targetAccessPointSelection.get() == null || this.targetAccessPointSelection.get().getAccessPointType().isEmpty())) {
            return this.targetAccessPointSelection.get().hasCompleteAccessPointType();
        }
        return false;
    }

    public ObjectProperty<AccessPointTransitionSelection> getRepresentativeAccessPointSelectionProperty() {
        return representativeAccessPointSelection;
    }

    public ObjectProperty<AccessPointTransitionSelection> getTargetAccessPointSelectionProperty() {
        return targetAccessPointSelection;
    }

    public ObservableList<AccessPointTransitionSelection> getRepresentativeAccessPointSelectionList() {
        return this.validRepresentativeSelectionList;
    }

    public ObservableList<AccessPointTransitionSelection> getTargetAccessPointSelectionList() {
        return this.validTargetSelectionList;
    }

    public List<AccessPointType> getGenericAccessPointTypeList() {
        return this.ceilingAndOmniAccessPointTypes;
    }

    public List<AccessPoint> getAccessPoints() {
        return this.accessPoints;
    }

    public BooleanProperty getValidRepresentativeProperty() {
        return this.validRepresentativeProperty;
    }

    public BooleanBinding getValidTransitionBinding() {
        return this.validTransitionBinding;
    }

    /**
     * Returns an {@link com.sellenia.sitesurvey.ui.accesspoint.networksimulator.AccessPointTransitionSelection} for an {@link com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel}
     */
    public AccessPointTransitionSelection findAccessPointTypeFromVendorModel(Optional<AccessPointVendorModel> accessPointModel) {

        // Cases are checked in order: no vendor model or a blank vendor gives noVendor; a vendor
        // without a model gives a vendor-only type; a full vendor and model is looked up among
        // known types.
        if (accessPointModel.isEmpty() || apHasNoVendor(accessPointModel)) {
            return AccessPointTransitionSelection.noVendor(this.accessPoints.size());
        }

        if (apHasVendorWithoutModel(accessPointModel)) {
            Optional<AccessPointType> type = AccessPointEditor.createTypeForVendor(accessPointModel);
            if (type.isEmpty()) {
                return AccessPointTransitionSelection.noVendor(this.accessPoints.size());
            }
            return AccessPointTransitionSelection.vendorOnly(type.get(), this.accessPoints.size());
        }

        // A known type is used as is only if every access point can be represented by it and it
        // passes the ceiling/omni rule; otherwise the lookup falls back to a vendor-only type,
        // then to noVendor.
        Optional<AccessPointType> accessPointType = this.accessPointService.findTypeForVendor(accessPointModel);
        if (accessPointType.isPresent()) {
            if (accessPointsCanBeRepresentedBy(accessPointType.get()) && ceilingOmniOnly().test(accessPointType.get())) {
                return AccessPointTransitionSelection.forAccessPointType(accessPointType.get(), this.accessPoints.size());
            }
            return AccessPointEditor.createTypeForVendor(accessPointModel)
                    .map(type -> AccessPointTransitionSelection.vendorOnly(type, this.accessPoints.size()))
                    .orElseGet(() -> AccessPointTransitionSelection.noVendor(this.accessPoints.size()));

        }
        return AccessPointTransitionSelection.noVendor(this.accessPoints.size());
    }

    private boolean apHasVendorWithoutModel(Optional<AccessPointVendorModel> accessPointModel) {
        return (accessPointModel.isPresent() && !accessPointModel.get().getVendor().getVendor().isEmpty() && accessPointModel.get().getModel().getModel().isEmpty());
    }

    private boolean apHasNoVendor(Optional<AccessPointVendorModel> accessPointModel) {
        return (accessPointModel.isPresent() && accessPointModel.get().getVendor().getVendor().isEmpty());
    }

    // Every access point needs at least one measured radio on a frequency band the target type offers
    public boolean accessPointsCanBeRepresentedBy(AccessPointType target) {
        // With no access points the loop never runs and the method returns true; an access point
        // with no measured radios makes it return false.
        for (AccessPoint accessPoint : accessPoints) {
            if (accessPoint.getMeasuredWifiRadios().stream().noneMatch(measuredWifiRadio ->
                    target.radioTypes()
                            .anyMatch(radioType -> radioType.getFrequencyBand().equals(measuredWifiRadio.getFrequencyBand())))) {
                return false;
            }
        }
        return true;
    }

    // Every access point needs at least one measured radio that leniently matches a frequency band of the target type
    public boolean accessPointsCanBeTransitionedInto(AccessPointType target) {
        // Same loop as accessPointsCanBeRepresentedBy, but bands are compared with the lenient
        // match from AccessPointTransitionUnit instead of by equality.
        for (AccessPoint accessPoint : accessPoints) {
            if (accessPoint.getMeasuredWifiRadios().stream().noneMatch(measuredWifiRadio ->
                    target.radioTypes()
                            .anyMatch(targetRadioType -> AccessPointTransitionUnit.isLenientFrequencyBandMatch(measuredWifiRadio.getFrequencyBand(), targetRadioType.getFrequencyBand())))) {
                return false;
            }
        }
        return true;
    }


    /**
     * First tries types from the current representative's vendor, using an empty vendor name when
     * there is no type. If no type of that vendor fits every access point, any vendor's fitting
     * ceiling/omni type is offered instead.
     */
    private List<AccessPointTransitionSelection> filterRepresentative() {
        List<AccessPointTransitionSelection> vendorOnlyRepresentatives =
                ceilingAndOmniAccessPointTypes
                        .stream()
                        .filter(vendorSpecificAccessPointTypes(representativeAccessPointSelection.get().getAccessPointType().map(accessPointType -> accessPointType.getAccessPointVendorModel().getVendor().getVendor()).orElse("")))
                        .filter(this::accessPointsCanBeRepresentedBy)
                        .map(representative -> AccessPointTransitionSelection.forAccessPointType(representative, this.accessPoints.size()))
                        .collect(Collectors.toList());

        if (vendorOnlyRepresentatives.isEmpty()) {
            return ceilingAndOmniAccessPointTypes
                    .stream()
                    .filter(this::accessPointsCanBeRepresentedBy)
                    .map(representative -> AccessPointTransitionSelection.forAccessPointType(representative, this.accessPoints.size()))
                    .collect(Collectors.toList());

        }
        return vendorOnlyRepresentatives;
    }

    /**
     * Result order: exclude() first, then keepCurrent or simulate6GHz for a complete
     * representative, then each type the group can move into. For example, with two fitting types
     * and a complete representative without 6 GHz radios, the list is exclude, keepCurrent, type
     * A, type B.
     */
    private List<AccessPointTransitionSelection> filterTarget() {
        List<AccessPointTransitionSelection> targets = new ArrayList<>();

        targets.addAll(
                ceilingAndOmniAccessPointTypes
                        .stream()
                        .filter(this::accessPointsCanBeTransitionedInto)
                        .map(representative -> AccessPointTransitionSelection.forAccessPointType(representative, this.accessPoints.size()))
                        .collect(Collectors.toList()));
        int index = 0;
        targets.add(index++, AccessPointTransitionSelection.exclude());

        if (representativeAccessPointSelection.get().hasCompleteAccessPointType()) {
            // simulate6GHz replaces keepCurrent: only one of the two is ever added for a
            // representative.
            if (accessPointTransitionSelectionContains6GHzRadios(representativeAccessPointSelection.get()) && !measuredAccessPointsHave6GHzRadios()) {
                targets.add(index++, AccessPointTransitionSelection.simulate6GHz(representativeAccessPointSelection.get().getAccessPointType().get(), this.accessPoints.size()));
                return targets;
            }
            targets.add(index++, AccessPointTransitionSelection.keepCurrent(representativeAccessPointSelection.get().getAccessPointType().get(), this.accessPoints.size()));
        }
        return targets;
    }

    private boolean measuredAccessPointsHave6GHzRadios() {
        return this.accessPoints.stream()
                .flatMap(AccessPoint::measuredRadios)
                .anyMatch(measuredRadio -> measuredRadio.getFrequencyBand().equals(FrequencyBand.SIX));
    }

    /**
     * An incomplete selection counts as having no 6 GHz radio, so get() on its type is reached
     * only when the type is complete.
     */
    private boolean accessPointTransitionSelectionContains6GHzRadios(AccessPointTransitionSelection accessPointTransitionSelection) {
        if (accessPointTransitionSelection.hasCompleteAccessPointType()) {
            return accessPointTransitionSelection.getAccessPointType().get().radioTypes().anyMatch(radioType -> radioType.getFrequencyBand().equals(FrequencyBand.SIX));
        }
        return false;
    }


    /**
     * A type passes only if it has at least one WLAN radio and every default antenna on its WLAN
     * radios is ceiling mounted and not directional. Non-WLAN radios are ignored, and WLAN radios
     * without default antennas do not block a type.
     */
    private Predicate<AccessPointType> ceilingOmniOnly() {
        return representative ->
                representative.radioTypes().anyMatch(rt -> rt.getRadioTechnology().isWlan())
                        && representative.radioTypes()
                        .filter(rt -> rt.getRadioTechnology().isWlan())
                        .flatMap(radioType -> radioType.getAllDefaultAntennas().values().stream())
                        .allMatch(ceilingAndOmniAntennaTypePredicate());
    }

    private Predicate<AntennaType> ceilingAndOmniAntennaTypePredicate() {
        return antennaType ->
                antennaType.getDefaultMounting().equals(Mounting.CEILING) && !antennaType.isDirectional();
    }

    private Predicate<AccessPointType> vendorSpecificAccessPointTypes(String accessPointVendor) {
        // Matches by building a vendor from the name and comparing it with equals, so an empty
        // name only matches types whose vendor equals an empty-named vendor.
        return representative -> representative.getAccessPointVendorModel().getVendor().equals(new AccessPointVendor(accessPointVendor));
    }

    public boolean suitableForTransition() {
        return this.validTransitionBinding.get();
    }

    public boolean willGenerate6GHz() {
        // True when a valid transition targets a type with a 6 GHz radio while none of the
        // measured access points has a radio on 6 GHz.
        return (suitableForTransition() && !measuredAccessPointsHave6GHzRadios() && accessPointTransitionSelectionContains6GHzRadios(this.targetAccessPointSelection.get()));
    }
}
