/*
 * Holds the selected regulatory domain as a read-only JavaFX property and keeps it in step with
 * user settings. The constructor reads the saved domain code, using the default domain when none
 * is saved, and otherwise looks the code up among the known domains with NullRegulatoryDomain as
 * the fallback. select writes to settings before it updates the property. Each property change is
 * pushed to the registered listeners, one of which refreshes inspector info.
 */
package com.sellenia.survey.application.regulatoryDomain;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorUtils;
import com.sellenia.wifi.regulatorydomain.NullRegulatoryDomain;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class RegulatoryDomainSelection {

    private final UserSettings userSettings;
    private final List<RegulatoryDomain> knownDomains;
    private final List<PushUpdateListener<RegulatoryDomain>> listeners = new ArrayList<>();

    private final ReadOnlyObjectWrapper<RegulatoryDomain> regulatoryDomain = new ReadOnlyObjectWrapper<>();

    public RegulatoryDomainSelection(UserSettings userSettings) {
        this(userSettings, RegulatoryDomain.DOMAINS);
    }

    public RegulatoryDomainSelection(UserSettings userSettings, List<RegulatoryDomain> knownDomains) {
        this.userSettings = userSettings;
        this.knownDomains = knownDomains;

        Optional<String> regulatoryDomainCode = userSettings.getRegulatoryDomainCode();

        if (regulatoryDomainCode.isEmpty()) {
            regulatoryDomain.set(RegulatoryDomain.defaultDomain());
        } else {
            regulatoryDomain.set(RegulatoryDomain.findByCode(regulatoryDomainCode.get(), knownDomains, NullRegulatoryDomain.INSTANCE));
        }

        // Bridges property changes to the plain listener list; since it is attached after the
        // initial set, the startup value is not pushed, so the inspector is updated directly just
        // below.
        regulatoryDomain.addListener((observable, oldValue, newValue) -> listeners.forEach(c -> c.updated(newValue)));

        InspectorUtils.updateRegulatoryDomainDependentInfo(regulatoryDomain.get());
        addListener(InspectorUtils::updateRegulatoryDomainDependentInfo);
    }

    public RegulatoryDomain getSelection() {
        return regulatoryDomain.get();
    }

    /**
     * Returns false only when the selection already matches and a domain is stored in settings;
     * otherwise returns true, even if settings refused the value and the property kept its old
     * one.
     */
    public boolean select(RegulatoryDomain selection) {
        if (this.regulatoryDomain.get().equals(selection) && userSettings.isRegulatoryDomainSet()) {
            return false;
        }

        boolean updated = userSettings.setRegulatoryDomain(selection);
        if (updated) {
            this.regulatoryDomain.set(selection);
        }
        return true;
    }

    public void addListener(PushUpdateListener<RegulatoryDomain> listener) {
        listeners.add(listener);
    }

    public void removeListener(PushUpdateListener<RegulatoryDomain> listener) {
        listeners.remove(listener);
    }

    /**
     * Empty means no domain is stored in settings, even while the property holds the default
     * domain.
     */
    public boolean isEmpty() {
        return !userSettings.isRegulatoryDomainSet();
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public ReadOnlyObjectProperty<RegulatoryDomain> regulatoryDomainProperty() {
        return regulatoryDomain.getReadOnlyProperty();
    }
}
