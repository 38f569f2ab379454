/*
 * Walkthrough action bound to WalkthroughDef.MEASURE, so the base class takes its label and its
 * dialog content from that definition.
 */
package com.sellenia.sitesurvey.ui.walkthrough.action;

import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughDef;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableActionHelper;

public class MeasureNetworkWalkthroughAction extends WalkthroughAction {

    public MeasureNetworkWalkthroughAction(
            WindowContext parent,
            DisableableActionHelper disableableActionHelper) {
        super(parent, disableableActionHelper, WalkthroughDef.MEASURE);
    }

}
