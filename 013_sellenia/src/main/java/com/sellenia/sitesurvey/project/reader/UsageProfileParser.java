/*
 * Builds UsageProfile objects from XML elements, resolving each profile's application references
 * through an ApplicationProfileLookup supplied at construction. parse(Elements) maps each element,
 * in order, through parse(Element). That method reads the applications child, an optional editable
 * flag defaulting to true, a localized name, an id and a legacy id. A reference whose application
 * profile cannot be found is dropped with a warning instead of failing the parse.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.survey.model.name.LocalizableName;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import nu.xom.Element;
import nu.xom.Elements;

import org.apache.log4j.Logger;

public class UsageProfileParser {

    private final DeviceClassParser.ApplicationProfileLookup applicationsProfileLookup;
    private final boolean allowMissingIds;

    public UsageProfileParser(DeviceClassParser.ApplicationProfileLookup applicationsProfileLookup, boolean allowMissingIds) {
        this.applicationsProfileLookup = applicationsProfileLookup;
        this.allowMissingIds = allowMissingIds;
    }

    public List<UsageProfile> parse(Elements elements) {
        List<UsageProfile> usageProfiles = new ArrayList<>();

        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            UsageProfile profile = parse(element);
            usageProfiles.add(profile);
        }
        return usageProfiles;
    }

    public UsageProfile parse(Element element) {
        // The applications child is required. If it is absent, getFirstChildElement returns null
        // and the chained getChildElements call throws NullPointerException.
        List<ApplicationProfile> applications = parseApplications(element.getFirstChildElement("applications").getChildElements());
        boolean editable = true;
        // Editable defaults to true and is overridden only when the attribute is present.
        if(AttributeParsers.hasAttribute(element, "editable")) {
            editable = AttributeParsers.booleanFrom(element, "editable");
        }
        LocalizableName localizableName = ProjectXmlParserUtil.createLocalizedName(element);
        UsageProfile usageProfile = new UsageProfile(AttributeParsers.idFrom(element, true), localizableName, applications, editable);
        usageProfile.setLegacyId(AttributeParsers.legacyIdFrom(element));
        return usageProfile;
    }

    private List<ApplicationProfile> parseApplications(Elements applications) {
        List<ApplicationProfile> result = new ArrayList<>();

        for (int index = 0; index < applications.size(); index++) {
            Element element = applications.get(index);

            // A missing applicationProfileId attribute fails the whole parse. By contrast, an id
            // that is present but unresolved is only skipped below.
            String sId = element.getAttributeValue("applicationProfileId");
            if (sId == null) {
                throw new RuntimeException("missing application profile id while trying to parse usage profiles in usage profile parser");
            }

            // The lookup receives the element and the attribute name, not the sId string read
            // above, and resolves the reference itself.
            Optional<ApplicationProfile> applicationProfile = applicationsProfileLookup.get(element, "applicationProfileId");
            if (applicationProfile.isPresent()) {
                result.add(applicationProfile.get());
            } else {
                // Log a warning and discard references to applications that are not found.
                Logger.getLogger(UsageProfileParser.class).warn("Found application profile that refers to nonexistent application, it will be discarded.");
            }

        }
        return result;
    }
}
