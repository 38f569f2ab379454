/*
 * Keeps the current Wi-Fi regulatory domain in a JavaFX read-only property, restoring it from and
 * saving it to user settings. The constructor picks the starting domain from the stored code and
 * then pushes it to SInspectorUtils. A listener on the property forwards each later change to the
 * registered PushUpdateListeners, and SInspectorUtils is one of them. select only changes the
 * property after the settings accept the new value.
 */
package com.sellenia.survey.application.regulatoryDomain;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorUtils;
import com.sellenia.wifi.regulatorydomain.NullRegulatoryDomain;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class RegulatoryDomainSelection {
    private final UserSettings userSettings;
    private final List<PushUpdateListener<RegulatoryDomain>> listeners = new ArrayList<>();
    private final ReadOnlyObjectWrapper<RegulatoryDomain> regulatoryDomain;
    private final List<RegulatoryDomain> knownDomains;

    /**
     * Uses RegulatoryDomain.DOMAINS as the list of known domains.
     */
    public RegulatoryDomainSelection(UserSettings userSettings) {
        this(userSettings, RegulatoryDomain.DOMAINS);
    }

    public RegulatoryDomainSelection(UserSettings userSettings, List<RegulatoryDomain> knownDomains) {
        this.userSettings = userSettings;
        this.knownDomains = knownDomains;
        this.regulatoryDomain = new ReadOnlyObjectWrapper<>();

        // An empty stored code gives the default domain. Otherwise the code is looked up in
        // knownDomains, with NullRegulatoryDomain.INSTANCE passed as the fallback.
        String regulatoryDomainCode = userSettings.getRegulatoryDomainCode();
        if (regulatoryDomainCode.isEmpty())
            this.regulatoryDomain.set(RegulatoryDomain.defaultDomain());
        else
            this.regulatoryDomain.set(RegulatoryDomain.findByCode(regulatoryDomainCode, knownDomains,
                    NullRegulatoryDomain.INSTANCE));

        // Forward every change of the selected domain to the registered listeners
        this.regulatoryDomain.addListener((o, oldValue, newValue) -> listeners.forEach(l -> l.updated(newValue)));
        // The initial set happens before any listener is attached, so it fires nothing; this
        // explicit call gives SInspectorUtils the starting domain.
        SInspectorUtils.updateRegulatoryDomainDependentInfo(this.regulatoryDomain.get());
        // Changes made after construction reach SInspectorUtils through the forwarding listener.
        addListener(SInspectorUtils::updateRegulatoryDomainDependentInfo);
    }

    public RegulatoryDomain getSelection() {
        return this.regulatoryDomain.get();
    }

    public void select(RegulatoryDomain selection) {
        // Re-selecting the current domain still writes it when the settings report no domain as
        // set. The property changes only if setRegulatoryDomain returns true.
        if (!this.regulatoryDomain.get().equals(selection) || !userSettings.isRegulatoryDomainSet())
            if (this.userSettings.setRegulatoryDomain(selection))
                this.regulatoryDomain.set(selection);
    }

    public void addListener(PushUpdateListener<RegulatoryDomain> listener) {
        this.listeners.add(listener);
    }

    public void removeListener(PushUpdateListener<RegulatoryDomain> listener) {
        this.listeners.remove(listener);
    }

    /**
     * Reflects the settings, not the property, which always holds a domain chosen in the
     * constructor.
     */
    public boolean isEmpty() {
        return !this.userSettings.isRegulatoryDomainSet();
    }

    public UserSettings getUserSettings() {
        return this.userSettings;
    }

    public ReadOnlyObjectProperty<RegulatoryDomain> regulatoryDomainProperty() {
        return regulatoryDomain.getReadOnlyProperty();
    }
}
