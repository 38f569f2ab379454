/*
 * Builds a Walkthrough for a WalkthroughDef by loading its pages from translation keys under the
 * def's prefix, then attaching branches and continue/back targets from fixed switch tables.
 * generateWalkthrough hands page loading to WalkthroughTranslationsUtil together with the branches
 * from generateBranches, then fills continueToWalkthroughDef and backToWalkthroughDef. The
 * continue chain runs DESIGN to MEASURE to ANALYZE to TROUBLESHOOT; TROUBLESHOOT and any other def
 * get null.
 */
package com.sellenia.sitesurvey.ui.walkthrough;

import com.sellenia.sitesurvey.ui.walkthrough.domain.Walkthrough;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughBranch;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughDef;

import java.util.Collections;
import java.util.List;

public class WalkthroughFactory {

    public Walkthrough generateWalkthrough(WalkthroughDef prefix) {
        Walkthrough walkthrough = WalkthroughTranslationsUtil.generateWalkthrough(prefix.getPrefix(), generateBranches(prefix));
        walkthrough.continueToWalkthroughDef = continueToPrefix(prefix);
        walkthrough.backToWalkthroughDef = backToPrefix(prefix);
        return walkthrough;
    }

    /**
     * Each branch carries its button text key, the index of the host page its button appears on,
     * and pages loaded from another def's prefix. For example, page 1 of TROUBLESHOOT gets one
     * button that opens pages 1 to 4 of ANALYZE and a second whose only page is page 0 of the Live
     * prefix. Defs with no case here, such as DESIGN, get an empty list.
     */
    private List<WalkthroughBranch> generateBranches(WalkthroughDef prefix) {
        List<WalkthroughBranch> result;
        switch (prefix) {
            case TROUBLESHOOT:
                result = List.of(
                        new WalkthroughBranch("Walkthrough.Button.AnalyzeNetwork", 1, WalkthroughTranslationsUtil.generateWalkthroughPages(WalkthroughDef.ANALYZE.getPrefix(), 1, 4)),
                        new WalkthroughBranch("Walkthrough.Button.Live", 1, WalkthroughTranslationsUtil.generateWalkthroughPages("Walkthrough.TroubleshootNetwork.Live", 0, 0))
                );
                break;
            case ANALYZE:
                result = List.of(
                        new WalkthroughBranch("Walkthrough.Button.CreateBuilding", 0, WalkthroughTranslationsUtil.generateWalkthroughPages(WalkthroughDef.DESIGN.getPrefix(), 1, 3)),
                        new WalkthroughBranch("Walkthrough.Button.MeasureNetwork", 0, WalkthroughTranslationsUtil.generateWalkthroughPages(WalkthroughDef.MEASURE.getPrefix(), 1, 2))
                );
                break;
            case MEASURE:
                result = List.of(
                        new WalkthroughBranch("Walkthrough.Button.CreateBuilding", 1, WalkthroughTranslationsUtil.generateWalkthroughPages(WalkthroughDef.DESIGN.getPrefix(), 1, 3))
                );
                break;
            default:
                result = Collections.emptyList();
        }
        return result;
    }

    private WalkthroughDef continueToPrefix(WalkthroughDef prefix) {
        WalkthroughDef result;
        switch (prefix) {
            case ANALYZE:
                result = WalkthroughDef.TROUBLESHOOT;
                break;
            case MEASURE:
                result = WalkthroughDef.ANALYZE;
                break;
            case DESIGN:
                result = WalkthroughDef.MEASURE;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * The switch has only a default case, so every def yields null and no walkthrough built here
     * has a back target.
     */
    private WalkthroughDef backToPrefix(WalkthroughDef prefix) {
        WalkthroughDef result;
        switch (prefix) {
            default:
                result = null;
        }
        return result;
    }


}
