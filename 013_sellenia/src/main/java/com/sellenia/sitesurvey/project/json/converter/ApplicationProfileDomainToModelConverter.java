/*
 * Converts a domain application profile into its JSON model counterpart and registers the result
 * with the ModelReference. Four static maps, built once in the class initializer, pair domain
 * access categories and protocols with model enums. The two reverse maps are derived by inverting
 * the forward maps and are also read by ApplicationProfileModelToDomainConverter. Only plain
 * DefaultApplicationProfile instances are accepted. An unmapped access category or protocol throws
 * InvalidProjectFormatException before anything is registered.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationProfileDomainToModelConverter implements DomainToModelConverter<ApplicationProfile> {

    /**
     * Forward map covering the four 802.11e access categories; any other value looks up to null
     * and is rejected by domainToModel.
     */
    public static final Map<IEEE80211eAccessCategory, com.sellenia.ess.model.ApplicationProfile.AccessCategoryEnum> accessCategodyDomainToModelMap;
    /**
     * Never filled directly: the static block builds it by inverting the forward map, so it holds
     * exactly the reverse of those four pairs.
     */
    public static final Map<com.sellenia.ess.model.ApplicationProfile.AccessCategoryEnum, IEEE80211eAccessCategory> accessCategodyModelToDomainMap;
    public static final Map<ApplicationProtocol, com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum> applicationProtocolDomainToModelMap;
    public static final Map<com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum, ApplicationProtocol> applicationProtocolModelToDomainMap;

    static {
        accessCategodyDomainToModelMap = new HashMap<>();
        accessCategodyDomainToModelMap.put(IEEE80211eAccessCategory.IEEE_802_11_E_BK, com.sellenia.ess.model.ApplicationProfile.AccessCategoryEnum.BK);
        accessCategodyDomainToModelMap.put(IEEE80211eAccessCategory.IEEE_802_11_E_BE, com.sellenia.ess.model.ApplicationProfile.AccessCategoryEnum.BE);
        accessCategodyDomainToModelMap.put(IEEE80211eAccessCategory.IEEE_802_11_E_VI, com.sellenia.ess.model.ApplicationProfile.AccessCategoryEnum.VI);
        accessCategodyDomainToModelMap.put(IEEE80211eAccessCategory.IEEE_802_11_E_VO, com.sellenia.ess.model.ApplicationProfile.AccessCategoryEnum.VO);
        accessCategodyModelToDomainMap = new HashMap<>();
        // The inversion must run after all forward entries are added; because every model value
        // appears once, the reverse map is one-to-one.
        accessCategodyDomainToModelMap.forEach((d,m) -> {
            accessCategodyModelToDomainMap.put(m, d);
        });
        applicationProtocolDomainToModelMap = new HashMap<>();
        applicationProtocolDomainToModelMap.put(ApplicationProtocol.TCP, com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum.TCP);
        applicationProtocolDomainToModelMap.put(ApplicationProtocol.UDP, com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum.UDP);
        applicationProtocolDomainToModelMap.put(ApplicationProtocol.HTTP, com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum.HTTP);
        applicationProtocolDomainToModelMap.put(ApplicationProtocol.RTP, com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum.RTP);
        applicationProtocolDomainToModelMap.put(ApplicationProtocol.UNKNOWN, com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum.UNKNOWN);
        applicationProtocolModelToDomainMap = new HashMap<>();
        // Same inversion for protocols, so adding a pair to the forward map above also makes it
        // readable in the reverse direction.
        applicationProtocolDomainToModelMap.forEach((d,m) -> {
            applicationProtocolModelToDomainMap.put(m, d);
        });
    }

    @Override
    public void domainToModel(ID id, EntityStatus status, ApplicationProfile domain, ModelReference modelReference) throws InvalidProjectFormatException {
        // Composite profiles must be flattened before they reach this converter; this check is
        // what makes the cast below valid.
        if (!(domain instanceof DefaultApplicationProfile)) {
            throw new InvalidProjectFormatException("Composite application profiles not supported. This should have been converted to a normal profile.");
        }
        DefaultApplicationProfile defDomain = (DefaultApplicationProfile) domain;

        com.sellenia.ess.model.ApplicationProfile model = new com.sellenia.ess.model.ApplicationProfile();
        // Base fields are copied first, then the fields specific to application profiles are set
        // on the same model object.
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        // The key is written only when the name has one, so a non-localized name leaves the model
        // key unset.
        if (domain.getLocalizableName().getKey() != null) {
            model.setKey(domain.getLocalizableName().getKey());
        }
        model.setName(domain.getLocalizableName().getDisplayName());
        com.sellenia.ess.model.ApplicationProfile.AccessCategoryEnum accessCategory = accessCategodyDomainToModelMap.get(domain.getAccessCategory());
        if (accessCategory == null) {
            throw new InvalidProjectFormatException("Application profile " + domain.getId().toParseableString()
                    + " has unknown access category: " + domain.getAccessCategory().toString());
        } else {
            model.setAccessCategory(accessCategory);
        }
        // Protocols are converted in the iteration order of getProtocols(). The first one missing
        // from the map aborts the conversion, so a partially converted profile is never
        // registered.
        List<com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum> modelProts = new ArrayList<>();
        for (ApplicationProtocol domainProt : domain.getProtocols()) {
            com.sellenia.ess.model.ApplicationProfile.ApplicationProtocolsEnum modelProt = applicationProtocolDomainToModelMap.get(domainProt);
            if (modelProt == null) {
                throw new InvalidProjectFormatException("Application profile " + domain.getId().toParseableString()
                        + " has unknown application protocol: " + domainProt.toString());
            }
            modelProts.add(modelProt);
        }
        model.setApplicationProtocols(modelProts);
        model.setPacketSize(defDomain.getPacketSizeBytes());
        // The domain keeps the bit rate in megabits per second while the model stores bits per
        // second; DataRate performs the unit change here and in the reverse converter.
        model.setBitRate(DataRate.megaBitsPerSecond(defDomain.getBitRateMbps()).toBitsPerSecond());
        model.setFullDuplex(defDomain.isFullDuplex());
        // Registration comes last, after every check that can throw.
        modelReference.putModelObject(model, com.sellenia.ess.model.ApplicationProfile.class);
    }
}
