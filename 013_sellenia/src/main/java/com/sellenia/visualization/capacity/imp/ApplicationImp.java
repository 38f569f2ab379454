/*
 * Wraps one application profile as an application and writes it as a single XML element.
 * configToXML takes the name, access category and total bit rate from the profile, so a full
 * duplex profile reports twice its one-way rate.
 */
package com.sellenia.visualization.capacity.imp;

import com.sellenia.visualization.capacity.Application;
import com.sellenia.visualization.capacity.ApplicationProfile;

import java.io.PrintStream;

public class ApplicationImp implements Application {

    private final ApplicationProfile applicationProfile;

    public ApplicationImp(ApplicationProfile applicationProfile) {
        this.applicationProfile = applicationProfile;
    }

    @Override
    public ApplicationProfile getApplicationProfile() {
        return applicationProfile;
    }

    @Override
    public void configToXML(PrintStream out) {
        out.println("<Application name='" + escape(applicationProfile.getName()) + "' accessCategory='"
                + applicationProfile.getAccessCategory() + "' bitRateMbps='" + applicationProfile.getTotalBitrateMbps() + "'/>");
    }

    /**
     * Replaces the five XML special characters, ampersand first so the entities added after it are
     * not escaped again; a null name stays null.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return "ApplicationImp [" + applicationProfile + "]";
    }
}
