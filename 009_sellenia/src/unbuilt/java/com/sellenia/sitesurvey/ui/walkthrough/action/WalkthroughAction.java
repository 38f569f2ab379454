/*
 * Base for walkthrough actions. The constructor labels the action with the localized title of the
 * given definition and passes the helper's combined survey-recorder, crop-tool, lock and
 * landing-screen condition to DisableableAction. It then builds a single dialog from the generated
 * walkthrough. Each trigger rewinds that same dialog and shows it.
 */
package com.sellenia.sitesurvey.ui.walkthrough.action;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.walkthrough.WalkthroughDialog;
import com.sellenia.sitesurvey.ui.walkthrough.WalkthroughFactory;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughDef;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public abstract class WalkthroughAction extends DisableableAction {

    private WalkthroughDialog walkthroughDialog;

    public WalkthroughAction(
            WindowContext parent,
            DisableableActionHelper disableableActionHelper,
            WalkthroughDef walkthroughDef) {
        super(Messages.getString(walkthroughDef.getTitle()),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive());
        // Built once per action, so the walkthrough is generated at construction rather than each
        // time the action fires.
        walkthroughDialog = new WalkthroughDialog(
                parent,
                new WalkthroughFactory().generateWalkthrough(walkthroughDef));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> {
            // The dialog object is reused, so it is reset to page 0 to start each showing at the
            // beginning rather than at the last viewed page.
            walkthroughDialog.setPageNo(0);
            walkthroughDialog.show();
        };
    }

}
