/*
 * Declares the popup flag accessors seen over JMX and the object name they are registered under.
 */
package com.sellenia.sitesurvey.ui.jmx;

public interface InformationElementPopupMBean {

    public void setPopupAllowed(boolean allow);

    public boolean getPopupAllowed();

    public static final String NAME = "SiteSurvey:name=InformationElementPopup";

}
