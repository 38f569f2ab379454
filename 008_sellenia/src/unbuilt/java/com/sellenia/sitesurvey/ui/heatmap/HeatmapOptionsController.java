/*
 * Provides the heatmap options as a drop-down: a button that opens a bordered panel holding the
 * options view for the current analysis mode, with a close bar underneath. The constructor builds
 * everything once, and getComponent returns the button. The site survey and positioning option
 * controllers are both created and started up front. A listener on the analysis mode selection
 * swaps which view is shown, and a listener on the heatmap type selection refits the drop-down
 * window.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.application.analysis.PositioningAnalysisMode;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.application.ui.analysis.PositioningAnalysisOptionsView;
import com.sellenia.survey.application.ui.analysis.SiteSurveyAnalysisOptionsView;
import com.sellenia.ui.WindowController;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class HeatmapOptionsController {

    private final HeatmapSystem heatmapSystem;
    private final LengthUnitSelection lengthUnitSelection;
    /**
     * Set once in the constructor to the drop-down's button, not to the options panel.
     */
    private JComponent component;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType;

    public HeatmapOptionsController(HeatmapSystem heatmapSystem, LengthUnitSelection lengthUnitSelection, AdjustableGranularityPolicy granularityPolicy, SiteSurveyDomainNoiseType sitesurveyDomainNoiseType) {
        this.heatmapSystem = heatmapSystem;
        this.lengthUnitSelection = lengthUnitSelection;
        this.granularityPolicy = granularityPolicy;
        this.sitesurveyDomainNoiseType = sitesurveyDomainNoiseType;
        component = createOptionsButton();
    }
    
    public JComponent getComponent() {
        return component;
    }

    private JComponent createOptionsButton() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createMainPanel());
        
        Color darkShadow = UIManager.getColor("controlShadow");
        // Outlines the drop-down panel with the look and feel's control shadow color.
        panel.setBorder(BorderFactory.createLineBorder(darkShadow));
        
        JButton closeButton = new JButton(Messages.getString("HeatmapOptionsController.close"));
        
        JPanel buttonBar = ButtonBarFactory.buildCloseBar(closeButton);
        // Padding around the close bar: 12 pixels at the top and left, 11 at the bottom and right.
        buttonBar.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        panel.add(buttonBar, BorderLayout.SOUTH);

        final DropDownPanelController dropDownPanelController = new DropDownPanelController(Messages.getString("HeatmapOptionsController.optionsTitle"), panel);
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
        // Close only hides the drop-down; the panel and its listeners stay in place for the next
        // opening.
        dropDownPanelController.hidePanel();
            }
        });
        
        // The drop-down window opens below its button.
        dropDownPanelController.getWindowController().setVerticalPosition(WindowController.VerticalPosition.BELOW);
        
        heatmapSystem.getTypeSelection().addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Recomputes the window bounds on every heatmap type change, so an open window is
                // refitted.
                dropDownPanelController.getWindowController().updateWindowBounds();
            }
        });
        
        JComponent button = dropDownPanelController.getButton();
        button.setToolTipText(Messages.getString("HeatmapOptionsController.optionsTooltip"));
        return button;
    }
    
    /**
     * Returns a container whose single child is swapped according to the analysis mode; both views
     * always exist, and only which one is placed changes.
     */
    private JPanel createMainPanel() {
        final ObjectSelection<AnalysisMode> analysisModeSelection = heatmapSystem.getAnalysisModeSelection();

        final JPanel result = new JPanel(new BorderLayout());

        final SiteSurveyAnalysisOptionsView siteSurveyAnalysisOptionsView = new SiteSurveyAnalysisOptionsView();
        AnalysisOptionsController siteSurveyAnalysisOptionsController = new SiteSurveyAnalysisOptionsController(heatmapSystem, siteSurveyAnalysisOptionsView, lengthUnitSelection, granularityPolicy, sitesurveyDomainNoiseType);
        // Both controllers are started right away, whichever mode is active.
        siteSurveyAnalysisOptionsController.start();

        final PositioningAnalysisOptionsView positioningAnalysisOptionsView = new PositioningAnalysisOptionsView();
        AnalysisOptionsController positioningAnalysisOptionsController = new PositioningAnalysisOptionsController(heatmapSystem, positioningAnalysisOptionsView, lengthUnitSelection);
        positioningAnalysisOptionsController.start();

        UpdateListener listener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Clears the current view first, so a mode that is neither site survey nor
                // positioning leaves the container empty.
                result.removeAll();
                AnalysisMode mode = analysisModeSelection.getSelectedObject();
                if (mode instanceof SiteSurveyAnalysisMode) {
                    result.add(siteSurveyAnalysisOptionsView.getComponent());
                }
                else if (mode instanceof PositioningAnalysisMode) {
                    result.add(positioningAnalysisOptionsView.getComponent());
                }
            }
        };
        analysisModeSelection.addSelectionUpdateListener(listener);
        // Runs the listener once directly so the container shows the view for the mode selected at
        // build time.
        listener.stateUpdated();
        return result;
    }
}
