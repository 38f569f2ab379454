/*
 * Swing action, labeled from the localized UserPreferenceAction.Name text, that opens the user
 * preference dialog. Each invocation builds a new view, parented to the given component, and a
 * controller over the length unit, RTLS feature, regulatory domain and map scrolling selections,
 * then starts it.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.license.RTLSFeatureSelection;
import com.sellenia.sitesurvey.ui.prefs.DefaultUserPreferenceView;
import com.sellenia.sitesurvey.ui.prefs.UserPreferenceController;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UserPreferenceAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final Component parentFrame;
    private final LengthUnitSelection lengthUnitSelection;
    private final RTLSFeatureSelection rtlFeatureSelection;
    private final RegulatoryDomainSelection domainSelection;
    private final SurveyMapScrollingSelection scrollingSelection;

    public UserPreferenceAction(Component parenFrame, LengthUnitSelection lengthUnitSelection,
            RegulatoryDomainSelection domainSelection, RTLSFeatureSelection rtlFeatureSelection,
            SurveyMapScrollingSelection scrollingSelection) {
        super(Messages.getString("UserPreferenceAction.Name"));
        this.parentFrame = parenFrame;
        this.lengthUnitSelection = lengthUnitSelection;
        this.domainSelection = domainSelection;
        this.rtlFeatureSelection = rtlFeatureSelection;
        this.scrollingSelection = scrollingSelection;
    }

    /**
     * A new view and controller are made per invocation and not kept; the controller takes
     * rtlFeatureSelection before domainSelection, the reverse of this constructor's parameter
     * order.
     */
    public void actionPerformed(ActionEvent e) {
        DefaultUserPreferenceView view = new DefaultUserPreferenceView(this.parentFrame);
        UserPreferenceController controller = new UserPreferenceController(lengthUnitSelection,
                rtlFeatureSelection, domainSelection, view, scrollingSelection);
        controller.start();
    }
}
