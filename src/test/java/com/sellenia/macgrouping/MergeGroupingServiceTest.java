package com.sellenia.macgrouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellenia.accesspoint.GroupingServicesCache;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPoint;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPointMeasurement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MergeGroupingServiceTest {

    private static GroupableAccessPointMeasurement apm(String id, long mac, int channel, String apId, String radioId) {
        return new GroupableAccessPointMeasurement(id, mac, "net", Collections.emptyList(), channel, null,
                Collections.emptyList(), apId, radioId);
    }

    @Test
    public void newMeasurementJoinsTheRadioOfItsNeighbourAddressOnTheSameChannelOnly() {
        GroupableAccessPointMeasurement known = apm("m1", 0x001122334450L, 6, "ap1", "r1");
        GroupableAccessPointMeasurement sameRadio = apm("m2", 0x00112233445FL, 6, null, null);
        GroupableAccessPointMeasurement otherChannel = apm("m3", 0x001122334451L, 11, null, null);
        GroupableAccessPointMeasurement otherAddress = apm("m4", 0x001122334460L, 6, null, null);

        List<GroupableAccessPoint> groups = GroupingServicesCache.getGroupingServicesFactory().getMergeGroupingService()
                .groupApmsToExistingApms(Arrays.asList(known), Arrays.asList(sameRadio, otherChannel, otherAddress));

        assertEquals(3, groups.size());
        assertEquals("ap1", groups.get(0).getUuid());
        assertEquals(Arrays.asList(known, sameRadio), groups.get(0).getRadios().get(0).getAccessPointMeasurements());
        assertEquals("r1", sameRadio.getNewRadioId());
        assertNull(groups.get(1).getUuid());
        assertNull(otherChannel.getNewRadioId());
    }

    @Test
    public void twoExistingRadiosOfOneRadioAddressAreMerged() {
        GroupableAccessPointMeasurement a = apm("m1", 0x001122334450L, 36, "ap1", "r1");
        GroupableAccessPointMeasurement b = apm("m2", 0x001122334452L, 36, "ap2", "r2");

        List<GroupableAccessPoint> groups = GroupingServicesCache.getGroupingServicesFactory().getMergeGroupingService()
                .groupApmsToExistingApms(Arrays.asList(a, b), Collections.emptyList());

        assertEquals(1, groups.size());
        assertEquals("r1", b.getNewRadioId());
        assertEquals("ap2", b.getOriginalApId());
    }
}
