/*
 * Turns the text of a search field into an access point filter and shows how many access points it
 * lets through. Each edit of the field, and each change reported by the composite access point
 * repository, runs resetFilter. That builds a Specification<Radio> from the current text with the
 * factory, hands it to the AccessPointService, and rewrites the count label from the service's
 * filtered cardinality. getComponent lays out the field with a reset button, and a bottom row with
 * the count, a quick-selection button and an Actions popup drawn from the shared ActionMap. The
 * field and label are created in the constructor and reused by every panel built later.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointFilterSpecificationFactory;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.accesspoint.FilteredCardinality;
import com.sellenia.sitesurvey.ui.Messages;
import com.sellenia.sitesurvey.ui.icon.DownArrowIcon;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.repository.AtomicAwareRepositoryListener;
import com.sellenia.ui.text.JSelfDescribingTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AccessPointFilterFieldController {

    /**
     * Loaded once for the class and shared by every reset button this class creates.
     */
    private static final Icon RESET_ICON = IconManager.getIcon("red_x.png");

    private final AccessPointService accessPointService;
    private final ActionMap actionMap;
    private JTextField textField;
    private AccessPointFilterSpecificationFactory accessPointSpecificationFactory;
    private JLabel filterStatisticsLabel;
    private final JFrame frame;
    private final MeasurementSelectionModel measurementSelectionModel;

    public AccessPointFilterFieldController(AccessPointService ap,
                                            ActionMap actionMap,
                                            JFrame frame,
                                            MeasurementSelectionModel measurementSelectionModel) {
        accessPointService = ap;
        this.actionMap = actionMap;
        this.frame = frame;
        this.measurementSelectionModel = measurementSelectionModel;
        // Built once from the service's group; every filter specification made later by
        // resetFilter comes from this factory.
        accessPointSpecificationFactory = new AccessPointFilterSpecificationFactory(ap.getMyAccessPointsGroup());
        textField = new JSelfDescribingTextField("",
                                                 Messages.getString("AccessPointFilterFieldController.Search")); //$NON-NLS-1$
        textField.setToolTipText(Messages.getString("AccessPointFilterFieldController.ToolTipText"));
        textField.setColumns(24);
        // The listener is attached before any user edit, so every later change runs resetFilter.
        // This includes the reset button clearing the text.
        doFilteringWhenTextFieldIsUpdated(textField);
        filterStatisticsLabel = new JLabel("");
        // The label must exist before this call, because it writes into it; calling it here shows
        // a count before anything is typed.
        resetFilteredStatistics();

        // Data changes re-run the filter with the unchanged current text, so the service's filter
        // and the shown count follow the new repository contents.
        accessPointService.getCompositeAccessPointRepository()
                          .addListener(new AtomicAwareRepositoryListener(new Runnable() {
                              @Override
                              public void run() {
                                  resetFilter();
                              }
                          }));
    }

    private void doFilteringWhenTextFieldIsUpdated(JTextField field) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                resetFilter();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                resetFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                resetFilter();
            }
        });
    }

    /**
     * Reads the text, builds a specification, installs it in the service and only then reads the
     * count, so the label reflects the filter just set. Empty text is passed to the factory like
     * any other string.
     */
    protected void resetFilter() {
        String text = textField.getText();
        Specification<Radio> spec = accessPointSpecificationFactory.createSpecification(text);
        accessPointService.setFilter(spec);
        resetFilteredStatistics();
    }

    private void resetFilteredStatistics() {
        FilteredCardinality filteredCardinality = accessPointService.getFilteredCardinality();
        // The label is whatever FilteredCardinality.toString yields, followed by " APs".
        filterStatisticsLabel.setText(filteredCardinality.toString() + " APs");
    }

    /**
     * Refreshes only the count; the filter itself is rebuilt only when the text changes or the
     * repository reports a change.
     */
    public void refreshFromModel() {
        resetFilteredStatistics();
    }

    /**
     * Builds new panels on each call, but they hold the single text field and label owned by this
     * controller. Adding a Swing component to a new parent removes it from the old one, and each
     * call also registers another listener through createResetButton.
     */
    public JComponent getComponent() {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(createTopPanel(), BorderLayout.NORTH);
        // Keeps a 4-pixel vertical gap between the search row and the statistics row.
        panel.add(Box.createRigidArea(new Dimension(0, 4)), BorderLayout.CENTER);
        panel.add(createBottomPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel createBottomPanel() {
        JPanel bottom = new JPanel(new GridBagLayout());
        GridBagConstraints cc = new GridBagConstraints();
        // GridBagLayout copies the constraints on each add, so reusing one default cc for several
        // components is fine.
        bottom.add(createStatisticsLabel(), cc);
        bottom.add(filterStatisticsLabel, cc);

        GridBagConstraints fillerCC = new GridBagConstraints();
        fillerCC.weightx = 1;
        fillerCC.fill = GridBagConstraints.HORIZONTAL;
        // The glue takes all spare width (weightx 1), which pushes the two buttons to the right
        // edge.
        bottom.add(Box.createGlue(), fillerCC);
        // Each layout gets its own quick-selection view bound to the frame.
        bottom.add(new JButton(new QuickAccessPointSelectionAction(accessPointService,
                                                                   new DefaultQuickSelectView(frame),
                                                                   measurementSelectionModel)), new GridBagConstraints());
        // Added without constraints, so GridBagLayout uses defaults; it leaves a 5-pixel gap
        // between the two buttons.
        bottom.add(Box.createRigidArea(new Dimension(5, 5)));
        bottom.add(createActionsButton(), cc);
        return bottom;
    }

    private JPanel createTopPanel() {
        JPanel top = new JPanel(new GridBagLayout());

        GridBagConstraints cc = new GridBagConstraints();
        // Only the text field stretches horizontally, so it absorbs all extra width in the top
        // row.
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.weightx = 1;
        top.add(textField, cc);

        // Fresh constraints keep the reset button at its natural size instead of inheriting the
        // stretch.
        cc = new GridBagConstraints();
        top.add(Box.createRigidArea(new Dimension(4, 0)));
        top.add(createResetButton(), cc);
        return top;
    }

    private Component createActionsButton() {
        JButton actionsButton = new JButton(Messages.getString("AccessPointFilterFieldController.ActionsButtonText")); //$NON-NLS-1$
        actionsButton.setIcon(new DownArrowIcon());
        actionsButton.setHorizontalTextPosition(SwingConstants.LEFT);
        actionsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The menu is rebuilt on every click and opened at y = button height, which puts
                // it just below the button.
                Component sourceComponent = (Component)e.getSource();
                createActionsMenu().show(sourceComponent, 0, sourceComponent.getHeight());
            }

        });
        return actionsButton;
    }

    private JLabel createStatisticsLabel() {
        return new JLabel(Messages.getString("AccessPointFilterFieldController.statisticsLabel"));
    }

    /**
     * Clearing the text fires removeUpdate on both document listeners: one re-filters with empty
     * text, the other disables this button.
     */
    private JButton createResetButton() {
        JButton resetButton = new JButton(RESET_ICON);
        resetButton.setMargin(new Insets(2, 2, 2, 2));

        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                textField.setText("");
            }
        });
        // Starts disabled to match the field's initially empty text.
        resetButton.setEnabled(false);

        // Keeps the button enabled exactly while the field holds at least one character.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTextFieldEnabledState();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTextFieldEnabledState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTextFieldEnabledState();
            }

            private void updateTextFieldEnabledState() {
                resetButton.setEnabled(!textField.getText().isEmpty());
            }
        });
        return resetButton;
    }

    /**
     * Actions are looked up by their class as the ActionMap key, in three separator-divided
     * groups: selection, operations on the selected access points, and marking access points as
     * "my".
     */
    private JPopupMenu createActionsMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem(actionMap.get(SelectAllMatchingAccessPointsAction.class)));
        popupMenu.add(new JMenuItem(actionMap.get(SelectNone_AccessPointsAction.class)));
        popupMenu.addSeparator();
        popupMenu.add(new JMenuItem(actionMap.get(JoinSelectedAccessPointsAction.class)));
        popupMenu.add(new JMenuItem(actionMap.get(FreezeSelectedAccessPointsAction.class)));
        popupMenu.add(new JMenuItem(actionMap.get(EditSimulatedAccessPointsAction.class)));
        popupMenu.add(new JMenuItem(actionMap.get(DeleteSelectedSimulatedAccessPointsAction.class)));
        popupMenu.add(new JMenuItem(actionMap.get(SelectedAccessPointsAutomaticPlacementAction.class)));
        popupMenu.addSeparator();
        popupMenu.add(new JMenuItem(actionMap.get(SelectAsMyAction.class)));
        popupMenu.add(new JMenuItem(actionMap.get(DeSelectAsMyAction.class)));
        return popupMenu;
    }

}
