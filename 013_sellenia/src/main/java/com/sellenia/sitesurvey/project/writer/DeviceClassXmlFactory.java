/*
 * Writes device classes as XML: a deviceClasses wrapper holding one deviceClass element per class,
 * in list order. Each deviceClass carries its id, name, adapter name, working duration and
 * editable flag, plus an applications child. That child references application profiles by id and
 * gives each application's active duration. Durations are stored as separate hours and minutes
 * parts rather than as one value.
 */
package com.sellenia.sitesurvey.project.writer;

import com.domainlanguage.time.Duration;
import com.sellenia.sitesurvey.model.capacity.Application;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.time.TimeUtil;

import java.util.List;

import nu.xom.Element;

public class DeviceClassXmlFactory {

    public static Element createDeviceClasses(List<DeviceClass> listDeviceClasses) {
        Element result = new Element("deviceClasses");
        for (DeviceClass each : listDeviceClasses) {
            result.appendChild(createDeviceClass(each));
        }
        return result;
    }

    public static Element createDeviceClass(DeviceClass each) {
        Element result = new Element("deviceClass");
        result.addAttribute(Attributes.idAttribute(each.getId()));
        // Name and adapter are written with stringAttribute, so unlike nameAttribute they are not
        // XML-escaped or stripped of control characters.
        result.addAttribute(Attributes.stringAttribute("name", each.getName()));
        result.addAttribute(Attributes.stringAttribute("adapter", each.getWlanAdapter().getName()));
        addDurationAttributes(result, each.getWorkingDuration());
        // The children are appended before the editable attribute is added. This has no effect on
        // the output, because XML attributes are independent of child order.
        result.appendChild(createApplications(each.listApplications()));
        result.addAttribute(Attributes.booleanAttribute("editable", each.isEditable()));
        return result;
    }

    public static Element createApplications(List<Application> applications) {
        Element result = new Element("applications");
        for (Application each : applications) {
            Element element = new Element("application");
            addDurationAttributes(element, each.getActiveDuration());
            element.addAttribute(Attributes.idAttribute("applicationProfileId", each.getApplicationProfile().getId()));
            result.appendChild(element);
        }
        return result;
    }

    /**
     * Each part is added only when TimeUtil returns a positive value. A part that comes out as 0
     * is therefore absent, and a reader must treat a missing hours or minutes attribute as 0.
     */
    public static void addDurationAttributes(Element result, Duration duration) {
        int fullHours = TimeUtil.fullHoursFrom(duration);
        if (fullHours > 0) {
            result.addAttribute(Attributes.integerAttribute("hours", fullHours));
        }
        int fullMinutes = TimeUtil.minutePartFrom(duration);
        if (fullMinutes > 0) {
            result.addAttribute(Attributes.integerAttribute("minutes", fullMinutes));
        }
    }

}
