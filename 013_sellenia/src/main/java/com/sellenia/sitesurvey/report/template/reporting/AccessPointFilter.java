/*
 * Decides whether an access point passes a set of report filters read from a map of string
 * attributes. The constructor turns each recognised key into a filter object and leaves null for
 * absent keys. matches then applies every present filter in turn as a logical AND and returns
 * false at the first failure, so later filters are not evaluated. Filters over collections
 * (radios, SSIDs, channels, bands, tags, note texts) pass when any one element matches. If no
 * filter actually constrained the access point, the result falls back to the matchByDefault flag
 * given at construction.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class AccessPointFilter implements Specification<AccessPoint> {

  /**
   * Attribute keys read from the constructor's map; the constructor looks up only these keys, so
   * any other key in the map has no effect.
   */
  public static final String FILTER_RADIOS = "radios";
  public static final String FILTER_NAME = "name";
  public static final String FILTER_OWNER = "owner";
  public static final String FILTER_TYPE = "type";
  public static final String FILTER_SSID = "ssid";
  public static final String FILTER_CHANNEL = "channel";
  public static final String FILTER_BAND = "band";
  public static final String FILTER_ON_MAP = "on-map";
  public static final String FILTER_RADIO_TECHNOLOGY = "radio-technology";

  /**
   * Words handed to BooleanFilter for parsing the owner and type attribute values.
   */
  public static final String FILTER_OWNER_MY = "my";
  public static final String FILTER_OWNER_OTHER = "other";
  public static final String FILTER_TYPE_SIMULATED = "simulated";
  public static final String FILTER_TYPE_MEASURED = "measured";

  /**
   * Only these two values, compared ignoring case, produce a radio-technology constraint.
   */
  public static final String FILTER_RADIO_TECHNOLOGY_BLUETOOTH = "bluetooth";
  public static final String FILTER_RADIO_TECHNOLOGY_WIFI = "wifi";

  public static final String FILTER_DESCRIPTION = "description";
  public static final String FILTER_HAS_DESCRIPTION = "has-description";
  public static final String FILTER_HAS_IMAGE = "has-image";
  public static final String FILTER_HAS_NOTE = "has-note";

  public static final String FILTER_VENDOR = "ap-vendor";
  public static final String FILTER_MODEL = "ap-model";
  public static final String FILTER_TAG_KEY = "tag-key";
  public static final String FILTER_TAG_VALUE = "tag-value";

  /**
   * Used only by the owner check, to reach the domain's access point repository.
   */
  private final DataContext dataContext;
  private final RadioSetFilter radiosFilter;
  private final IntegerSetFilter channelFilter;
  private final FrequencyBandFilter bandFilter;
  private final StringFilter descriptionFilter;
  private final StringFilter nameFilter;
  private final StringFilter ssidFilter;
  private final StringFilter vendorFilter;
  private final StringFilter modelFilter;
  private final StringFilter tagKeyFilter;
  private final StringFilter tagValueFilter;
  private final BooleanFilter mineFilter;
  private final BooleanFilter simulatedFilter;
  private final BooleanFilter onMapFilter;
  private final BooleanFilter hasDescriptionFilter;
  private final BooleanFilter hasImageFilter;
  private final BooleanFilter hasNoteFilter;
  /**
   * Result of matches when no filter constrained the access point, for example when the attribute
   * map is null or empty.
   */
  private final boolean matchByDefault;
  /**
   * Holds the radio-technology value exactly as given, in its original case; null both when the
   * key is absent and when the value is neither bluetooth nor wifi.
   */
  private final Optional<String> radioTechnologyFilter;

  public AccessPointFilter(DataContext dataContext, Map<String, String> attributes, boolean matchByDefault) {
    this.dataContext = dataContext;
    this.matchByDefault = matchByDefault;

    // A null attribute map is treated like an empty one, so every filter stays null and matches
    // returns matchByDefault.
    String radios = attributes == null ? null : attributes.get(FILTER_RADIOS);
    if (radios != null) {
      radiosFilter = new RadioSetFilter(radios);
    }
    else {
      radiosFilter = null;
    }

    String name = attributes == null ? null : attributes.get(FILTER_NAME);
    if (name != null) {
      nameFilter = new StringFilter(name);
    }
    else {
      nameFilter = null;
    }

    String owner = attributes == null ? null : attributes.get(FILTER_OWNER);
    if (owner != null) {
      mineFilter = new BooleanFilter(owner, FILTER_OWNER_MY, FILTER_OWNER_OTHER);
    }
    else {
      mineFilter = null;
    }

    String simulated = attributes == null ? null : attributes.get(FILTER_TYPE);
    if (simulated != null) {
      simulatedFilter = new BooleanFilter(simulated, FILTER_TYPE_SIMULATED, FILTER_TYPE_MEASURED);
    }
    else {
      simulatedFilter = null;
    }

    String ssid = attributes == null ? null : attributes.get(FILTER_SSID);
    if (ssid != null) {
      ssidFilter = new StringFilter(ssid);
    }
    else {
      ssidFilter = null;
    }

    String vendor = attributes == null ? null : attributes.get(FILTER_VENDOR);
    if (vendor != null) {
      vendorFilter = new StringFilter(vendor);
    }
    else {
      vendorFilter = null;
    }

    String model = attributes == null ? null : attributes.get(FILTER_MODEL);
    if (model != null) {
      modelFilter = new StringFilter(model);
    }
    else {
      modelFilter = null;
    }

    String tagKey = attributes == null ? null : attributes.get(FILTER_TAG_KEY);
    if (tagKey != null) {
      tagKeyFilter = new StringFilter(tagKey);
    }
    else {
      tagKeyFilter = null;
    }

    String tagValue = attributes == null ? null : attributes.get(FILTER_TAG_VALUE);
    if (tagValue != null) {
      tagValueFilter = new StringFilter(tagValue);
    }
    else {
      tagValueFilter = null;
    }

    String channel = attributes == null ? null : attributes.get(FILTER_CHANNEL);
    if (channel != null) {
      channelFilter = new IntegerSetFilter(channel);
    }
    else {
      channelFilter = null;
    }

    String band = attributes == null ? null : attributes.get(FILTER_BAND);
    if (band != null) {
      bandFilter = new FrequencyBandFilter(band);
    }
    else {
      bandFilter = null;
    }

    String onMap = attributes == null ? null : attributes.get(FILTER_ON_MAP);
    if (onMap != null) {
      // on-map, has-description, has-image and has-note use BooleanFilter's one-argument form,
      // unlike owner and type, which pass their own words.
      onMapFilter = new BooleanFilter(onMap);
    }
    else {
      onMapFilter = null;
    }

    String hasDescription = attributes == null ? null : attributes.get(FILTER_HAS_DESCRIPTION);
    if (hasDescription != null) {
      hasDescriptionFilter = new BooleanFilter(hasDescription);
    }
    else {
      hasDescriptionFilter = null;
    }

    String description = attributes == null ? null : attributes.get(FILTER_DESCRIPTION);
    if (description != null) {
      descriptionFilter = new StringFilter(description);
    }
    else {
      descriptionFilter = null;
    }

    String hasImage = attributes == null ? null : attributes.get(FILTER_HAS_IMAGE);
    if (hasImage != null) {
      hasImageFilter = new BooleanFilter(hasImage);
    }
    else {
      hasImageFilter = null;
    }

    String hasNote = attributes == null ? null : attributes.get(FILTER_HAS_NOTE);
    if (hasNote != null) {
      hasNoteFilter = new BooleanFilter(hasNote);
    }
    else {
      hasNoteFilter = null;
    }

    String radioTechnology = attributes == null ? null : attributes.get(FILTER_RADIO_TECHNOLOGY);
    if (radioTechnology != null) {
      // Any other value, such as lte, is dropped without an error, so it neither restricts the
      // result nor counts as a constraint.
      if (FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(radioTechnology) || FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(radioTechnology)) {
        radioTechnologyFilter = Optional.of(radioTechnology);
      } else {
        radioTechnologyFilter = null;
      }
    }
    else {
      radioTechnologyFilter = null;
    }
  }

  @Override
  public boolean matches(AccessPoint toBeMatched) {
    // Set by each filter that actually tested the access point; a BooleanFilter that reports
    // matchesAny is skipped and does not set it.
    boolean constraintsFound = false;

    if (radiosFilter != null) {
      boolean matches = false;
      // Passes when at least one radio matches; an access point with no radios fails any radio-set
      // filter.
      for (Radio radio : toBeMatched.getRadios()) {
        if (radiosFilter.matches(radio)) {
          matches = true;
          break;
        }
      }
      if (!matches) {
        return false;
      }
      constraintsFound = true;
    }

    if (nameFilter != null) {
      if (!nameFilter.matches(toBeMatched.getAccessPointNote().getName())) {
        return false;
      }
      constraintsFound = true;
    }

    if (mineFilter != null && !mineFilter.matchesAny()) {
      // The access point counts as mine when it equals one of the repository's access points for
      // which isMyAccessPoint holds; the repository stream is scanned on every call.
      if (!mineFilter.matches(dataContext.getDomain().getAccessPointRepository().accessPoints().filter(AccessPoint::isMyAccessPoint).anyMatch(ap -> ap.equals(toBeMatched)))) {
        return false;
      }
      constraintsFound = true;
    }

    if (simulatedFilter != null && !simulatedFilter.matchesAny()) {
      // The type filter is given true when the access point has at least one simulated radio, so
      // an access point with both simulated and measured radios counts as simulated.
      if (!simulatedFilter.matches(!toBeMatched.getSimulatedRadios().isEmpty())) {
        return false;
      }
      constraintsFound = true;
    }

    if (ssidFilter != null) {
      boolean matches = false;
      List<AccessPointMeasurement> accessPointMeasurements = toBeMatched.accessPointMeasurements().collect(Collectors.toList());
      for (AccessPointMeasurement accessPointMeasurement : accessPointMeasurements) {
        // Measurements whose network is not known are skipped, so their SSID can never satisfy the
        // filter.
        if (accessPointMeasurement.getNetwork().isKnown() && ssidFilter.matches(accessPointMeasurement.getNetwork().getSsid())) {
          matches = true;
          break;
        }
      }
      if (!matches) {
        return false;
      }
      constraintsFound = true;
    }

    if (channelFilter != null) {
      boolean matches = false;
      // Only Wi-Fi radios and their primary channel number are tested; an access point without
      // Wi-Fi radios fails any channel filter.
      for (WifiRadio radio : toBeMatched.getWifiRadios()) {
        if (channelFilter.matches(radio.getChannel().getPrimaryNumber())) {
          matches = true;
          break;
        }
      }
      if (!matches) {
        return false;
      }
      constraintsFound = true;
    }

    if (bandFilter != null) {
      boolean matches = false;
      for (Radio radio : toBeMatched.getRadios()) {
        if (bandFilter.matches(radio.getFrequencyBand())) {
          matches = true;
          break;
        }
      }
      if (!matches) {
        return false;
      }
      constraintsFound = true;
    }

    if (onMapFilter != null && !onMapFilter.matchesAny()) {
      Position position = toBeMatched.getPosition();
      // On the map means a position whose map is present and not the null map; a missing position
      // or a missing map counts as off the map.
      com.sellenia.survey.model.map.Map m = position == null ? null : position.getMap();
      if (!onMapFilter.matches(m != null && !m.isNull())) {
        return false;
      }
      constraintsFound = true;
    }

    // True when the access point note exists and holds at least one note; computed once because
    // both has-description and has-note use it.
    boolean hasNotes = toBeMatched.getAccessPointNote() != null && toBeMatched.getAccessPointNote().getNotes() != null && !toBeMatched.getAccessPointNote().getNotes().isEmpty();

    if (hasDescriptionFilter != null && !hasDescriptionFilter.matchesAny()) {
      // has-description is decided by the same note-list check as hasNotes.
      if (!hasDescriptionFilter.matches(hasNotes)) {
        return false;
      }
      constraintsFound = true;
    }

    if (vendorFilter != null) {
      Optional<AccessPointVendorModel> apv = toBeMatched.getApVendorModel();
      // With a vendor filter active, an access point without a vendor model fails outright; the
      // model filter below does the same.
      if (!apv.isPresent()) {
        return false;
      }
      String vendor = apv.get().getVendor().getVendor();
      if (!vendorFilter.matches(vendor)) {
        return false;
      }
      constraintsFound = true;
    }

    if (modelFilter != null) {
      Optional<AccessPointVendorModel> apv = toBeMatched.getApVendorModel();
      if (!apv.isPresent()) {
        return false;
      }
      // The model filter is tested against the vendor model's describe text rather than a separate
      // model field.
      String model = apv.get().describe();
      if (!modelFilter.matches(model)) {
        return false;
      }
      constraintsFound = true;
    }

    if (tagKeyFilter != null) {
      boolean matches = false;
      for (EntityTag tag : toBeMatched.getTags()) {
        if (tagKeyFilter.matches(tag.getKeyString())) {
          matches = true;
          break;
        }
      }
      if (!matches) {
        return false;
      }
      constraintsFound =
        true;
    }

    if (tagValueFilter != null) {
      boolean matches = false;
      for (EntityTag tag : toBeMatched.getTags()) {
        // Without a key filter, the value of any tag may match.
        if (tagKeyFilter == null) {
          if (tagValueFilter.matches(tag.getValue())) {
            matches = true;
            break;
          }
          continue;
        }

        // with a key filter, the value must match on a tag whose key matches too
        if (tagKeyFilter.matches(tag.getKeyString())) {
          if (tagValueFilter.matches(tag.getValue())) {
            matches = true;
            break;
          }
          continue;
        }
      }
      if (!matches) {
        return false;
      }
      constraintsFound = true;
    }

    if (descriptionFilter != null) {
      boolean matches = false;
      // Passes when the text of any note matches; an access point with no notes fails.
      for (Note note : toBeMatched.getAccessPointNote().getNotes()) {
        if (descriptionFilter.matches(note.getText())) {
          matches = true;
          break;
        }
      }
      if (!matches) {
        return false;
      }
      constraintsFound = true;
    }

    if (hasImageFilter != null && !hasImageFilter.matchesAny()) {
      if (!hasImageFilter.matches(toBeMatched.getAccessPointNote().notesContainImages())) {
        return false;
      }
      constraintsFound = true;
    }

    if (hasNoteFilter != null && !hasNoteFilter.matchesAny()) {
      // Counts as having notes when either containsNotes or hasNotes holds.
      if (!hasNoteFilter.matches(toBeMatched.getAccessPointNote().containsNotes() || hasNotes)) {
        return false;
      }
      constraintsFound = true;
    }

    if ((radioTechnologyFilter != null) && (radioTechnologyFilter.isPresent())) {
      // bluetooth keeps only Bluetooth-only access points, and wifi keeps every access point that
      // is not Bluetooth-only.
      if ((FILTER_RADIO_TECHNOLOGY_BLUETOOTH.equalsIgnoreCase(radioTechnologyFilter.get()) && !toBeMatched.isOnlyBluetooth()) ||
          (FILTER_RADIO_TECHNOLOGY_WIFI.equalsIgnoreCase(radioTechnologyFilter.get()) && toBeMatched.isOnlyBluetooth())
      ) {
        return false;
      }
      constraintsFound = true;
    }

    // Example: with only a name attribute and a matching name, this returns true even when
    // matchByDefault is false; with an empty map, it returns matchByDefault.
    if (constraintsFound) {
      return true;
    }
    return matchByDefault;
  }
}
