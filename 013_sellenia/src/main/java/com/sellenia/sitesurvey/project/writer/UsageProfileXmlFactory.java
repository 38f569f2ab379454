/*
 * Writes usage profiles as a usageProfiles wrapper holding one usageProfile element per profile,
 * in list order. Each element carries the profile's id, escaped display name, an optional
 * localization key and an editable flag. An applications child references the profile's
 * application profiles by id only.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;

import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;

public class UsageProfileXmlFactory {

    public static Element createUsageProfiles(List<UsageProfile> listUsageProfiles) {
        Element result = new Element("usageProfiles");
        for (UsageProfile each : listUsageProfiles) {
            result.appendChild(createUsageProfile(each));
        }
        return result;
    }

    public static Element createUsageProfile(UsageProfile each) {
        Element result = new Element("usageProfile");
        result.addAttribute(Attributes.idAttribute(each.getId()));
        result.addAttribute(Attributes.nameAttribute(each.getDisplayName()));
        // The key is written only when the localizable name has one, and it is written without
        // escaping.
        if (each.getLocalizableName().getKey() != null) {
            result.addAttribute(new Attribute("key", each.getLocalizableName().getKey()));
        }
        result.appendChild(createApplications(each.listApplicationProfiles()));
        result.addAttribute(Attributes.booleanAttribute("editable", each.isEditable()));
        return result;
    }

    public static Element createApplications(List<ApplicationProfile> applicationProfiles) {
        Element result = new Element("applications");
        for (ApplicationProfile each : applicationProfiles) {
            Element element = new Element("application");
            // The ID overload with a name does not reject NullID.
            element.addAttribute(Attributes.idAttribute("applicationProfileId", each.getId()));
            result.appendChild(element);
        }
        return result;
    }

}
