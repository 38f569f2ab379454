/*
 * Holds the name, access category and protocol set that every kind of application profile shares,
 * and judges similarity on those three. Concrete subclasses must supply copying, bit rates, duplex
 * and visitor dispatch, since none are implemented here. The fields keep the objects passed to the
 * constructor, and the getters return those same objects. A caller that changes the returned
 * protocol set therefore changes this profile.
 */
package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Objects;
import java.util.Set;

public abstract class AbstractApplicationProfile extends ContextAwareBaseEntity<ApplicationProfile> implements ApplicationProfile {

    private final LocalizableName localizableName;
    private final IEEE80211eAccessCategory accessCategory;
    private final Set<ApplicationProtocol> protocols;

    /** Each kind of profile copies itself. */
    @Override
    public abstract AbstractApplicationProfile copy();

    /**
     * Only subclasses construct profiles. The id is handed to the context-aware base entity.
     */
    protected AbstractApplicationProfile(ID id, LocalizableName localizableName, IEEE80211eAccessCategory accessCategory,
                                         Set<ApplicationProtocol> protocols) {
        super(id);
        this.localizableName = localizableName;
        this.accessCategory = accessCategory;
        this.protocols = protocols;
    }

    @Override
    public LocalizableName getLocalizableName() {
        return localizableName;
    }

    @Override
    public String getDisplayName() {
        // The display text is whatever the localizable name resolves to.
        return localizableName.getDisplayName();
    }

    @Override
    public IEEE80211eAccessCategory getAccessCategory() {
        return accessCategory;
    }

    @Override
    public Set<ApplicationProtocol> getProtocols() {
        return protocols;
    }

    /** Same name, access category and protocols; subclasses add their traffic values. */
    @Override
    public boolean isSimilar(ApplicationProfile other) {
        // Objects.equals lets two null fields count as equal. The other profile itself must not be
        // null, since its getters are called directly.
        return Objects.equals(getLocalizableName(), other.getLocalizableName())
                && Objects.equals(getAccessCategory(), other.getAccessCategory())
                && Objects.equals(getProtocols(), other.getProtocols());
    }
}
