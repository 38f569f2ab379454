/*
 * Tests NonUndoableRadioGroup built over an access point repository. Radios of an access point
 * removed from the repository leave the group, and replaceMembers drops the radios not in the new
 * set. Each radio that leaves fires the remove listener, which reads that radio from
 * getLastRemovedRadio.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The selected radios (AccessPointService's selection): it follows deleted access points, and the
 * remove listeners (handle selection) hear of each radio that leaves.
 */
public class NonUndoableRadioGroupTest {

    /**
     * A repository from a fresh domain for each test, with two simulated access points holding 2
     * and 1 radios.
     */
    private final AccessPointRepository repository = new DefaultSiteSurveyDomain().getAccessPointRepository();
    private final AccessPoint twoRadios = AccessPoint.simulatedAccessPoint(2);
    private final AccessPoint oneRadio = AccessPoint.simulatedAccessPoint(1);
    private final NonUndoableRadioGroup selection = new NonUndoableRadioGroup(repository);
    private final List<Radio> removed = new ArrayList<>();

    /**
     * Adds both access points and selects all three radios before the listener is registered, so
     * only later removals are recorded.
     */
    public NonUndoableRadioGroupTest() {
        repository.add(twoRadios);
        repository.add(oneRadio);
        List<Radio> all = new ArrayList<>(twoRadios.getRadios());
        all.addAll(oneRadio.getRadios());
        selection.addAll(all);
        // The listener takes no argument, so it fetches the radio that just left from the group.
        selection.addRemoveListener(() -> removed.add(selection.getLastRemovedRadio()));
    }

    @Test
    public void deletedAccessPointLeavesTheSelection() {
        // Removing from the repository alone is enough; the group follows it.
        repository.remove(twoRadios);

        assertEquals(1, selection.size());
        assertEquals(Collections.singleton(oneRadio), selection.getAccessPoints());
        // Both radios of the deleted access point are reported, each once.
        assertEquals(twoRadios.getRadios().size(), removed.size());
        assertTrue(twoRadios.getRadios().containsAll(removed));
    }

    @Test
    public void replacingMembersReportsOnlyRadiosThatLeft() {
        // The single radio of oneRadio stays and is not reported; the two radios of twoRadios
        // leave.
        selection.replaceMembers(oneRadio.getRadios());

        assertEquals(Collections.singleton(oneRadio), selection.getAccessPoints());
        assertEquals(2, removed.size());
        assertTrue(twoRadios.getRadios().containsAll(removed));
        // copyWithId with the same id gives another object with that id; the group finds it
        // because it matches by id.
        assertTrue(selection.containsRadioWithSameId(oneRadio.getRadios().get(0).copyWithId(oneRadio.getRadios().get(0).getId())));
    }
}
