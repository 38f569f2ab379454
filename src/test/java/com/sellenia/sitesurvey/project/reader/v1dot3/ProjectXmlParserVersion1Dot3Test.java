/*
 * Parses a minimal 1.3 project document into a fresh domain. It checks that a measurement group's
 * entry, which holds only an id, is replaced by the full measurement declared earlier under that
 * id.
 */
package com.sellenia.sitesurvey.project.reader.v1dot3;

import static org.junit.Assert.assertEquals;

import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;
import com.sellenia.wifi.MACAddress;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import nu.xom.Builder;
import nu.xom.Document;

import org.junit.Test;

public class ProjectXmlParserVersion1Dot3Test {

    @Test
    public void aMeasurementGroupGetsTheMeasurementItRefersToById() throws Exception {
        DefaultSiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        // Maps, survey groups and access points are empty, so the only content is one measurement
        // with id 7 and one group that refers to it.
        Document document = new Builder().build(new StringReader("<project><maps/><surveyGroups/><accessPoints/>"
                + "<accessPointMeasurements><accessPointMeasurement id=\"7\" mac=\"00:11:22:33:44:55\" ssid=\"net\"/>"
                + "</accessPointMeasurements><accessPointMeasurementGroups><accessPointMeasurementGroup>"
                + "<measurement id=\"7\"/></accessPointMeasurementGroup></accessPointMeasurementGroups>"
                + "<myAccessPoints/></project>"));

        // The lambda returns null for every argument.
        new ProjectXmlParserVersion1Dot3(domain, id -> null, null, new DefaultTaskService())
                .parse(document, new InMemoryBinaryStore());

        Iterator<IAccessPointMeasurementGroup> groups = domain.getAccessPointRepository().findAllMeasurementGroups();
        // Only one group was declared, so the first one from the iterator is that group.
        List<AccessPointMeasurement> measurements = groups.next().getMeasurements();
        assertEquals(1, measurements.size());
        // The MAC comes from the measurement element, which shows the group received the
        // measurement object, not just its id.
        assertEquals(MACAddress.parse("00:11:22:33:44:55"), measurements.get(0).getMac());
    }
}
