/*
 * Builds a Swing grid with one editable row per requirement criterion or criterion result, and
 * turns those rows back into criteria. Each setter clears the kept builders and the grid. It then
 * has every criterion or result fill a fresh ComponentBuildingCriterionBuilder, lays that
 * builder's components out as one GridBagLayout row, and keeps the builder so createCriteria can
 * ask it for a criterion in the same order. Value changes in the specification type, threshold and
 * parameter components all feed one UpdateSupport, whose listeners come from addUpdateListener.
 * The grid sits inside an outer panel that pins it to its preferred size in the top-left corner.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RequirementCriteriaView {

    /**
     * Holds the criterion rows; it is emptied and refilled on every setCriteria or
     * setCriterionResults call.
     */
    private final JPanel criteriaContainer;
    /**
     * Outer panel handed out by getComponent; its only child is criteriaContainer.
     */
    private final JPanel container;
    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * Builders in row order, one per row; createCriteria relies on this order.
     */
    private final List<ComponentBuildingCriterionBuilder> builders;

    public RequirementCriteriaView() {
        builders = new ArrayList<>();
        criteriaContainer = new JPanel(new GridBagLayout());
        container = new JPanel(new GridBagLayout());

        // Weights of 1 give the single cell all spare space, but fill NONE with a NORTHWEST anchor
        // keeps the grid at its preferred size in the corner, so rows do not stretch when the
        // dialog grows.
        GridBagConstraints cc = new GridBagConstraints();
        cc.weightx = 1;
        cc.weighty = 1;
        cc.fill = GridBagConstraints.NONE;
        cc.anchor = GridBagConstraints.NORTHWEST;

        container.add(criteriaContainer, cc);
    }

    /**
     * Clearing builders before rebuilding matters: otherwise createCriteria would also return
     * criteria from rows no longer shown. revalidate makes the panel lay out the new children.
     */
    public void setCriteria(List<RequirementCriterion<?>> criteria) {
        builders.clear();
        criteriaContainer.removeAll();
        buildRowsFromCriteria(criteria);
        criteriaContainer.revalidate();
    }

    /**
     * Rows get gridy 0, 1, 2 and so on, and each builder is appended after its row, so a builder's
     * index in builders equals its row number.
     */
    private void buildRowsFromCriteria(List<RequirementCriterion<?>> criteria) {
        int row = 0;
        for (RequirementCriterion<?> each : criteria) {
            ComponentBuildingCriterionBuilder builder = new ComponentBuildingCriterionBuilder();
            each.setUpBuilder(builder);
            buildRow(criteriaContainer, row++, builder, false);
            builders.add(builder);
        }
    }

    /**
     * Same rebuild as setCriteria, but the builders are made from results, and rows include the
     * live value columns.
     */
    public void setCriterionResults(List<RequirementCriterionResult<?>> results) {
        builders.clear();
        criteriaContainer.removeAll();
        buildRowsFromCriterionResults(results);
        criteriaContainer.revalidate();
    }

    private void buildRowsFromCriterionResults(List<RequirementCriterionResult<?>> results) {
        int row = 0;
        for (RequirementCriterionResult<?> each : results) {
            ComponentBuildingCriterionBuilder builder = new ComponentBuildingCriterionBuilder(false);
            each.setUpBuilder(builder);
            buildRow(criteriaContainer, row++, builder, true);
            builders.add(builder);
        }
    }

    /**
     * Takes each cell component from the builder, hooks change notifications onto the editable
     * ones, and hands them to the layout overload in fixed column order.
     */
    private void buildRow(JPanel panel, int row, ComponentBuildingCriterionBuilder builder, boolean showLiveValues) {
        Component criterionIconComponent = builder.getCriterionIconComponent();
        Component nameComponent = builder.getNameComponent();
        Component specificationTypeComponent = builder.getSpecificationTypeComponent();
        // The specification type component is wired through updateNotifyingSupportFor, because a
        // combo box is handled differently from the other components.
        updateNotifyingSupportFor(specificationTypeComponent, builder);
        Component specificationThresholdComponent = builder.getSpecificationThresholdComponent();
        // Threshold and parameter components notify only on changes to their "value" property.
        specificationThresholdComponent.addPropertyChangeListener("value", createUpdateNotifyingListener());

        Component specificationThresholdUnitComponent;
        // The column after the threshold shows the criterion type component if the builder has
        // one; otherwise it shows the threshold unit component.
        if (builder.getCriterionTypeComponent() != null) {
            specificationThresholdUnitComponent = builder.getCriterionTypeComponent();
        } else {
            specificationThresholdUnitComponent = builder.getSpecificationThresholdUnitComponent();
        }

        Component parameterDescriptionComponent = builder.getParameterDescriptionComponent();
        Component parameterComponent = builder.getParameterComponent();
        parameterComponent.addPropertyChangeListener("value", createUpdateNotifyingListener());
        Component parameterUnitComponent = builder.getParameterUnitComponent();

        // Both live value components are fetched for every row, but the layout adds them only when
        // showLiveValues is true.
        Component liveValueComponent = builder.getLiveValueComponent();
        Component liveValueUnitComponent = builder.getLiveValueUnitComponent();

        buildRow(panel, row, criterionIconComponent, nameComponent, specificationTypeComponent,
                specificationThresholdComponent, specificationThresholdUnitComponent, parameterDescriptionComponent,
                parameterComponent, parameterUnitComponent, liveValueComponent, liveValueUnitComponent,
                showLiveValues);

    }

    /**
     * A JComboBox gets updateSupport through the builder's addPropertyChangeListenerImpostor. Any
     * other component gets a "value" property listener.
     */
    private void updateNotifyingSupportFor(Component component, ComponentBuildingCriterionBuilder builder) {
        if (component instanceof JComboBox) {
            builder.addPropertyChangeListenerImpostor(updateSupport);
        } else {
            component.addPropertyChangeListener("value", createUpdateNotifyingListener());
        }
    }

    /**
     * Each call makes a new listener, but all of them fire the same updateSupport, so an edit in
     * any row notifies every listener added through addUpdateListener.
     */
    private PropertyChangeListener createUpdateNotifyingListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateSupport.stateUpdated();
            }
        };
    }

    /**
     * Every cell uses gridy rowNum while gridx stays at its default RELATIVE, so each add lands
     * just right of the previous cell. That gives 15 cells per row, or 19 with live values. Since
     * every row adds the same sequence, the columns line up across rows.
     */
    private void buildRow(JPanel panel, int rowNum, Component criterionIconComponent,
            Component criterionComponent, Component thresholdTypeComponent, Component thresholdValueComponent,
            Component thresholdUnitComponent, Component parameterDescriptionComponent,
            Component parameterValueComponent, Component parameterUnitComponent,
            Component liveValueComponent, Component liveValueUnitComponent, boolean showLiveValues) {
        GridBagConstraints cc = new GridBagConstraints();
        cc.gridy = rowNum;
        cc.anchor = GridBagConstraints.EAST;
        // Top and bottom insets of 2 pixels space the rows 4 pixels apart.
        cc.insets = new Insets(2, 0, 2, 0);

        panel.add(criterionIconComponent, cc);
        panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);

        // GridBagLayout copies the constraints on add, so changing cc here affects only the cells
        // added afterwards.
        cc.anchor = GridBagConstraints.WEST;
        panel.add(criterionComponent, cc);

        cc.anchor = GridBagConstraints.EAST;
        panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);
        panel.add(thresholdTypeComponent, cc);
        panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);
        // The threshold value gets a copy with horizontal fill, so the shared cc keeps fill NONE
        // for the next spacer.
        panel.add(thresholdValueComponent, fillHorizontally(cc));
        panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);
        // Units sit against the left of their cell, next to the value; the copy leaves cc anchored
        // EAST for the following spacer and description.
        panel.add(thresholdUnitComponent, anchorWest(cc));

        panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);
        panel.add(parameterDescriptionComponent, cc);
        panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);
        panel.add(parameterValueComponent, fillHorizontally(cc));
        panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);
        panel.add(parameterUnitComponent, anchorWest(cc));

        // Only result rows get live value columns, set apart by a wider 24-pixel gap.
        if (showLiveValues) {
            panel.add(Box.createRigidArea(new Dimension(24, 0)), cc);
            panel.add(liveValueComponent, fillHorizontally(cc));
            panel.add(Box.createRigidArea(new Dimension(4, 0)), cc);
            panel.add(liveValueUnitComponent, anchorWest(cc));
        }
    }

    /**
     * Returns a changed copy so the caller's shared constraints stay as they were.
     */
    private GridBagConstraints anchorWest(GridBagConstraints cc) {
        GridBagConstraints clone = (GridBagConstraints) cc.clone();
        clone.anchor = GridBagConstraints.WEST;
        return clone;
    }

    /**
     * Returns a changed copy, like anchorWest, so the shared constraints keep fill NONE.
     */
    private GridBagConstraints fillHorizontally(GridBagConstraints cc) {
        GridBagConstraints clone = (GridBagConstraints) cc.clone();
        clone.fill = GridBagConstraints.HORIZONTAL;
        return clone;
    }

    public JComponent getComponent() {
        return container;
    }

    /**
     * Returns a new list with one criterion per builder, in row order. It is empty before any
     * setter call or after one with an empty list.
     */
    public List<RequirementCriterion<?>> createCriteria() {
        List<RequirementCriterion<?>> criteria = new ArrayList<>();
        for (ComponentBuildingCriterionBuilder builder : builders) {
            criteria.add(builder.createCriterion());
        }
        return criteria;
    }

    /**
     * The listener fires on every value change in any row, with no filtering.
     */
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

}
