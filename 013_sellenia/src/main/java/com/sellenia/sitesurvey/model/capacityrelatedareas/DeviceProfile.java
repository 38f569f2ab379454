/*
 * Holds a device profile made of a name, a profile technology, a supported bandwidth, a MIMO
 * definition and two offsets, each kept in an UndoableValueProperty that shares one delegating
 * context. Constructors chain down to the ID-taking one, which fills the properties, while
 * getDescription and toString build display text from the current values. isSimilar compares
 * content field by field, and copy is refused.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;

public class DeviceProfile extends ContextAwareBaseEntity<DeviceProfile> implements Similarable<DeviceProfile> {

    private static final String SPACE = " ";
    private static final String EMPTY_STRING = "";
    /**
     * The lambda below reads this field each time it runs rather than capturing its value, so it
     * always uses the current event context.
     */
    private EventContext eventContext = NullEventContext.INSTANCE;
    // Instantiates EventContext that partUpdates parent and calls propertyChanged of this object
    private EventContext delegatingEntityContext = () -> {
        eventContext.partUpdated();
        getContext().propertyChanged(this);
    };
    /**
     * delegatingEntityContext must stay declared above these properties: field initializers run in
     * textual order, so if it were declared below them it would still be null when each
     * UndoableValueProperty is built.
     */
    private final UndoableValueProperty<LocalizableName> name = new UndoableValueProperty<>(delegatingEntityContext,
            LocalizableName.nonLocalizedName(EMPTY_STRING));
    private final UndoableValueProperty<DeviceProfileTechnology> technology = new UndoableValueProperty<>(
            delegatingEntityContext, DeviceProfileTechnology.AC);
    private final UndoableValueProperty<ChannelBandwidth> supportedBandwidth = new UndoableValueProperty<>(
            delegatingEntityContext, ChannelBandwidth.BW_80);
    private final UndoableValueProperty<MimoDefinition> mimo = new UndoableValueProperty<>(delegatingEntityContext,
            MimoDefinition.ABG);
    /**
     * Both offsets start at 0 and accept any double; isSimilar compares them exactly.
     */
    private final UndoableValueProperty<Double> offset24 = new UndoableValueProperty<>(delegatingEntityContext, 0D);
    private final UndoableValueProperty<Double> offset5 = new UndoableValueProperty<>(delegatingEntityContext, 0D);
    // no property changes after construction
    private final boolean editable;

    /**
     * Uses the same defaults as the field initializers, namely an empty non-localized name, AC,
     * BW_80, ABG and zero offsets, with the given ID.
     */
    public DeviceProfile(ID id, boolean editable) {
        this(id, LocalizableName.nonLocalizedName(EMPTY_STRING), DeviceProfileTechnology.AC, ChannelBandwidth.BW_80,
                MimoDefinition.ABG, editable, 0, 0);
    }

    public DeviceProfile(String name, DeviceProfileTechnology technology, ChannelBandwidth supportedBandwidth,
            MimoDefinition mimo, boolean editable, double offset24, double offset5) {
        this(LocalizableName.nonLocalizedName(name), technology, supportedBandwidth, mimo, editable, offset24, offset5);
    }

    public DeviceProfile(LocalizableName localizableName, DeviceProfileTechnology technology,
            ChannelBandwidth supportedBandwidth,
            MimoDefinition mimo, boolean editable, double offset24, double offset5) {

        // A new ID is created on each call, so isSimilar rather than the ID tells whether two such
        // profiles hold the same values.
        this(new ID(), localizableName, technology, supportedBandwidth, mimo, editable, offset24, offset5);
    }

    public DeviceProfile(ID id, LocalizableName localizableName, DeviceProfileTechnology technology,
            ChannelBandwidth supportedBandwidth, MimoDefinition mimo, boolean editable, double offset24, double offset5) {
        // Every constructor except the copying one ends here.
        super(id);
        this.name.setValue(localizableName);
        this.setTechnology(technology);
        setSupportedBandwidth(supportedBandwidth);
        setMimo(mimo);
        setOffset24(offset24);
        setOffset5(offset5);
        // editable is final and has no setter, so the value given here stays for the life of the
        // profile.
        this.editable = editable;
    }

    /**
     * Copies every value, editable included, from the source profile, but passes no ID from it to
     * the superclass.
     */
    public DeviceProfile(DeviceProfile deviceProfile) {
        // A null source fails here with a clear message instead of on the first getter call.
        if (deviceProfile == null) {
            throw new IllegalArgumentException("DeviceProfile is null");
        }
        this.name.setValue(deviceProfile.getLocalizableName());
        setTechnology(deviceProfile.getTechnology());
        setSupportedBandwidth(deviceProfile.getSupportedBandwidth());
        setMimo(deviceProfile.getMimo());
        setOffset24(deviceProfile.getOffset24());
        setOffset5(deviceProfile.getOffset5());
        this.editable = deviceProfile.isEditable();
    }

    public String getDisplayName() {
        return name.getValue().getDisplayName();
    }

    public String getLocalizationKey() {
        return name.getValue().getKey();
    }

    public LocalizableName getLocalizableName() {
        return name.getValue();
    }

    public DeviceProfileTechnology getTechnology() {
        return technology.getValue();
    }

    public ChannelBandwidth getSupportedBandwidth() {
        return supportedBandwidth.getValue();
    }

    public MimoDefinition getMimo() {
        return mimo.getValue();
    }

    public double getOffset24() {
        return offset24.getValue();
    }

    public double getOffset5() {
        return offset5.getValue();
    }

    public void setName(String name) {
        // The current localization key is read before the value is replaced, so only the display
        // text changes and the key carries over.
        this.name.setValue(new LocalizableName(getLocalizationKey(), name));
    }

    public void setLocalizableName(LocalizableName localizableName) {
        this.name.setValue(localizableName);
    }

    public void setTechnology(DeviceProfileTechnology technology) {
        this.technology.setValue(technology);
    }

    public void setSupportedBandwidth(ChannelBandwidth supportedBandwidth) {
        this.supportedBandwidth.setValue(supportedBandwidth);
    }

    public void setMimo(MimoDefinition mimo) {
        this.mimo.setValue(mimo);
    }

    public void setOffset24(double value) {
        this.offset24.setValue(value);
    }

    public void setOffset5(double value) {
        this.offset5.setValue(value);
    }

    @Override
    public String toString() {
        // The second line is empty when getDescription finds nothing to show.
        return this.getDisplayName() + "\n" + this.getDescription();
    }

    /**
     * Joins the technology's WLAN band, the MIMO description and the bandwidth name with single
     * spaces. A null part becomes empty, and the empty string is returned instead of two spaces
     * only when all three are empty. With the technology null but the other two set, the text
     * starts with a space.
     */
    public String getDescription() {
        String technology = EMPTY_STRING;
        if (getTechnology() != null) {
            technology = getTechnology().getWlanBand().toString();
        }

        String mimo = EMPTY_STRING;
        if (getMimo() != null) {
            mimo = getMimo().describe();
        }

        String bandwidth = EMPTY_STRING;
        if (getSupportedBandwidth() != null) {
            bandwidth = getSupportedBandwidth().getBandwidthName();
        }

        if (technology.isEmpty() && mimo.isEmpty() && bandwidth.isEmpty()) {
            return EMPTY_STRING;
        }

        return technology + SPACE + mimo + SPACE + bandwidth;
    }

    public boolean isEditable() {
        return this.editable;
    }

    @Override
    public boolean isSimilar(DeviceProfile other) {
        // The ID is not part of the check, and the offsets must be equal as doubles, so 0.1 + 0.2
        // against 0.3 counts as different.
        if (other != null &&
                other.getMimo().equals(getMimo()) &&
                other.getLocalizableName().equals(getLocalizableName()) &&
                other.isEditable() == isEditable() &&
                other.getOffset24() == getOffset24() &&
                other.getOffset5() == getOffset5() &&
                other.getSupportedBandwidth().equals(getSupportedBandwidth()) &&
                other.getTechnology().equals(getTechnology())) {
            return true;
        }
        return false;
    }

    /**
     * Copy not supported
     *
     * @return DeviceProfile
     */
    @Override
    public DeviceProfile copy() {
        throw new UnsupportedOperationException("copy not supported");
    }
}
