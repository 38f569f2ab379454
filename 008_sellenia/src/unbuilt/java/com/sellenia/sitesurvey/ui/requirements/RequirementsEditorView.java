/*
 * A Swing view for editing a requirement. At the top is the requirement selection with new, delete
 * and duplicate buttons; the criteria grid is in the center; and the conditions for noise source,
 * network load and adapter are at the bottom. Button presses and edits become notifications
 * through four UpdateSupport fields that the controller subscribes to. Criterion edits always fire
 * the apply notification. Network load, adapter and noise type changes fire it only while
 * isApplyUpdateRelevant is true, which the three matching setters clear while they push values in.
 * The network load controls are enabled only when the effective noise type is co-channel
 * interference.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.adapters.WlanAdapterSelection;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.ui.heatmap.AdapterListCellRenderer;
import com.sellenia.sitesurvey.ui.heatmap.EffectiveNoiseType;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxController;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class RequirementsEditorView implements IRequirementsEditorView {

    private final JPanel container;
    private final RequirementCriteriaView requirementCriteriaView;
    private final WlanAdapterSelection adapterSelection;
    private final NoiseTypeModel noiseTypeModel;
    private final EffectiveNoiseType effectiveNoiseType;

    /**
     * One UpdateSupport per event the controller listens for, so new, delete, duplicate and apply
     * reach separate listeners.
     */
    private final UpdateSupport newUpdateSupport = new UpdateSupport();
    private final UpdateSupport deleteUpdateSupport = new UpdateSupport();
    private final UpdateSupport duplicateUpdateSupport = new UpdateSupport();
    private final UpdateSupport applyUpdateSupport = new UpdateSupport();

    private Action newAction;
    private Action deleteAction;
    private Action duplicateAction;
    /**
     * networkLoadComponent and adapterComboBox are assigned inside createGlobalConditions, not in
     * the constructor body.
     */
    private DualNetworkLoadComponent networkLoadComponent;
    private JComboBox adapterComboBox;
    /**
     * Cleared only inside setAdapter, setNetworkLoad and setNoiseType, so changes they cause do
     * not come back to the controller as apply requests.
     */
    private boolean isApplyUpdateRelevant = true;

    public RequirementsEditorView(Component requirementSelectionComponent, WlanAdapterSelection adapterSelection,
            SiteSurveyDomainNoiseType domainNoiseType) {
        this.adapterSelection = adapterSelection;
        this.noiseTypeModel = new NoiseTypeModel();
        this.effectiveNoiseType = new EffectiveNoiseType(noiseTypeModel, domainNoiseType);
        JPanel requirementSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        requirementSelectionPanel.add(requirementSelectionComponent);
        requirementSelectionPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        // initActions must run before createActionsPanel, which passes the three action fields to
        // the button panel.
        initActions();
        requirementSelectionPanel.add(createActionsPanel());

        container = new JPanel(new BorderLayout());
        container.add(
                PanelFactory.createLabeledComponent(Messages.getString("RequirementsEditorView.RequirementLabel"), //$NON-NLS-1$
                        requirementSelectionPanel),
                BorderLayout.NORTH);

        requirementCriteriaView = new RequirementCriteriaView();
        // Criterion edits go straight to apply and are not checked against isApplyUpdateRelevant.
        requirementCriteriaView.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                applyUpdateSupport.stateUpdated();
            }
        });
        JComponent requirementCriteriaComponent = requirementCriteriaView.getComponent();
        requirementCriteriaComponent.setBorder(BorderFactory
                .createTitledBorder(Messages.getString("RequirementsEditorView.CriteriaLabel"))); //$NON-NLS-1$
        container.add(requirementCriteriaComponent, BorderLayout.CENTER);

        // createGlobalConditions assigns networkLoadComponent, so it must run before the listener
        // is added to it below.
        container.add(createGlobalConditions(), BorderLayout.SOUTH);

        // One listener is shared by network load, adapter selection and noise type, and each route
        // goes through the isApplyUpdateRelevant check.
        UpdateListener applyRequestUpdateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                requestApplyUpdateIfRelevant();
            }
        };
        networkLoadComponent.addUpdateListener(applyRequestUpdateListener);
        // The listener is on the adapter selection model, so any change to that selection, from
        // the combo or elsewhere, counts.
        this.adapterSelection.addSelectionUpdateListener(applyRequestUpdateListener);
        this.noiseTypeModel.addUpdateListener(applyRequestUpdateListener);
    }

    /**
     * Each action only fires its UpdateSupport; what new, delete or duplicate do is left to the
     * controller's listeners.
     */
    private void initActions() {
        newAction = new AbstractAction(Messages.getString("RequirementsEditorView.NewActionName")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                newUpdateSupport.stateUpdated();
            }
        };
        deleteAction = new AbstractAction(Messages.getString("RequirementsEditorView.DeleteActionName")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteUpdateSupport.stateUpdated();
            }
        };
        duplicateAction = new AbstractAction(Messages.getString("RequirementsEditorView.DuplicateActionName")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                duplicateUpdateSupport.stateUpdated();
            }
        };
    }

    private JPanel createActionsPanel() {
        return PanelFactory.createButtonPanel(newAction, deleteAction, duplicateAction);
    }

    private Component createGlobalConditions() {
        JPanel panel = new JPanel(new MigLayout());
        panel.add(new JLabel("Use Noise from:"));
        JComboBox combobox = new JComboBox<>(noiseTypeModel);
        // The noise combo spans two columns, matching the network load combo and slider below it,
        // and "wrap" ends the row.
        panel.add(combobox, "span 2, wrap");

        // Wraps the combo's existing renderer with one made by the domain noise type, so the
        // options are drawn using that domain state.
        combobox.setRenderer(
                effectiveNoiseType.getSiteSurveyDomainNoiseType().createNoiseTypeOptionListCellRenderer(combobox.getRenderer()));

        panel.add(new JLabel(Messages.getString("RequirementsEditorView.NetworkLoadLabel")), "aligny center, alignx right");
        networkLoadComponent = new DualNetworkLoadComponent();
        // The "combobox" size group gives the network load combo and the adapter combo the same
        // size.
        panel.add(networkLoadComponent.getComboBox(), "aligny center, sg combobox");
        panel.add(networkLoadComponent.getSlider(), "wrap");

        panel.add(new JLabel(Messages.getString("RequirementsEditorView.AdapterLabel")), "alignx right");
        adapterComboBox = createAdapterComboBox();
        panel.add(adapterComboBox, "sg combobox");

        // Runs when the noise selection or the domain noise type changes, and repaints the combo
        // so its renderer shows the new domain state. It does not run at build time, so until the
        // first update the controls keep their default enabled state.
        UpdateListener listener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Calling equals on the constant makes a null effective noise type count as not
                // co-channel, which disables the controls.
                setSimulatedControlsEnabled(NoiseType.CO_CHANNEL_INTERFERENCE.equals(effectiveNoiseType.getNoiseType()));
                combobox.repaint();
            }
        };
        this.noiseTypeModel.addUpdateListener(listener);
        this.effectiveNoiseType.getSiteSurveyDomainNoiseType().addUpdateListener(listener);

        JComponent leftAligned = PanelFactory.leftAligned(panel);
        leftAligned.setBorder(BorderFactory
                .createTitledBorder(Messages.getString("RequirementsEditorView.ConditionsTitle")));
        return leftAligned;
    }

    /**
     * Enables or disables both network load controls together: the combo box and the slider.
     */
    private void setSimulatedControlsEnabled(boolean enabled) {
        networkLoadComponent.getComboBox().setEnabled(enabled);
        networkLoadComponent.getSlider().setEnabled(enabled);
    }

    /**
     * The combo comes from a SelectionComboBoxController bound to adapterSelection, so picking an
     * item changes that selection.
     */
    private JComboBox createAdapterComboBox() {
        SelectionComboBoxController<WlanAdapter> comboBoxController = new SelectionComboBoxController<WlanAdapter>(
                adapterSelection);
        JComboBox comp = comboBoxController.getComponent();
        comp.setRenderer(new AdapterListCellRenderer(comp.getRenderer()));
        // A 20-character prototype fixes the combo's width without measuring every adapter entry.
        comp.setPrototypeDisplayValue("01234567890123456789");
        return comp;
    }

    public JComponent getComponent() {
        return container;
    }

    @Override
    public List<RequirementCriterion<?>> getCriteria() {
        return requirementCriteriaView.createCriteria();
    }

    @Override
    public void setCriteria(List<RequirementCriterion<?>> criteria) {
        requirementCriteriaView.setCriteria(criteria);
    }

    @Override
    public WlanAdapter getAdapter() {
        // The cast is needed because getSelectedObject is read here without the WlanAdapter type.
        return (WlanAdapter) adapterSelection.getSelectedObject();
    }

    @Override
    public int getNetworkLoad() {
        return networkLoadComponent.getValue();
    }

    @Override
    public void addDuplicateListener(UpdateListener listener) {
        duplicateUpdateSupport.addUpdateListener(listener);

    }

    @Override
    public void addNewListener(UpdateListener listener) {
        newUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void addDeleteListener(UpdateListener listener) {
        deleteUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void addApplyUpdateListener(UpdateListener listener) {
        applyUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
        deleteAction.setEnabled(enabled);
    }

    @Override
    public void setDuplicateEnabled(boolean enabled) {
        duplicateAction.setEnabled(enabled);

    }

    @Override
    public void setAdapter(WlanAdapter adapter) {
        // The flag suppresses the apply request that the selection change would fire; it is set
        // back right after, so later user changes notify again.
        isApplyUpdateRelevant = false;
        adapterComboBox.setSelectedItem(adapter);
        isApplyUpdateRelevant = true;
    }

    @Override
    public void setNetworkLoad(int networkLoad) {
        // The same suppression as setAdapter, here so pushing in a network load does not ask for
        // an apply.
        isApplyUpdateRelevant = false;
        networkLoadComponent.setValue(networkLoad);
        isApplyUpdateRelevant = true;
    }

    @Override
    public NoiseType getNoiseType() {
        return noiseTypeModel.getSelectedNoiseType();
    }

    @Override
    public void setNoiseType(NoiseType noiseType) {
        // The same suppression for the noise type. The noise listener in createGlobalConditions is
        // not gated, so control enablement still updates.
        isApplyUpdateRelevant = false;
        noiseTypeModel.setSelectedItem(noiseType);
        isApplyUpdateRelevant = true;
    }

    /**
     * The gate used by the shared listener for network load, adapter and noise type changes.
     */
    private void requestApplyUpdateIfRelevant() {
        if (isApplyUpdateRelevant) {
            applyUpdateSupport.stateUpdated();
        }
    }

}
