/*
 * Checks that executing a deletion command from an alignment axis handle takes its axis out of the
 * repository and keeps the other one.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.DefaultAlignmentAxisRepository;

import org.junit.Test;

public class AlignmentAxisHandleTest {

    @Test
    public void deletingTheHandleRemovesItsAxisFromTheProject() throws Exception {
        DefaultAlignmentAxisRepository repository = new DefaultAlignmentAxisRepository();
        AlignmentAxis kept = new AlignmentAxis("A");
        AlignmentAxis deleted = new AlignmentAxis("B");
        repository.add(kept);
        repository.add(deleted);

        // The handle gets only the axis to delete, with its other two arguments null, and the
        // command from delete() runs at once on the test thread.
        new AlignmentAxisHandle(null, deleted, null).delete().execute();

        assertEquals(1, repository.listAll().size());
        assertTrue(repository.listAll().contains(kept));
    }
}
