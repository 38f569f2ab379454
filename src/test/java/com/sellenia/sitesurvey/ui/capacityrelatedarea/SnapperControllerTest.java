/*
 * Checks that a SnapperController stops reacting once disposed: it is built over a map selection
 * and snapper options, disposed, and then both inputs are changed. The test has no assertions, so
 * it fails only if one of those changes throws.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.AwtMapTransform;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.snap.SnapperOptionsModel;
import com.sellenia.survey.model.map.DefaultMap;

import org.junit.Test;

public class SnapperControllerTest {

    @Test
    public void changesAfterDisposeAreIgnored() {
        ActiveMapSelection maps = new ActiveMapSelection(new DefaultMap("Floor 1"));
        SnapperOptionsModel options = new SnapperOptionsModel();
        SnapperController snapper = new SnapperController(new DefaultSiteSurveyDomain(), options,
                new MapPresentationModel(maps, new AwtMapTransform()));
        // Dispose comes before both changes, so each change reaches a controller that is already
        // disposed.
        snapper.dispose();

        maps.select(new DefaultMap("Floor 2"));
        options.snapToMapBounds.setValue(true);
    }
}
