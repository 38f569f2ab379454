/*
 * Builds the heatmap toolbar: a single row of controls whose panel re-measures itself and queues a
 * revalidate whenever its preferred size changes. Every control works on the shared HeatmapSystem:
 * an analysis mode combo (only when the RTLS feature is enabled), the heatmap type combo, the
 * measurement selection, a refresh button with an auto-refresh checkbox, and the options
 * drop-down. A listener on the type selection enables or disables the measurement selection and
 * swaps its tooltip to match the selected type. createComponent builds a fresh panel and registers
 * new listeners each time it is called.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.EagerFlowLayout;
import com.sellenia.sitesurvey.ui.problem.VisualizationAdviceController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxController;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.ui.util.ErrorUtils;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class HeatmapConfigurationController {
    
    private final HeatmapSystem heatmapSystem;
    private final MeasurementSelectionModel measurementSelectionModel;
    private final LengthUnitSelection lengthUnitSelection;
    private final AdjustableGranularityPolicy granularityPolicy;
    /**
     * Set as the name of the heatmap type combo box, so the combo can be found by component name.
     */
    public static final String HEATMAP_TYPE_COMPONENT_NAME = "HeatmapType";
    private final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType;

    public HeatmapConfigurationController(HeatmapSystem heatmapSystem, MeasurementSelectionModel measurementSelectionModel, LengthUnitSelection lengthUnitSelection, AdjustableGranularityPolicy granularityPolicy, SiteSurveyDomainNoiseType sitesurveyDomainNoiseType) {
        this.heatmapSystem = heatmapSystem;
        this.measurementSelectionModel = measurementSelectionModel;
        this.lengthUnitSelection = lengthUnitSelection;
        this.granularityPolicy = granularityPolicy;
        this.sitesurveyDomainNoiseType = sitesurveyDomainNoiseType;
    }
    
    /**
     * The order of the add calls is the left-to-right order of the row, so a new control needs its
     * own add call and gaps at the right place.
     */
    public JComponent createComponent() {
    	EagerFlowLayout layout = new EagerFlowLayout(0, 0, 0);
    	JPanel panel = new JPanel(layout) {
			private static final long serialVersionUID = 1L;
    		private final Logger LOGGER = Logger.getLogger("Heatmap configuration panel");
			private Dimension cachedPreferredSize;
    		
    		@Override
    		public Dimension getPreferredSize() {
    			// Lays out the children before asking for the size, so the measurement follows the
    			// arrangement just computed.
    			layout.layoutContainer(this);
    			Dimension preferredSize = super.getPreferredSize();
    			// The first call only records the size, since there is nothing yet to compare it
    			// with.
    			if (cachedPreferredSize == null) {
					cachedPreferredSize = preferredSize;
					return preferredSize;
    			}
    			
    			// If the size differs from the last one seen, for example 300x28 and then 300x56,
    			// the new size is stored and a revalidate is queued so that parent containers lay
    			// out again.
    			if (! cachedPreferredSize.equals(preferredSize)) {
					LOGGER.debug("old: " + cachedPreferredSize + ", new: " + preferredSize);
					cachedPreferredSize = preferredSize;
					// Deferred so revalidate runs after the current sizing request rather than
					// inside it; once the size stops changing the comparison above stops queuing
					// more calls.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							LOGGER.debug("revalidating");
							revalidate();
						}
					});
    			}
    			return preferredSize;
    		}
    		
    	};
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // Without the RTLS feature the row starts with the "show" label.
        if (FeatureManager.getInstance().getRtlsFeatureSelection().isRTLSEnabled()) {
            ObjectSelection<AnalysisMode> analysisModeSelection = heatmapSystem.getAnalysisModeSelection();
            SelectionComboBoxController<AnalysisMode> analysisModeSelectionComboBoxController = new SelectionComboBoxController<>(analysisModeSelection);
            panel.add(analysisModeSelectionComboBoxController.getComponent());
            panel.add(createGap());
        }

        panel.add(new JLabel(Messages.getString("HeatmapConfigurationController.show")));
        
        panel.add(createGap());
        panel.add(createVisualizationAdviceComponent());
        panel.add(createGap());
        panel.add(createHeatmapTypeSelectionComponent());
        panel.add(createGap());

        panel.add(new JLabel(Messages.getString("HeatmapConfigurationController.for")));
        panel.add(createGap());
        final JComponent measurementSelectionComponent = createMeasurementSelectionComponent();
        // This listener ties the measurement selection's enabled state and tooltip to the heatmap
        // type selection.
        heatmapSystem.getTypeSelection().addUpdateListener(createEnabledStateControllerFor(measurementSelectionComponent));
        panel.add(measurementSelectionComponent);
        panel.add(createGap());
        panel.add(createVerticalSeparator());
        
        panel.add(createGap());
        panel.add(createRefreshPanel());
        panel.add(createGap());
        panel.add(createVerticalSeparator());
        
        panel.add(createGap());
        panel.add(createOptionsComponent());
        return panel;
    }

    /**
     * On each type selection update, disables the given component and replaces its tooltip when a
     * ping packet loss, ping round-trip time or associated access point heatmap is selected;
     * otherwise it enables the component and restores the tooltip.
     */
    private UpdateListener createEnabledStateControllerFor(final JComponent measurementSelectionComponent) {
        return new UpdateListener() {
        	
        	// Captured once, when the listener is built, so the tooltip the component had at that
        	// moment is the one restored.
        	private final String originalToolTip = measurementSelectionComponent.getToolTipText();
        	
            @Override
            public void stateUpdated() {
                measurementSelectionComponent.setEnabled(! isPingRelatedHeatmapSelected());
                if (isPingRelatedHeatmapSelected()) {
                	// The text comes from a message pattern filled with the selected option's
                	// name, wrapped as an HTML tooltip.
                	measurementSelectionComponent.setToolTipText(ToolTipUtil.createHtmlTooltip(MessageFormat.format(Messages.getString("HeatmapConfigurationController.AccessPointSelectionTooltipFormat"), heatmapSystem.getTypeSelection().getSelectedObject().getName())));
                }
                else {
                	measurementSelectionComponent.setToolTipText(originalToolTip);
                }
            }

            private boolean isPingRelatedHeatmapSelected() {
                // Needs a selected option, because getSelectedObject() is dereferenced directly.
                HeatmapType selectedHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject().getType();
                return selectedHeatmapType instanceof PingPacketLossHeatmapType 
                || selectedHeatmapType instanceof PingRoundTripTimeHeatmapType 
                || selectedHeatmapType instanceof AssociatedAccessPointHeatmapType;
            }
            
        };
    }
    
    private JSeparator createVerticalSeparator() {
        final JSeparator result = new JSeparator(SwingConstants.VERTICAL);
        // A preferred size of 5x20 pixels gives the vertical line a visible height in the row.
        result.setPreferredSize(new Dimension(5, 20));
        return result;
    }
    
    private JComponent createVisualizationAdviceComponent() {
        VisualizationAdviceController visualizationAdviceController = new VisualizationAdviceController(heatmapSystem.getVisualizationProblemReporter());
        return visualizationAdviceController.getUIComponent();
    }
    
    private JComponent createHeatmapTypeSelectionComponent() {
    	SelectionComboBoxController<HeatmapType> controller = new SelectionComboBoxController<HeatmapType>(heatmapSystem.getTypeSelection()) {
    		
    		@Override
    		protected void doSelect(HeatmapType selectedItem) {
    			// Any Throwable raised while applying the selection is shown in an error dialog
    			// over the combo box instead of propagating to the caller.
    			try {
    				super.doSelect(selectedItem);
    			}
    			catch(Throwable error) {
    				ErrorUtils.showDialog(error, getComponent(), SiteSurveyApplication.APPLICATION_DESCRIPTION);
    			}
    		}
    		@Override
    		protected JComboBox createComboBox() {
    			JComboBox result = super.createComboBox();
    			result.setName(HEATMAP_TYPE_COMPONENT_NAME);
    			// Capping the maximum size at the preferred size keeps the combo from stretching.
    			result.setMaximumSize(result.getPreferredSize());
    			// The new renderer wraps the combo's existing renderer.
    			result.setRenderer(new HeatmapTypeListCellRenderer(result.getRenderer()));
    			return result;
    		}
    	};
    	final JComboBox combobox = controller.getComponent();
    	// Setting the row count to the number of options lets the popup list every type without
    	// scrolling; the listener below keeps the two equal when the options change.
    	combobox.setMaximumRowCount(heatmapSystem.getTypeSelection().getOptions().size());
    	heatmapSystem.getTypeSelection().addOptionsUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
		    	combobox.setMaximumRowCount(heatmapSystem.getTypeSelection().getOptions().size());
			}
		});
        return combobox;
    }
    
    private JComponent createMeasurementSelectionComponent() {
        MeasurementSelectionController measurementSelectionController = new MeasurementSelectionController(measurementSelectionModel);
        return measurementSelectionController.getComponent();
    }

    private JComponent createOptionsComponent() {
        HeatmapOptionsController optionsController = new HeatmapOptionsController(heatmapSystem, lengthUnitSelection, granularityPolicy, sitesurveyDomainNoiseType);
        return optionsController.getComponent();
    }
    
    private JPanel createRefreshPanel() {
        JButton refreshButton = new JButton();
        refreshButton.setAction(new VisualizationRefreshAction(heatmapSystem));
        // Only the action's text is hidden; the button still takes its other properties from the
        // action.
        refreshButton.setHideActionText(true);
        refreshButton.setMargin(new Insets(3, 3, 2, 2));
        
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setToolTipText(Messages.getString("HeatmapConfigurationController.RefreshVisualizationsAutomaticallyCheckboxTooltip"));
        // Each call overwrites the shared auto-refresh flag: it is on when the feature "Automatic
        // Refresh Off by Default" is disabled and off when that feature is enabled.
        heatmapSystem.getVisualizationState().setAlwaysAutoRefresh(FeatureManager.getInstance().isDisabled("Automatic Refresh Off by Default"));
        // The checkbox starts from the flag that was just set, and the listener writes user
        // toggles back to it.
        checkBox.setSelected(heatmapSystem.getVisualizationState().isAlwaysAutoRefresh());
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                heatmapSystem.getVisualizationState().setAlwaysAutoRefresh(checkBox.isSelected());
            }
        });
        
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        result.add(refreshButton);
        result.add(checkBox);
        return result;
    }

    private Component createGap() {
        // 4 pixels wide and zero high: a fixed horizontal spacer between controls.
        return Box.createRigidArea(new Dimension(4, 0));
    }
}
