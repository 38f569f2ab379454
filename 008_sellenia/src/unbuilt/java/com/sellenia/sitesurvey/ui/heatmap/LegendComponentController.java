/*
 * Builds the heatmap legend as a toggle button drawn from the heatmap system's state, and attaches
 * a drop-down panel to it. The constructor builds both a requirements editor and a levels editor
 * once. updateContents then puts one of them into the panel, together with a contour checkbox and
 * a close button. It reruns whenever the heatmap type selection changes, so Network Health and
 * Network Issues heatmaps get the requirements editor and every other type gets the levels editor.
 * The button repaints on each heatmap publisher update and sits on the frame's palette layer.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.adapters.WlanAdapterSelection;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.requirements.DefaultRequirementSelectionView;
import com.sellenia.sitesurvey.ui.requirements.RequirementsEditorController;
import com.sellenia.sitesurvey.ui.requirements.RequirementsEditorView;
import com.sellenia.ui.WindowController;
import com.sellenia.ui.util.CloseAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class LegendComponentController {
    
    /**
     * Preferred size of the legend button in pixels; together with HEIGHT the button asks for 250
     * x 20.
     */
    private static final int WIDTH = 250;
    
    private static final int HEIGHT = 20;

    /**
     * The legend toggle button, stored only after it has been sized and added to the frame's
     * layered pane.
     */
    private final JComponent component; 
    
    /**
     * Built once and reused; updateContents only moves it in and out of the panel, so editor state
     * survives type switches.
     */
    private final JComponent requirementsComponent;
    
    /**
     * Built once and reused like requirementsComponent; it is also the panel's first content,
     * until the first updateContents call replaces it.
     */
    private final JComponent levelsComponent;
    
    /**
     * Holds the drop-down's content; updateContents removes and re-adds all its children on every
     * type change.
     */
    private final JPanel legendOptionsPanel;
    
    private final HeatmapSystem heatmapSystem;
    
    private final DropDownPanelController dropDownPanelController;
    
    /**
     * Created once so that each panel rebuild reuses the same close button and its hidePanel
     * action.
     */
    private final JButton closeButton;
    
    private final SiteSurveyDomainNoiseType domainNoiseType;
    
    public LegendComponentController(JFrame frame, 
                                    HeatmapSystem heatmapSystem, 
                                    final CommandExecutor commandExecutor,
                                    RequirementsService requirementsService,
                                    SiteSurveyDomainNoiseType domainNoiseType) {
        this.heatmapSystem = heatmapSystem;
        this.domainNoiseType = domainNoiseType;
        JToggleButton button = new JToggleButton();
        // The custom UI paints the legend from heatmapSystem; the publisher listener below
        // repaints it whenever the heatmaps change.
        button.setUI(new LegendButtonUI(this.heatmapSystem));
        
        this.heatmapSystem.getHeatmapPublisher().addUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                button.repaint();
            }
        });
        
        // Both editors must exist before the updateContents call at the end of the constructor,
        // since that call adds one of them.
        levelsComponent = createAndStartLevelsComponent(this.heatmapSystem);
        requirementsComponent = 
            createAndStartRequirementsComponent(commandExecutor, requirementsService);
        
        legendOptionsPanel = new JPanel(new BorderLayout());
        
        closeButton = new JButton(new CloseAction(new ActionListener() {
            public void actionPerformed(
                    @SuppressWarnings("unused")
                    ActionEvent e) {
            	hidePanel();
            }
        }));
        
        legendOptionsPanel.setBorder(
            BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));
        legendOptionsPanel.add(levelsComponent);
        
        // The drop-down controller takes the button and the panel; its window is then configured
        // to open above the button and be right-aligned.
        dropDownPanelController = 
            new DropDownPanelController(button, legendOptionsPanel);
        
        WindowController windowController = dropDownPanelController.getWindowController();
        windowController.setVerticalPosition(
            WindowController.VerticalPosition.ABOVE);
        windowController.setHorizontalAlignment(
            	WindowController.HorizontalAlignment.RIGHT);
        
        // A change of active requirement can change the requirements editor's preferred size;
        // resize applies it only while that editor is shown.
        requirementsService.addActiveRequirementChangeListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                resize();
            }
        });
        
        // Switching heatmap type rebuilds the panel so that it holds the editor that fits the new
        // type.
        this.heatmapSystem.getTypeSelection().addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateContents();
            }
        });
        
        // Fills the panel for the type selected at construction before the button is shown.
        updateContents();
        
        button.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        // On PALETTE_LAYER the button is drawn above the frame's default-layer content.
        frame.getLayeredPane().add(button, JLayeredPane.PALETTE_LAYER);
        component = button;
    }

    /**
     * Used by the close button's action; the drop-down controller does the actual hiding.
     */
    protected void hidePanel() {
        dropDownPanelController.hidePanel();
    }

    /**
     * Wires a requirement selection view into an editor view and controller, then starts the
     * controller. It returns the editor's component with 4-pixel padding on every side.
     */
    private JComponent createAndStartRequirementsComponent(final CommandExecutor commandExecutor,
                                                           RequirementsService requirementsService) {
        DefaultRequirementSelectionView requirementSelectionView =
            new DefaultRequirementSelectionView();
        RequirementsEditorView view =
            new RequirementsEditorView(requirementSelectionView.getComponent(),
            						   copyAdapterSelection(),
                                       domainNoiseType);
        RequirementsEditorController controller =
            new RequirementsEditorController(requirementsService,
                                             view,
                                             requirementSelectionView, commandExecutor);
        controller.start();
        JComponent component = view.getComponent();
        component.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        return component;
    }

    /**
     * Has the heatmap system's adapter service create an adapter selection, which is handed to the
     * requirements editor view.
     */
    private WlanAdapterSelection copyAdapterSelection() {
		return heatmapSystem.getWlanAdapterService().createWlanAdapterSelection();
	}
    
    /**
     * Creates the levels editor view, binds it to heatmapSystem through a started controller and
     * returns the view's component.
     */
    private JComponent createAndStartLevelsComponent(final HeatmapSystem heatmapSystem) {
        DefaultLevelsEditorView levelsEditorView = new DefaultLevelsEditorView();
        LevelsEditorController levelsEditorController = new LevelsEditorController(
            heatmapSystem,
            levelsEditorView);
        levelsEditorController.start();
        return levelsEditorView.getComponent();
    }
    
    public JComponent getComponent() {
        return component;
    }

    /**
     * Compares only the selected type's name. For example, a Network Issues selection returns
     * true, while a signal strength type returns false.
     */
    private boolean isRequirementsVisualizationSelected(HeatmapSystem heatmapSystem) {
        HeatmapType selection = heatmapSystem.getTypeSelection().getSelectedObject();
        return selection.getName().equals(NetworkHealthHeatmapType.NAME) || 
               selection.getName().equals(NetworkIssuesHeatmapType.NAME);
    }

    /**
     * Fits the panel to its preferred size so that it grows or shrinks with the requirements
     * editor; nothing happens while the levels editor is shown.
     */
    private void resize() {
        if (isRequirementsVisualizationSelected(heatmapSystem)) {
            legendOptionsPanel.setSize(legendOptionsPanel.getPreferredSize());            
        }
    }
    
    /**
     * Rebuilds the panel: the chosen editor goes NORTH inside a wrapper panel, and the checkbox
     * and close button row goes SOUTH.
     */
    private void updateContents() {
        legendOptionsPanel.removeAll();

        JPanel p = new JPanel(new BorderLayout());
        if (isRequirementsVisualizationSelected(heatmapSystem)) {
            p.add(requirementsComponent, BorderLayout.SOUTH);
        } else {
            p.add(levelsComponent, BorderLayout.SOUTH);
        }
        legendOptionsPanel.add(p, BorderLayout.NORTH);
        
        // A new checkbox is made on each rebuild and takes its initial state from the contour
        // model; clicks write the new state back to that model.
        final JCheckBox showContoursCheckBox = 
            new JCheckBox(Messages.getString("LegendComponentController.ShowContoursText"));
        showContoursCheckBox.setSelected(
            heatmapSystem.getContourVisibilityModel().isContoursVisible());
        showContoursCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(
                    @SuppressWarnings("unused")
                    ActionEvent e) {
                heatmapSystem.getContourVisibilityModel().setContoursVisible(
                    showContoursCheckBox.isSelected());
            }
        });
        showContoursCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);

        // The right-aligned row has no gaps of its own. The border adds 4 px left, 8 px bottom and
        // 8 px right, and an 8-px rigid area separates the checkbox from the close button.
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 8, 8));
        bottomPanel.add(showContoursCheckBox);
        bottomPanel.add(Box.createRigidArea(new Dimension(8, 0)));
        bottomPanel.add(closeButton);
        
        legendOptionsPanel.add(bottomPanel, BorderLayout.SOUTH);
    }
}
