/*
 * Turns a list of application profiles into one applicationProfiles element with one child per
 * profile, in list order. Each profile picks its own element form by accepting a visitor.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;

import java.util.List;

import nu.xom.Element;

public class ApplicationProfileXmlFactory {
    
    public static Element createApplicationProfiles(List<ApplicationProfile> profiles) {
        Element result = new Element("applicationProfiles");
        for (ApplicationProfile each : profiles) {
            result.appendChild(createElement(each));
        }
        return result;
    }

    private static Element createElement(ApplicationProfile profile) {
        // Each profile gets a fresh visitor, so one profile's result cannot carry over to the
        // next.
        ApplicationProfileXmlFactoryVisitor visitor = new ApplicationProfileXmlFactoryVisitor();
        profile.accept(visitor);
        return visitor.getResult();
    }

}
