/*
 * Keeps one shared edit state for a selection of radios, possibly spread over several access
 * points. For each property (name, color, mounting, linked antennas, height, tags) it stores a
 * value that is present only when the whole selection agrees, or an empty Optional or UNKNOWN when
 * it does not. resetModel recomputes these summaries, and each setter applies its change to every
 * selected access point or radio inside runAtomic before recomputing the affected summary.
 * Simulated radios are split into per-group MultipleSimulatedRadiosEditModel instances, and
 * mounting, height and tilt changes are passed on to them. Which summaries get rebuilt depends on
 * whether the access point editor reports measured or simulated radios as selected.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.AlphanumComparator;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.map.MapByNameComparator;
import com.sellenia.sitesurvey.ui.radio.MultipleSimulatedRadiosEditModel;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.UnknownLength;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.paint.Color;

public class MultipleAccessPointsEditModel {

    /**
     * Orders access points first by their map through MapByNameComparator, then by note name.
     * setAPName uses this order so that the numbering passed to rename follows map, then name.
     */
    private static final Comparator<AccessPoint> apComparatorByMapThenName = (lhs, rhs) -> {
        int apMapPositionCompare = MapByNameComparator.INSTANCE.compare(lhs.getPosition().getMap(), rhs.getPosition().getMap());
        if(apMapPositionCompare != 0) {
            return apMapPositionCompare;
        } else {
            return createAccessPointByNameComparator().compare(lhs, rhs);
        }
    };


    /**
     * Builds a fresh comparator on each call. An access point without a note compares as if its
     * name were the empty string, so notes are never dereferenced when null.
     */
    private static Comparator<AccessPoint> createAccessPointByNameComparator() {
        return (lhs, rhs) -> {
            String nameA = lhs.getAccessPointNote() != null ? lhs.getAccessPointNote().getName() : "";
            String nameB = rhs.getAccessPointNote() != null ? rhs.getAccessPointNote().getName() : "";
            return AlphanumComparator.INSTANCE.compare(nameA, nameB);
        };
    }

    private final AccessPointEditor accessPointService;
    private final CommandHistory commandExecutor;
    private final SystemSettings settings;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final List<AntennaType> antennaTypes;

    /**
     * Rebuilt by resetRadioModels: one entry per WLAN access point index, then one entry for
     * Bluetooth radios.
     */
    private final List<MultipleSimulatedRadiosEditModel> radioModels = new ArrayList<>();

    /**
     * An empty Optional in these fields means the selected items disagree. mountingValue uses
     * AntennaType.Mounting.UNKNOWN for that case instead. apHeightValue holds UnknownLength when
     * no selected radio has a known height.
     */
    private Optional<String> apNameValue;
    private Optional<Boolean> linkAntennasValue;
    private AntennaType.Mounting mountingValue;
    private Optional<Length> apHeightValue;
    private Optional<javafx.scene.paint.Color> apColorValue;

    /**
     * Holds only the tag keys that every selected access point carries. The value is present when
     * all those access points share it, and empty when they differ.
     */
    private Map<TagKey, Optional<String>> tagsValue;
    private List<? extends Radio> selectedRadios;

    public MultipleAccessPointsEditModel(AccessPointEditor accessPointService,
                                         LengthUnitSetting lengthUnitSelection,
                                         PowerUnitSetting txPowerUnitSelection,
                                         CommandHistory commandExecutor,
                                         RegulatoryDomainSelection regulatoryDomainSelection,
                                         List<? extends Radio> selectedRadios,
                                         List<AntennaType> antennaTypes,
                                         SystemSettings settings) {

        this.accessPointService = accessPointService;
        this.selectedRadios = selectedRadios;
        this.commandExecutor = commandExecutor;
        this.settings = settings;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.antennaTypes = antennaTypes;

        // Runs after every field is assigned, because the reset methods read accessPointService,
        // antennaTypes and the unit settings.
        resetModel(selectedRadios);
    }

    /**
     * Keeps radios whose isSimulated is true and casts them, so the unchecked cast holds only as
     * long as simulated radios are SimulatedRadio instances.
     */
    private static List<SimulatedRadio<?, ?>> getSimulatedRadios(List<? extends Radio> radios) {
        @SuppressWarnings("unchecked")
        List<SimulatedRadio<?, ?>> simulatedRadios =
                radios.stream().filter(Radio::isSimulated).map(r -> (SimulatedRadio<?, ?>) r)
                        .collect(Collectors.toList());

        return simulatedRadios;
    }

    public SystemSettings getSystemSettings() {
        return settings;
    }

    /**
     * Name, color and tags are always recomputed. Mounting, antenna linking and radio models are
     * recomputed only for a simulated-only selection, and height only for a measured-only one. A
     * mixed selection leaves all of these untouched.
     */
    public void resetModel(List<? extends Radio> selectedRadios) {
        this.selectedRadios = selectedRadios;

        resetAPNameSettings();
        resetAPColorSettings();

        // Both checks ask accessPointService, not the list passed in.
        if (selectionOnlyContainsSimulatedAccessPoints()) {
            resetMountingSettings();
            resetLinkAntennasSettings();
        }

        resetTags();

        if (selectionOnlyContainsSimulatedAccessPoints()) {
            resetRadioModels();
        }

        if (selectionOnlyContainsMeasuredAccessPoints()) {
            resetAPHeightSettings();
        }
    }

    /**
     * allMatch on an empty stream is true, so a selection with no simulated radios counts as
     * all-internal.
     */
    public boolean allRadiosWithInternalAntennas() {
        return getSimulatedRadios(selectedRadios).stream()
                .allMatch(r -> r.getAntennaType().getApCoupling().equals(AntennaType.ApCouplingType.INTERNAL_ANTENNA));
    }

    private void resetLinkAntennasSettings() {
        // Counts distinct linked flags over the simulated radios' owners. For example, one linked
        // and one unlinked access point give 2 distinct values, so the result is empty.
        boolean hasEqualValues =
                getSimulatedRadios(selectedRadios).stream().map(r -> r.getOwner().isAntennasLinked()).distinct().count() == 1;
        linkAntennasValue = hasEqualValues ? Optional.of(selectedRadios.get(0).getOwner().isAntennasLinked()) : Optional
                .empty();
    }

    private void resetMountingSettings() {
        // With no simulated radios the distinct count is 0, which also yields UNKNOWN.
        boolean hasEqualValues = getSimulatedRadios(selectedRadios).stream().map(SimulatedRadio::getMounting).distinct()
                .count() == 1;
        mountingValue =
                hasEqualValues ? getSimulatedRadios(selectedRadios).get(0).getMounting() : AntennaType.Mounting.UNKNOWN;

    }

    private void resetAPNameSettings() {
        // Names "A", "A", "B" give 2 distinct values and an empty result. An empty selection gives
        // a count of 0, also empty.
        boolean hasEqualValues =
                selectedRadios.stream().map(r -> noteName(r.getOwner())).distinct().count() == 1;
        apNameValue = hasEqualValues ? Optional.of(noteName(selectedRadios.get(0).getOwner()))
                : Optional.empty();

    }

    private static String noteName(AccessPoint ap) {
        return ap.getAccessPointNote() != null ? ap.getAccessPointNote().getName() : "";
    }

    private void resetAPColorSettings() {
        // Equality is checked on the raw getColor values, while the shown value is read for the
        // first owner through AccessPointBox.getColorOpt.
        boolean hasEqualValues = selectedAPs().map(AccessPoint::getColor).distinct().count() == 1;
        apColorValue = hasEqualValues ? AccessPointBox.getColorOpt(selectedRadios.get(0).getOwner()) : Optional.empty();

    }

    private void resetAPHeightSettings() {
        apHeightValue = findAPHeightValue();
    }

    private void resetTags() {
        this.tagsValue = findAPTagsMapping(selectedAPs().collect(Collectors.toList()));
    }

    /**
     * Works in two passes. The first records each key's value and marks it empty once two access
     * points disagree. The second drops keys that some access point lacks. Example: AP1 {floor=1,
     * zone=x} and AP2 {floor=2} give floor→empty and zone→"x" after the first pass, and zone is
     * then removed, so the result is {floor: empty}.
     */
    private Map<TagKey, Optional<String>> findAPTagsMapping(List<AccessPoint> accessPoints) {

        Map<TagKey, Optional<String>> tagsWithEqualValues = new HashMap<>();

        for (AccessPoint ap : accessPoints) {

            List<EntityTag> tagData = ap.getTags();
            for (EntityTag tag : tagData) {

                TagKey key = tag.getKey();
                String value = tag.getValue();

                // The outer Optional is empty when the key has not been seen yet. The inner one is
                // empty when its values already disagree.
                Optional<Optional<String>> existingTags = Optional.ofNullable(tagsWithEqualValues.get(key));

                if (existingTags.isEmpty()) {
                    tagsWithEqualValues.put(key, Optional.of(value));
                } else {
                    // Values already differ for this key.
                    if (existingTags.get().isEmpty()) {
                        continue;
                    }
                    if (!existingTags.get().get().equals(value)) {
                        tagsWithEqualValues.put(key, Optional.empty());
                    }
                }
            }
        }

        List<TagKey> tagKeysToRemove = new ArrayList<>();

        accessPoints.forEach(ap -> {

            for (TagKey key : tagsWithEqualValues.keySet()) {

                // Matches by key string through getTagKeys. A key missing from several access
                // points is listed several times, and removing it again has no effect.
                if (!ap.getTagKeys().contains(key.getKey())) {
                    tagKeysToRemove.add(key);
                }

            }
        });
        // Removal happens after the loops, so the map's key set is not changed while it is being
        // iterated.
        tagKeysToRemove.forEach(tagsWithEqualValues::remove);
        return tagsWithEqualValues;
    }

    public boolean allAPsHaveSameTagKeys() {
        // An empty selection gives a count of 0 and therefore false.
        return selectedAPs().map(AccessPoint::getTagKeys).distinct().count() == 1;
    }

    /**
     * WLAN models are created in ascending access point index order, because the indexes come from
     * a TreeSet. The Bluetooth model, when any Bluetooth radio is selected, is always added last
     * with index 0. Each model gets this object as its parent.
     */
    private void resetRadioModels() {

        radioModels.clear();

        final SortedSet<Integer> apIndexes = findSelectedWlanRadioAccessPointIndexes();

        if (!apIndexes.isEmpty()) {
            for (Integer index : apIndexes) {
                List<SimulatedRadio<?, ?>> selectedWlanRadios = filterSelectedWlanRadiosByAccessPointIndex(index);

                MultipleSimulatedRadiosEditModel radioModel = new MultipleSimulatedRadiosEditModel(
                        antennaTypes,
                        lengthUnitSelection,
                        txPowerUnitSelection,
                        regulatoryDomainSelection,
                        selectedWlanRadios,
                        index,
                        this
                );
                radioModels.add(radioModel);
            }
        }

        List<SimulatedRadio<?, ?>> bluetoothRadios = getSimulatedRadios(selectedRadios).stream()
                .filter(Radio::isBluetooth).toList();
        if (bluetoothRadios.size() > 0) {
            MultipleSimulatedRadiosEditModel radioModel = new MultipleSimulatedRadiosEditModel(
                    antennaTypes,
                    lengthUnitSelection,
                    txPowerUnitSelection,
                    regulatoryDomainSelection,
                    bluetoothRadios,
                    0,
                    this
            );
            radioModels.add(radioModel);
        }
    }

    public Optional<String> getAPName() {
        return apNameValue;
    }

    public void setAPName(String apName) {

        runAtomic(() -> {
            // Numbering starts at 1 and rises by one per access point in map-then-name order. For
            // example, three access points receive 1, 2 and 3. toList fixes the order before any
            // rename changes the names it was sorted by.
            Integer index = 1;
            for (AccessPoint accessPoint : selectedAPs()
                    .sorted(apComparatorByMapThenName)
                    .toList()) {
                accessPointService.getAccessPointRepository().rename(accessPoint, apName, index++);
            }
            // Recomputed inside the atomic operation so the summary reflects the new names.
            resetAPNameSettings();
        });

    }

    public Optional<javafx.scene.paint.Color> getApColor() {
        return apColorValue;
    }

    public void setAPColor(Optional<Color> color) {
        runAtomic(() -> {
            selectedAPs()
                    .forEach(ap -> {
                        // An empty color clears the stored color. A present one is stored as the
                        // hex string from ColorUtils.toRGBHexString.
                        Optional<String> colorData = Optional.empty();
                        if (color.isPresent()) {
                            colorData = Optional.of(ColorUtils.toRGBHexString(color.get()));
                        }
                        ap.setColor(colorData);
                    });
            resetAPColorSettings();

        });
    }

    public Optional<Length> getAPHeight() {
        return apHeightValue;
    }

    public void setAPHeight(Length height) {

        // Optional.of throws NullPointerException for a null height, so for any other value the
        // update always runs.
        Optional.of(height).ifPresent(value ->
                runAtomic(() -> {
                    selectedRadios.forEach(radio -> {
                        // Radios already at the target height are not written. The height summary
                        // is not recomputed here.
                        if (!radio.getAntennaHeight().equals(value)) {
                            radio.setAntennaHeight(value);
                        }
                    });
                }));
    }

    /**
     * The default check comes first, so an all-unknown selection, and also an empty one because
     * noneMatch is then true, yields UnknownLength. Next comes a single shared height, and
     * otherwise the result is empty.
     */
    private Optional<Length> findAPHeightValue() {
        if (allRadiosHaveDefaultHeight()) {
            return Optional.of(UnknownLength.getInstance());
        }
        if (allRadiosHaveSameHeight()) {
            return Optional.of(selectedRadios.get(0).getAntennaHeight());
        }
        return Optional.empty();
    }

    public boolean allRadiosHaveSameHeight() {
        return selectedRadios.stream().map(Radio::getAntennaHeight).distinct().count() == 1;
    }

    public boolean allRadiosHaveDefaultHeight() {
        return selectedRadios.stream().noneMatch(r -> r.getAntennaHeight().isKnown());
    }

    public AntennaType.Mounting getMounting() {
        return mountingValue;
    }

    /**
     * Wraps doUpdateMounting, which stays public and non-atomic for callers already inside an
     * atomic operation. Each radio model receives the new mounting with a tilt of 0.
     */
    public void updateMounting(AntennaType.Mounting mounting) {

        runAtomic(() -> doUpdateMounting(mounting));
    }

    public void doUpdateMounting(AntennaType.Mounting mounting) {
        for (MultipleSimulatedRadiosEditModel radioModel : radioModels) {
            radioModel.updateTiltChangedStateNonAtomic(mounting, 0);
        }
        resetMountingSettings();
    }

    public void updateSimulatedAPHeight(double height) {

        // Does nothing unless the summary says the antennas of every selected access point are
        // linked.
        if (linkAntennasValue.isPresent() && linkAntennasValue.get()) {
            runAtomic(() -> {
                for (MultipleSimulatedRadiosEditModel radioModel : radioModels) {
                    radioModel.doUpdateHeight(height);
                }
                resetAPHeightSettings();
            });
        }
    }

    public void updateTilt(double tilt) {

        if (linkAntennasValue.isPresent() && linkAntennasValue.get()) {
            runAtomic(() -> {
                for (MultipleSimulatedRadiosEditModel radioModel : radioModels) {
                    // Passes the stored mountingValue, which is UNKNOWN when the selected radios
                    // disagree on mounting.
                    radioModel.updateTiltChangedStateNonAtomic(mountingValue, tilt);
                }
            });
        }
    }

    public Optional<Boolean> getLinkAntennasValue() {
        return linkAntennasValue;
    }

    public void setLinkAntennas(boolean isLinked) {
        runAtomic(() -> {
            // An access point with several selected radios is set once per radio, each time with
            // the same value.
            selectedRadios.forEach(r -> r.getOwner().setAntennasLinked(isLinked));
            resetLinkAntennasSettings();
        });
    }

    public Map<TagKey, Optional<String>> getTagsValue() {
        return tagsValue;
    }

    /**
     * Linear search by key string over the common tags, returning the first match.
     */
    public Optional<TagKey> findTagKeyFromTags(String tagKeyName) {
        for (TagKey tagKey : tagsValue.keySet()) {
            if (tagKey.getKey().equals(tagKeyName)) {
                return Optional.of(tagKey);
            }
        }
        return Optional.empty();
    }

    public void addTag(TagKey tag, Optional<String> tagValue) {
        runAtomic(() -> {
            selectedAPs()
                    .forEach(ap -> {
                        // Records the key name in the "AP-Tags" recent list once per selected
                        // access point.
                        settings.pushMostRecent("AP-Tags", tag.getKey(), 5);
                        // Resolves the key by its name through the repository, which adds it when
                        // needed.
                        TagKey tagKey = accessPointService.getTagKeyRepository().getTagKeyOrAddIfNeeded(tag.getKey(),
                                Optional.empty());

                        // Writes the tag when the key is not among the common tags, or when all
                        // access points share its value. Where the existing values differ, they
                        // are left alone. A missing value is written as "".
                        if (tagsValue.get(tag) == null || tagsValue.get(tag).isPresent()) {
                            ap.setTag(tagKey, tagValue.orElse(""));
                        }
                    });

            resetTags();
        });
    }

    public void removeTag(TagKey tag) {

        runAtomic(() -> {
            selectedAPs().forEach(ap -> ap.removeTag(tag.getKey()));
            resetTags();
        });
    }

    /**
     * When the owner's antennas are linked, the change reaches every simulated radio of that
     * access point. Otherwise it reaches only the given radio.
     */
    public static void doLinkedAntennasRadioStateChange(
            SimulatedRadio<?, ?> radio,
            Consumer<SimulatedRadio<?, ?>> radioModification) {

        if (radio.getOwner().isAntennasLinked()) {
            radio.getOwner().getSimulatedRadios().forEach(radioModification);
        } else {
            radioModification.accept(radio);
        }
    }

    public Stream<AccessPoint> selectedAPs() {
        // Distinct owners, in the order their radios first appear in the selection.
        return selectedRadios.stream().map(Radio::getOwner).distinct();
    }

    public boolean selectionContainsAllRadiosOfSelectedAPs() {
        // Compares the number of selected radios with the total radio count of their distinct
        // owners. For example, one radio selected out of an access point's two gives 1 against 2,
        // so the result is false.
        return selectedRadios.size() == selectedAPs()
                .mapToLong(ap -> ap.getRadios().size())
                .sum();
    }

    /**
     * Returns true only if each radio group reports all its radios on the same band. An empty
     * model list gives true.
     */
    public boolean allRadioGroupsShareDistinctFrequencyBands() {
        for (MultipleSimulatedRadiosEditModel radioEditModel : radioModels) {
            if (!radioEditModel.allRadiosOnSameFrequencyBand()) {
                return false;
            }
        }
        return true;
    }

    /**
     * For a simulated-only selection, any radio model with mixed values makes this true. After
     * that, a measured-only selection is mixed when the heights differ. A mixed simulated and
     * measured selection returns false at the end.
     */
    public boolean hasMultipleSelectionsPresent() {
        if (selectionOnlyContainsSimulatedAccessPoints()) {
            for (MultipleSimulatedRadiosEditModel radioModel : radioModels) {
                if (radioModel.hasMultipleSelectionsPresent()) {
                    return true;
                }
            }
        }
        if (selectionOnlyContainsMeasuredAccessPoints()) {
            return apHeightValue.isEmpty();
        } else {
            return false;
        }
    }

    public List<MultipleSimulatedRadiosEditModel> getRadioModels() {
        return radioModels;
    }

    private SortedSet<Integer> findSelectedWlanRadioAccessPointIndexes() {
        // Radios without an access point index are skipped, and the TreeSet removes duplicates and
        // sorts the indexes ascending.
        return getSimulatedRadios(selectedRadios).stream().filter(Radio::isWlanRadio)
                .map(SimulatedRadio::getAccessPointIndex).filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    private List<SimulatedRadio<?, ?>> filterSelectedWlanRadiosByAccessPointIndex(int accessPointIndex) {
        // Each match is cast to SimulatedWifiRadio before being collected as a generic simulated
        // radio.
        return getSimulatedRadios(selectedRadios).stream()
                .filter(r -> r.getAccessPointIndex().isPresent())
                .filter(r ->
                        r.getAccessPointIndex().get() == accessPointIndex &&
                                r.isWlanRadio()
                )
                .map(SimulatedWifiRadio.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Both checks delegate to the editor's own selection state, not to selectedRadios.
     */
    protected boolean selectionOnlyContainsSimulatedAccessPoints() {
        return !accessPointService.hasMeasuredRadioSelected();
    }

    protected boolean selectionOnlyContainsMeasuredAccessPoints() {
        return !accessPointService.hasSimulatedRadioSelected();
    }

    /**
     * Wraps the work in one AtomicOperationCommand so the command history records it as a single
     * step. A CommandException is rethrown unchecked, with the original as its cause.
     */
    public void runAtomic(Runnable runnable) {
        try {
            commandExecutor.executeAndRecord(new AtomicOperationCommand(runnable));
        } catch (CommandException e) {
            throw new RuntimeException(e);
        }
    }
}
