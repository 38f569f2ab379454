/*
 * Holds the editing state for several selected radios and their access points at once. Each edited
 * property has an initial value, computed from the selection by resetModel, and a suggested value
 * that the setters change. An empty Optional, or Mounting.UNKNOWN, marks a value that differs
 * across the selection. Per-radio edits go to MultipleSimulatedRadiosEditModel instances, one per
 * WLAN access point index plus one for any Bluetooth radios, built only when no measured access
 * point is selected. doRadioStateChanges compares initial and suggested values and applies just
 * the differences as one recorded atomic command.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.ApCouplingType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.map.MapByNameComparator;
import com.sellenia.sitesurvey.ui.radio.MultipleSimulatedRadiosEditModel;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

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
   * Orders by map name first and then by access point name. Renaming visits access points in this
   * order, so the order decides which access point receives which unique name.
   */
  private static final Comparator<AccessPoint> AP_COMPARATOR_BY_MAP_THEN_NAME = new Comparator<AccessPoint>() {

    @Override
    public int compare (AccessPoint o1, AccessPoint o2) {
      int diffByMapProperty = MapByNameComparator.INSTANCE.compare(o1.getPosition().getMap(),
          o2.getPosition().getMap());
      if (diffByMapProperty != 0) {
        return diffByMapProperty;
      }
      return AccessPointsOfMap.AP_NAME_COMPARATOR.compare(o1, o2);
    }
  };

  /**
   * When true, doRadioStateChanges runs its update on the calling thread instead of handing it to
   * the AWT thread.
   */
  private boolean createdForUnitTests = false;
  private final AccessPointService accessPointService;
  private final CommandHistory commandExecutor;
  private final SystemSettings settings;
  private final LengthUnitSetting lengthUnitSelection;
  private final PowerUnitSetting txPowerUnitSelection;
  private final RegulatoryDomainSelection regulatoryDomainSelection;
  private final List<AntennaType> antennaTypes;

  private Optional<String> apNameInitialValue;
  private Optional<String> apNameSuggestedValue;
  private Optional<Boolean> linkAntennasInitialValue;
  private Optional<Boolean> linkAntennasSuggestedValue;
  private Mounting mountingInitialValue;
  private Mounting mountingSuggestedValue;

  /**
   * An empty outer Optional means the selected access points have different colors. The inner
   * Optional is the color itself, and an empty inner value clears the color when changes are
   * applied.
   */
  private Optional<Optional<Color>> apColorInitialValue;
  private Optional<Optional<Color>> apColorSuggestedValue;

  // Tags whose values differ between the selected APs map to Optional.empty()
  private Map<TagKey, Optional<String>> tagsInitialValue;
  /**
   * findAPTagsMapping drops from both maps any key that only some of the selected access points
   * carry.
   */
  private Map<TagKey, Optional<String>> tagsSuggestedValue;

  /**
   * The owners of these radios form the selected access points; resetModel replaces this list.
   */
  private List<? extends Radio> selectedRadios;
  private List<MultipleSimulatedRadiosEditModel> radioModels;

  /**
   * The WindowContext and access point types are accepted but not stored. resetModel runs last so
   * that every initial and suggested value exists before any getter is called.
   */
  public MultipleAccessPointsEditModel(AccessPointService accessPointService,WindowContext context,
      LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
      CommandHistory commandExecutor, RegulatoryDomainSelection regulatoryDomainSelection,
      List<? extends Radio> selectedRadios, List<AccessPointType> accessPointTypes,
      List<AntennaType> antennaTypes, SystemSettings settings) {
    this.accessPointService = accessPointService;
    this.selectedRadios = selectedRadios;
    this.commandExecutor = commandExecutor;
    this.settings = settings;
    this.regulatoryDomainSelection = regulatoryDomainSelection;
    this.lengthUnitSelection = lengthUnitSelection;
    this.txPowerUnitSelection = txPowerUnitSelection;
    this.antennaTypes = antennaTypes;
    this.radioModels = new ArrayList<MultipleSimulatedRadiosEditModel>();
    resetModel(selectedRadios);
  }

  /**
   * Keeps only radios whose isSimulated is true and casts them, preserving the input order.
   */
  private static List<SimulatedRadio<?, ?>> getSimulatedRadios (List<? extends Radio> radios) {
    return radios.stream()
      .filter(Radio::isSimulated)
      .map(r -> (SimulatedRadio<?, ?>) r)
      .collect(Collectors.toList());
  }

  public SystemSettings getSystemSettings () {
    return settings;
  }

  /**
   * Recomputes every initial value and copies it into the suggested value, which discards pending
   * edits. Mounting, link antennas and radio models are refreshed only when no measured access
   * point is selected; otherwise they keep what an earlier reset left.
   */
  public void resetModel (List<? extends Radio> newSelectedRadios) {
    selectedRadios = newSelectedRadios;
    // AP Element resets
    resetAPNameSettings();
    resetAPColorSettings();
    if (selectionOnlyContainsSimulatedAccessPoints()) {
      resetMountingSettings();
      resetLinkAntennasSettings();
    }
    // Common APs and Radios resets ( relate to Simulated Radios )
    resetTags();
    if (selectionOnlyContainsSimulatedAccessPoints()) {
      resetRadioModels();
    }
  }

  /**
   * Also true for a selection without simulated radios, because allMatch on an empty stream
   * returns true.
   */
  public boolean allRadiosWithInternalAntennas () {
    return getSimulatedRadios(selectedRadios).stream().allMatch(
        r -> r.getAntennaType().getApCoupling().equals(ApCouplingType.INTERNAL_ANTENNA));
  }

  private void resetLinkAntennasSettings () {
    // Counts the distinct linked flags of the owners of simulated radios; exactly one distinct
    // value means the selection agrees.
    boolean singleUniqueLinkAntennasValue = getSimulatedRadios(selectedRadios).stream().map(
        (SimulatedRadio<?, ?> r) -> r.getOwner().isAntennasLinked()).distinct().count() == 1;

    // The value shown is read from the first radio in selectedRadios, not from the filtered
    // simulated list.
    linkAntennasInitialValue = singleUniqueLinkAntennasValue
        ? Optional.of(selectedRadios.get(0).getOwner().isAntennasLinked()) : Optional.empty();
    linkAntennasSuggestedValue = linkAntennasInitialValue;
  }

  private void resetMountingSettings () {
    boolean singleUniqueMountingValue = getSimulatedRadios(selectedRadios).stream()
        .map((SimulatedRadio<?, ?> radio) -> radio.getMounting())
        .distinct()
        .count() == 1;
    // Mixed mountings fall back to Mounting.UNKNOWN instead of an empty Optional. With no
    // simulated radios the count is 0, which also gives UNKNOWN.
    mountingInitialValue = singleUniqueMountingValue
        ? getSimulatedRadios(selectedRadios).get(0).getMounting() : Mounting.UNKNOWN;
    mountingSuggestedValue = mountingInitialValue;
  }

  private void resetAPNameSettings () {
    // Names are compared through each radio's owner. For example, radios whose access points are
    // named A, A and B give 2 distinct names, so the initial name becomes empty.
    boolean singleUniqueNameValue = selectedRadios.stream()
        .map(r -> r.getOwner().getAccessPointNote().getName())
        .distinct()
        .count() == 1;
    apNameInitialValue = singleUniqueNameValue
        ? Optional.of(selectedRadios.get(0).getOwner().getAccessPointNote().getName())
        : Optional.empty();
    apNameSuggestedValue = apNameInitialValue;
  }

  private void resetAPColorSettings () {
    // The uniqueness test uses the raw getColor values, while the stored value comes from
    // AccessPointBox.getColorOpt on the first radio's owner.
    boolean singleUniqueColorValue = selectedAPs().map(m -> m.getColor()).distinct().count() == 1;
    apColorInitialValue = singleUniqueColorValue
        ? Optional.of(AccessPointBox.getColorOpt(selectedRadios.get(0).getOwner()))
        : Optional.empty();
    apColorSuggestedValue = apColorInitialValue;
  }

  private void resetTags () {
    // Two separate calls give two distinct map objects, so editing the suggested map leaves the
    // initial one intact for isTagsChanged and doTagChanges.
    tagsInitialValue = findAPTagsMapping(selectedAPs().collect(Collectors.toList()));
    tagsSuggestedValue = findAPTagsMapping(selectedAPs().collect(Collectors.toList()));
  }

  /**
   * Merges the tags of all access points. The first value seen for a key is kept, and a later
   * different value turns it into Optional.empty(), which then stays empty. For example, floor=2
   * and floor=3 give floor mapped to empty; if a third access point lacks floor, the key is
   * removed entirely.
   */
  private Map<TagKey, Optional<String>> findAPTagsMapping (List<AccessPoint> accessPoints) {
    Map<TagKey, Optional<String>> result = new HashMap<>();
    for (AccessPoint ap : accessPoints) {
      for (EntityTag etag : ap.getTags()) {
        TagKey etagKey = etag.getKey();
        String etagValue = etag.getValue();
        // result.get returns null for a key not yet seen, so wrapping it with ofNullable separates
        // an unseen key from one seen with mixed values.
        Optional<Optional<String>> tagValueOnMap = Optional.ofNullable(result.get(etagKey));
        if (!tagValueOnMap.isPresent()) {
          result.put(etagKey, Optional.of(etagValue));
        } else if (tagValueOnMap.get().isPresent()) {
          String resultValue = tagValueOnMap.get().get();
          if (!resultValue.equals(etagValue)) {
            result.put(etagKey, Optional.empty());
          }
        }
      }
    }

    // Keys are collected first and removed afterwards, so the key set is not modified while it is
    // being iterated.
    List<TagKey> toRemove = new ArrayList<>();
    accessPoints.forEach(ap -> {
      for (TagKey key : result.keySet()) {
        // The check compares the key's name string against getTagKeys, not TagKey objects.
        if (!ap.getTagKeys().contains(key.getKey())) {
          toRemove.add(key);
        }
      }
    });

    toRemove.forEach(trk -> result.remove(trk));

    return result;
  }

  public boolean allAPsHaveSameTagKeys () {
    // Compares the tag key collections with equals, so exactly one distinct collection means they
    // all match; an empty selection gives 0 and therefore false.
    return selectedAPs().map((AccessPoint a) -> a.getTagKeys()).distinct().count() == 1;
  }

  private void resetRadioModels () {
    // Rebuilds from scratch: one model per distinct WLAN access point index in ascending order,
    // then a single model holding all Bluetooth radios.
    radioModels.clear();

    // WLAN
    SortedSet<Integer> apIndexes = findSelectedWlanRadioAccessPointIndexes();

    if (!apIndexes.isEmpty()) {
      for (Integer apIndex : apIndexes) {
        List<SimulatedRadio<?, ?>> wlanSimRadios = filterSelectedWlanRadiosByAccessPointIndex(
            apIndex);
        MultipleSimulatedRadiosEditModel radioModel = new MultipleSimulatedRadiosEditModel(
            antennaTypes, lengthUnitSelection, txPowerUnitSelection, regulatoryDomainSelection,
            wlanSimRadios, apIndex, this);
        radioModels.add(radioModel);
      }
    }

    // BLE
    List<SimulatedRadio<?, ?>> bleSimRadios = getSimulatedRadios(selectedRadios).stream()
        .filter(r -> r.isBluetooth())
        .collect(Collectors.toList());

    if (bleSimRadios.size() > 0) {
      // Bluetooth radios are grouped under access point index 0.
      MultipleSimulatedRadiosEditModel radioModel = new MultipleSimulatedRadiosEditModel(
          antennaTypes, lengthUnitSelection, txPowerUnitSelection, regulatoryDomainSelection,
          bleSimRadios, 0, this);
      radioModels.add(radioModel);
    }

  }

  public Optional<String> getInitialAPName () {
    return apNameInitialValue;
  }

  public boolean isAPNameChanged () {
    // An empty suggested name, from a cleared field or a mixed selection, never counts as a
    // change, so the access points keep their names.
    return !apNameInitialValue.equals(apNameSuggestedValue) && apNameSuggestedValue.isPresent();
  }

  public void setAPName (String apName) {
    // Empty input -> mixed/empty value
    if (apName.isEmpty()) {
      this.apNameSuggestedValue = Optional.empty();
    } else {
      this.apNameSuggestedValue = Optional.of(apName);
    }
  }

  public boolean isAPColorChanged () {
    // Any difference counts, including choosing no color, because setSuggestedAPColor always makes
    // the outer Optional present.
    return !apColorInitialValue.equals(apColorSuggestedValue);
  }

  public Optional<Optional<Color>> getSuggestedAPColor () {
    return apColorSuggestedValue;
  }

  public Mounting getInitialMounting () {
    return mountingInitialValue;
  }

  /**
   * Also pushes the new mounting into every radio model, using a tilt of 0.
   */
  public void updateMounting (Mounting mounting) {
    this.mountingSuggestedValue = mounting;
    for (MultipleSimulatedRadiosEditModel radioModel : this.radioModels) {
      radioModel.updateTiltChangedState(this.mountingSuggestedValue, 0);
    }
  }

  public void updateHeight (double height) {
    // Height and tilt reach the radio models only while the suggested link value is true;
    // otherwise the call has no effect.
    if (linkAntennasSuggestedValue.isPresent() && linkAntennasSuggestedValue.get() == true) {
      for (MultipleSimulatedRadiosEditModel radioModel : this.radioModels) {
        radioModel.updateHeightFromAPModel(height);
      }
    }
  }

  public void updateTilt (double tilt) {
    if (linkAntennasSuggestedValue.isPresent() && linkAntennasSuggestedValue.get() == true) {
      for (MultipleSimulatedRadiosEditModel radioModel : this.radioModels) {
        radioModel.updateTiltChangedState(this.mountingSuggestedValue, tilt);
      }
    }
  }

  public Optional<Boolean> getLinkAntennasInitialValue () {
    return linkAntennasInitialValue;
  }

  public Optional<Boolean> getLinkAntennasSuggestedValue () {
    return linkAntennasSuggestedValue;
  }

  /**
   * Storing a value makes it present, so isLinkAntennasChanged becomes true whenever the initial
   * value was mixed.
   */
  public void setLinkAntennas (boolean linkAntennas) {
    linkAntennasSuggestedValue = Optional.of(linkAntennas);
  }

  public boolean isLinkAntennasChanged () {
    return !linkAntennasInitialValue.equals(linkAntennasSuggestedValue);
  }

  public boolean isLinkAntennasLinked () {
    return linkAntennasSuggestedValue.isPresent() && linkAntennasSuggestedValue.get() == true;
  }

  public boolean isTagsChanged () {
    // Map equality compares keys and Optional values. getTagsSuggestedValue hands out this same
    // map, so edits that callers make through that reference count here.
    return !tagsSuggestedValue.equals(tagsInitialValue);
  }

  public Map<TagKey, Optional<String>> getTagsInitialValue () {
    return tagsInitialValue;
  }

  public Map<TagKey, Optional<String>> getTagsSuggestedValue () {
    return tagsSuggestedValue;
  }

  /**
   * A linear search by key name, since callers hold the name while the map is keyed by TagKey
   * objects.
   */
  public Optional<TagKey> findTagKeyFromTagsSuggestedValue (String tagKeyName) {
    for (TagKey key : tagsSuggestedValue.keySet()) {
      if (key.getKey().equals(tagKeyName)) {
        return Optional.of(key);
      }
    }
    return Optional.empty();
  }

  /**
   * Wraps every edit in one AtomicOperationCommand so the command history records them together.
   * Inside the runnable, a CommandException is rethrown unchecked.
   */
  public void doRadioStateChanges () {
    Runnable updateRunnable = () -> {
      try {
        commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> {

          if (isAPNameChanged()) {
            // Each access point gets a name from getUniqueAccessPointName, using the suggested
            // name plus "-" as the prefix and checking against every access point in the
            // repository. The sort order decides the order in which names are handed out.
            selectedAPs().sorted(AP_COMPARATOR_BY_MAP_THEN_NAME).forEach((AccessPoint ap) -> {
              ap.getAccessPointNote().setName(AccessPointRepository.getUniqueAccessPointName(apNameSuggestedValue.get() + "-",
                  this.accessPointService.getAccessPointRepository().findAll()));
            });

          }

          if (isAPColorChanged()) {
            // Writes the same color, as an RGB hex string, to every selected access point, or
            // clears it when the inner Optional is empty.
            selectedAPs().forEach(ap -> {
              Optional<String> colorValue = Optional.empty();
              if (apColorSuggestedValue.get().isPresent()) {
                colorValue = Optional.of(ColorUtils.toRGBHexString(apColorSuggestedValue.get().get()));
              }
              ap.setColor(colorValue);
            });
          }

          // Only relevant if simulated
          if (selectionOnlyContainsSimulatedAccessPoints()) {
            if (isLinkAntennasChanged()) {
              // Only setLinkAntennas changes the suggested value, and it always stores one, so
              // get() has a value here. The flag is set once per radio, so an access point with
              // several selected radios receives the same value repeatedly.
              selectedRadios.forEach((Radio r) -> {
                r.getOwner().setAntennasLinked(linkAntennasSuggestedValue.get());
              });
            }
          }

          if (isTagsChanged()) {
            doTagChanges();
          }

          // The radio models apply their own changes inside the same atomic command.
          if (selectionOnlyContainsSimulatedAccessPoints()) {
            for (MultipleSimulatedRadiosEditModel radioModel : this.radioModels) {
              radioModel.doRadioStateChanges();
            }
          }
        }));
      } catch (CommandException e) {
        throw new RuntimeException(e);
      }
    };

    // Unit tests run the update on the calling thread; otherwise it is handed to the AWT thread.
    if (createdForUnitTests) {
      updateRunnable.run();
    } else {
      SwingUtilitiesSellenia.runInAwtThread(updateRunnable);
    }
  }

  /**
   * Writes every suggested tag to every selected access point, writing an empty suggested value as
   * "". A key that was initially present but mixed is left untouched, so the differing values
   * survive. Keys dropped from the suggested map are then removed from all selected access points.
   */
  private void doTagChanges () {
    tagsSuggestedValue.forEach((TagKey tKey, Optional<String> value) -> {
      selectedAPs().forEach((AccessPoint m) -> {
        // Records the key name in the "AP-Tags" recent list with a limit of 5. This runs once per
        // access point for each key.
        settings.pushMostRecent("AP-Tags", tKey.getKey(), 5);
        // Resolves the key by name through the repository and adds it if needed, so a key typed by
        // the user becomes a stored TagKey.
        TagKey tagKey = this.accessPointService.getTagKeyRepository().getTagKeyOrAddIfNeeded(tKey.getKey(),
            Optional.<String> empty());
        boolean propertyExists = tagsInitialValue.get(tKey) != null;

        if (!propertyExists || tagsInitialValue.get(tKey).isPresent()) {
          m.setTag(tagKey, value.orElse(""));
        }
      });
    });

    tagsInitialValue.forEach((TagKey tKey, Optional<String> value) -> {
      if (tagsSuggestedValue.get(tKey) == null) {
        selectedAPs().forEach((AccessPoint m) -> {
          m.removeTag(tKey.getKey());
        });
      }
    });
  }

  /**
   * If the radio's access point has linked antennas, the setter runs on every simulated radio of
   * that access point; otherwise it runs on the given radio alone.
   */
  public static void doLinkedAntennasRadioStateChange (SimulatedRadio<?, ?> radio,
      Consumer<SimulatedRadio<?, ?>> radioStateSetter) {
    if (radio.getOwner().isAntennasLinked()) {
      radio.getOwner().getSimulatedRadios().forEach(r -> radioStateSetter.accept(r));
    } else {
      radioStateSetter.accept(radio);
    }
  }

  /**
   * Every radio model is asked, but radio model changes and the link flag count only when no
   * measured access point is selected.
   */
  public boolean isPendingChanges () {
    boolean radioModelsChanges = false;
    boolean commonEditChanges = isAPNameChanged() || isAPColorChanged() || isTagsChanged();
    for (MultipleSimulatedRadiosEditModel radioModel : this.radioModels) {
      if (radioModel.isPendingChanges()) {
        radioModelsChanges = true;
      }
    }

    // Only relevant if simulated
    if (selectionOnlyContainsSimulatedAccessPoints()) {
      return isLinkAntennasChanged() || commonEditChanges || radioModelsChanges;
    } else {
      return commonEditChanges;
    }
  }

  public Stream<AccessPoint> selectedAPs () {
    // Returns the owners in order of first appearance, each one once.
    return selectedRadios.stream().map((Radio r) -> r.getOwner()).distinct();
  }

  public boolean selectionContainsAllRadiosOfSelectedAPs () {
    // For example, two access points with three radios each and five selected radios give 5 != 6,
    // so the result is false.
    long apRadios = selectedAPs().flatMap(m -> m.getRadios().stream()).count();
    return selectedRadios.size() == apRadios;
  }

  /**
   * Returns false as soon as one radio model has radios on different bands, and true when there
   * are no radio models.
   */
  public boolean allRadioGroupsShareDistinctFrequencyBands(){
    for (MultipleSimulatedRadiosEditModel radioModel : this.radioModels) {
      if(!radioModel.allRadiosOnSameFrequencyBand()){
        return false;
      }
    }
    return true;
  }

  public boolean hasMultipleSelectionsPresent () {
    for (MultipleSimulatedRadiosEditModel radioModel : this.radioModels) {
      if (radioModel.hasMultipleSelectionsPresent()) {
        return true;
      }
    }
    return false;
  }

  public List<MultipleSimulatedRadiosEditModel> getRadioModels () {
    return radioModels;
  }

  // TreeSet keeps the indexes in ascending order
  private SortedSet<Integer> findSelectedWlanRadioAccessPointIndexes () {
    return getSimulatedRadios(selectedRadios).stream()
        .filter(r -> r.isWlanRadio())
        .map(r -> r.getAccessPointIndex())
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toCollection(() -> new TreeSet<>()));
  }

  /**
   * Keeps simulated WLAN radios with the given access point index and casts them to
   * SimulatedWifiRadio; radios without an index are left out.
   */
  private List<SimulatedRadio<?, ?>> filterSelectedWlanRadiosByAccessPointIndex (int accessPointIndex) {
    List<SimulatedRadio<?, ?>> radiosWithEmptyAPIndex = getSimulatedRadios(selectedRadios).stream()
        .filter(r -> r.getAccessPointIndex().isPresent())
        .filter(r -> r.getAccessPointIndex().get() == (accessPointIndex) && r.isWlanRadio())
        .map(SimulatedWifiRadio.class::cast)
        .collect(Collectors.toList());
    return radiosWithEmptyAPIndex;
  }

  public void setCreatedForUnitTests (boolean createdForUnitTests) {
    this.createdForUnitTests = createdForUnitTests;
  }

  public void setSuggestedAPColor (Optional<Color> apColor) {
    this.apColorSuggestedValue = Optional.of(apColor);
  }

  /**
   * The answer comes from the access point service, not from the radios held in this model.
   */
  protected boolean selectionOnlyContainsSimulatedAccessPoints () {
    return !this.accessPointService.hasMeasuredSelected();
  }

}
