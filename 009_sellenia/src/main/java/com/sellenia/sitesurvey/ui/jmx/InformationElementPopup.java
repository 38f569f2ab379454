/*
 * Exposes one boolean switch over JMX that says whether information-element popups may be shown,
 * starting as false. The static method registers a new instance on the platform MBean server under
 * the interface's name, and JMX clients then read and write the flag through the getter and
 * setter.
 */
package com.sellenia.sitesurvey.ui.jmx;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class InformationElementPopup implements InformationElementPopupMBean {

    private boolean allowed = false;

    public InformationElementPopup() {
        super();
    }

    @Override
    public void setPopupAllowed(boolean allow) {
        this.allowed = allow;
    }

    @Override
    public boolean getPopupAllowed() {
        return allowed;
    }

    public static void addJmxInformationElementPopupSwitch() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName mxbeanName = new ObjectName(InformationElementPopupMBean.NAME);
            // If the name is already registered, the exception is caught and the earlier instance
            // keeps holding the flag.
            mbs.registerMBean(new InformationElementPopup(), mxbeanName);

        } catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException
                | MalformedObjectNameException | NullPointerException e) {

        }
    }
}
