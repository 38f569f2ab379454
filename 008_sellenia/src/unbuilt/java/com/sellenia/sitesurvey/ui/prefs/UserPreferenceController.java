/*
 * Mediates between a preferences view and four selections: length unit, RTLS feature, regulatory
 * domain and map scrolling. The constructor registers listeners on the view, and start copies the
 * current selections into the view and shows it. OK writes all four back and disposes the view;
 * cancel disposes it without writing, so edits are discarded. While the view is open, the
 * controller keeps the meters and feet buttons exclusive and shows the restart warning whenever
 * the RTLS checkbox differs from the initial RTLS selection.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.license.RTLSFeatureSelection;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.physics.LengthUnit;

public class UserPreferenceController {

    // INSTANCE VARIABLES

    private final LengthUnitSelection lengthUnitSelection;
    private final UserPreferenceView view;
    private final RTLSFeatureSelection featureSelection;
    private final RegulatoryDomainSelection domainSelection;
    private final SurveyMapScrollingSelection scrollingSelection;

    // CONSTRUCTORS
    
    public UserPreferenceController(LengthUnitSelection lengthUnitSelection, RTLSFeatureSelection featureSelection, RegulatoryDomainSelection domainSelection, UserPreferenceView userPreferenceView, SurveyMapScrollingSelection scrollingSelection) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.featureSelection = featureSelection;
        this.domainSelection = domainSelection;
        this.view = userPreferenceView;
        this.scrollingSelection = scrollingSelection;

        view.addFeetButtonListener(createFeetButtonListener());
        view.addMetersButtonListener(createMetersButtonListener());
        view.addCancelListener(createCancelListener());
        view.addOkListener(createOkListener());
        view.addRTLSFeatureListener(createRTLSFeatureListener());
        
    }

    // PRIVATE INSTANCE METHODS

    private UpdateListener createRTLSFeatureListener() {
        return new UpdateListener() {
            public void stateUpdated() {
                // Compares against the selection the session started with, not the last saved one.
                // Example: initial false; checking gives true != false, so the warning shows;
                // unchecking again hides it.
                boolean newState = view.isRTLSSelected();
                boolean initialSelection = featureSelection.getInitialRTLSFeatureSelection();
                boolean shouldDisplay = initialSelection != newState;
                view.setRestartLabelVisible(shouldDisplay);
            }
        };
    }

    private UpdateListener createFeetButtonListener() {
        return new UpdateListener() {

            // Each unit button turns itself on and the other off. setSelected fires no action
            // events, so this does not re-enter these listeners.
            public void stateUpdated() {
                setFeetSelectedInView();
            }
        };
    }

    private UpdateListener createMetersButtonListener() {
        return new UpdateListener() {

            public void stateUpdated() {
                setMetersSelectedInView();
            }
        };
    }

    private UpdateListener createCancelListener() {
        return new UpdateListener() {

            public void stateUpdated() {
                cancel();
            }
        };
    }

    private UpdateListener createOkListener() {
        return new UpdateListener() {

            public void stateUpdated() {
                ok();
            }

        };
    }

    // PUBLIC INSTANCE METHODS

    public void start() {
        // Each button is checked only if the current unit equals its own unit; a unit that is
        // neither leaves both unchecked.
        view.setMetersButtonSelected(lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS));
        view.setFeetButtonSelected(lengthUnitSelection.getLengthUnit().equals(LengthUnit.FEET));
        view.setRTLSButtonSelected(featureSelection.isRTLSEnabled());
        // The initial warning state comes from the selection itself, before any checkbox change.
        view.setRestartLabelVisible(featureSelection.isRestartNeeded());
        view.setSelectedRegulatoryDomain(domainSelection.getSelection());
        view.setSurveyScrolling(scrollingSelection.isScrollingEnabled());
        view.show();
    }

    private void ok() {
        // Reads every control at OK time; nothing is written to the selections while the dialog is
        // open.
        lengthUnitSelection.select(getSelectedLengthUnitFromView());
        featureSelection.setRTLSEnabled(view.isRTLSSelected());
        domainSelection.select(view.getSelectedRegulatoryDomain());
        scrollingSelection.setScrollingEnabled(view.isScrollingSelectionEnabled());
        view.dispose();
    }

    private LengthUnit getSelectedLengthUnitFromView() {
        // Feet is checked first, so it wins if both are set; if neither is checked, the result
        // falls back to meters.
        if (view.isFeetSelected()) {
            return LengthUnit.FEET;
        } else if (view.isMetersSelected()) {
            return LengthUnit.METERS;
        }
        return LengthUnit.METERS;
    }

    private void cancel() {
        view.dispose();
    }

    private void setFeetSelectedInView() {
        view.setFeetButtonSelected(true);
        view.setMetersButtonSelected(false);
    }

    private void setMetersSelectedInView() {
        view.setFeetButtonSelected(false);
        view.setMetersButtonSelected(true);
    }
}
