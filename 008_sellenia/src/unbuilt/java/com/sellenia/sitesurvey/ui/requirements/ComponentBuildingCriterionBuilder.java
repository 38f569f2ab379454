/*
 * Turns one requirement criterion into Swing components for an editor row, acting both as the
 * criterion builder and as the visitor of its editors. Each setter for an editor calls accept on
 * it, and the matching visit method builds a text field, combo box or label. That component is
 * then stored in the slot for that part of the row. The components push user edits back into their
 * editors and, for combo boxes, signal the update support so the owner can react. createCriterion
 * later rebuilds a criterion from the stored factories, with special handling for composite
 * packet-loss criteria.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.model.requirements.CompositePacketLossRequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.CriterionBuilder;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecificationFactory;
import com.sellenia.sitesurvey.model.requirements.CriterionTypeEditor;
import com.sellenia.sitesurvey.model.requirements.DoubleEditor;
import com.sellenia.sitesurvey.model.requirements.Editor;
import com.sellenia.sitesurvey.model.requirements.EditorVisitor;
import com.sellenia.sitesurvey.model.requirements.IntegerEditor;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunctionFactory;
import com.sellenia.sitesurvey.model.requirements.OptionEditor;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.PacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.PacketLoss.Type;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.ui.swing.renderer.ValueConvertingListCellRendererDecorator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class ComponentBuildingCriterionBuilder implements CriterionBuilder,
        EditorVisitor {

    /**
     * Scratch slot written by the visit methods and read right after accept by the setter that
     * called it; its value is only meaningful between those two steps.
     */
    private JComponent currentComponent;
    private Component nameComponent;
    private Component specificationTypeComponent;
    private Component specificationThresholdComponent;
    private Component specificationThresholdUnitComponent;
    private Component parameterDescriptionComponent;
    /**
     * Starts as an empty rigid area so getParameterComponent has something to return before any
     * parameter editor is set.
     */
    private Component parameterComponent = createEmptyComponent();
    private Component parameterUnitComponent;
    private Component liveValueUnitComponent;
    private Component liveValueComponent;
    private Component criterionTypeComponent;
    
    private MeasurementListFunctionFactory functionFactory;
    private CriterionSpecificationFactory specificationFactory;
    private JLabel criterionIconComponent;
    /**
     * Stays null until addPropertyChangeListenerImpostor is called, so combo-box edits before that
     * are applied without a notification.
     */
    private UpdateSupport updateSupport;
    /**
     * When false, text fields are read-only and option and criterion-type editors become plain
     * labels instead of combo boxes.
     */
    private final boolean editable;
    /**
     * Supplied via setCriterion and read only by createCriterion, to decide whether a composite
     * packet-loss criterion must be rebuilt.
     */
    private RequirementCriterion<?> criterion;

    public ComponentBuildingCriterionBuilder() {
        this(true);
    }
    
    public ComponentBuildingCriterionBuilder(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setFunction(MeasurementListFunction<?> function) {
        // Each call replaces the name, parameter prefix and icon labels with new ones for the
        // given function.
        nameComponent = new JLabel(StringUtils.capitalize(function.toString()));
        parameterDescriptionComponent = new JLabel(function.parameterPrefix());
        criterionIconComponent = new JLabel(new CriterionIcon(function));
    }

    @Override
    public void setFunctionFactory(MeasurementListFunctionFactory factory) {
        this.functionFactory = factory;
    }
    
    @Override
    public void setParameterEditor(Editor editor) {
        // accept must run first, because it places the visitor's new component in
        // currentComponent, which the next line copies.
        editor.accept(this);
        parameterComponent = currentComponent;
        parameterUnitComponent = new JLabel(editor.getUnit());
    }

    @Override
    public void setSpecificationFactory(
            CriterionSpecificationFactory criterionFactory) {
        this.specificationFactory = criterionFactory;
    }

    @Override
    public void setSpecificationThresholdLevelEditor(Editor editor) {
        // Two separate unit labels are made because a Swing component can have only one parent,
        // and the threshold and live-value columns each need one.
        editor.accept(this);
        specificationThresholdComponent = currentComponent;
        specificationThresholdUnitComponent = new JLabel(editor.getUnit());
        liveValueUnitComponent = new JLabel(editor.getUnit());
    }

    @Override
    public void setSpecificationTypeEditor(Editor optionEditor) {
        // The specification type editor may be any editor type; whichever component its visit
        // method builds becomes the type component.
        optionEditor.accept(this);
        specificationTypeComponent = currentComponent;
    }

    @Override
    public void visitDoubleEditor(final DoubleEditor editor) {
        final JFormattedTextField textField = createTextField(editor.getValue());
        // The value property changes when the field commits an edit; the committed value is cast
        // to Double before reaching the editor.
        textField.addPropertyChangeListener("value", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Object fieldValue = textField.getValue();
                editor.setValue((Double)fieldValue);
            }
        });
        currentComponent = textField;
    }

    @Override
    public void visitIntegerEditor(final IntegerEditor editor) {
        final JFormattedTextField textField = createTextField(editor.getValue());
        // Same scheme as for doubles, with the committed value cast to Integer.
        textField.addPropertyChangeListener("value", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Object fieldValue = textField.getValue();
                editor.setValue((Integer)fieldValue);
            }
        });
        currentComponent = textField;
    }
    
    @Override
    public void visitOptionEditor(final OptionEditor editor) {
        // In read-only mode the current value is shown through its toString and no listener is
        // attached.
        if (!editable) {
            currentComponent = new JLabel(editor.getValue().toString());
            return;
        }
        final JComboBox comboBox = new JComboBox(
                editor.getOptions().toArray());
        comboBox.setEditable(false);
        comboBox.setSelectedItem(editor.getValue());
        // Each selection is written to the editor first, then the update support, if set, is told
        // so that dependent views can refresh.
        comboBox.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                editor.setValue(comboBox.getSelectedItem());
                if (updateSupport != null) {
                    updateSupport.stateUpdated();
                }
            }
        });
        currentComponent = comboBox;
    }
    
    private JFormattedTextField createTextField(Object value) {
        // The field's formatting follows the type of the initial value, which keeps double and
        // integer fields apart.
        JFormattedTextField result = new JFormattedTextField(value);
        result.setEditable(editable);
        result.setHorizontalAlignment(JFormattedTextField.RIGHT);
        // Four columns keep the threshold and live-value fields narrow inside the row.
        result.setColumns(4);
        return result;
    }
    
    @Override
    public RequirementCriterion<?> createCriterion() {
        // Each call asks both factories for new objects, so the result reflects the editors'
        // values at that moment.
        MeasurementListFunction<?> function = functionFactory.create();
        CriterionSpecification<?> spec = specificationFactory.create();
        if (criterion instanceof CompositePacketLossRequirementCriterion) {
            CompositePacketLossRequirementCriterion<?> delegateCriterion = (CompositePacketLossRequirementCriterion<?>)criterion;
            // The selected packet-loss type is read from the criterion-type combo box made by
            // visitCriterionTypeEditor.
            Type selection = (PacketLoss.Type)((JComboBox)criterionTypeComponent).getSelectedItem();
            // Example: with ABSOLUTE selected and an absolute packet-loss function, the absolute
            // part is rebuilt from the current function and spec, the relative part is kept, and
            // the absolute part is passed again as the third argument.
            if (selection.equals(Type.ABSOLUTE) && "absolute_ping_packet_loss".equals(function.getType())) {
                RequirementCriterion<AbsolutePacketLoss> absoluteCriterion = new RequirementCriterion<>((MeasurementListFunction<AbsolutePacketLoss>)function, (CriterionSpecification<AbsolutePacketLoss>)spec);
                RequirementCriterion<RelativePacketLoss> relativeCriterion = ((CompositePacketLossRequirementCriterion<RelativePacketLoss>)delegateCriterion).getRelativePacketLossCriterion();
                return new CompositePacketLossRequirementCriterion<>(relativeCriterion, absoluteCriterion, absoluteCriterion);
            } else if (selection.equals(Type.RELATIVE) && "relative_ping_packet_loss".equals(function.getType())) {
                RequirementCriterion<AbsolutePacketLoss> absoluteCriterion = ((CompositePacketLossRequirementCriterion<AbsolutePacketLoss>)delegateCriterion).getAbsolutePacketLossCriterion();
                RequirementCriterion<RelativePacketLoss> relativeCriterion = new RequirementCriterion<>((MeasurementListFunction<RelativePacketLoss>)function, (CriterionSpecification<RelativePacketLoss>)spec);
                return new CompositePacketLossRequirementCriterion<>(relativeCriterion, absoluteCriterion, relativeCriterion);
            } else if (selection.equals(Type.RELATIVE)) {
                return new CompositePacketLossRequirementCriterion<>(((CompositePacketLossRequirementCriterion<RelativePacketLoss>)delegateCriterion).getRelativePacketLossCriterion(),
                        ((CompositePacketLossRequirementCriterion<RelativePacketLoss>)delegateCriterion).getAbsolutePacketLossCriterion(),
                        ((CompositePacketLossRequirementCriterion<RelativePacketLoss>)delegateCriterion).getRelativePacketLossCriterion());
            } else {
                // Any remaining case, such as ABSOLUTE with a non-absolute function, reuses both
                // parts and passes the absolute part third.
                return new CompositePacketLossRequirementCriterion<>(((CompositePacketLossRequirementCriterion<AbsolutePacketLoss>)delegateCriterion).getRelativePacketLossCriterion(),
                        ((CompositePacketLossRequirementCriterion<AbsolutePacketLoss>)delegateCriterion).getAbsolutePacketLossCriterion(),
                        ((CompositePacketLossRequirementCriterion<AbsolutePacketLoss>)delegateCriterion).getAbsolutePacketLossCriterion());
            }
        }        
        // Non-composite criteria are built from the factory outputs alone, using raw types because
        // the wildcard types cannot be joined.
        return new RequirementCriterion((MeasurementListFunction) function, (CriterionSpecification) spec);
    }

    public Component getNameComponent() {
        return nameComponent;
    }

    public Component getSpecificationTypeComponent() {
        return specificationTypeComponent;
    }

    public Component getSpecificationThresholdComponent() {
        return specificationThresholdComponent;
    }

    public Component getSpecificationThresholdUnitComponent() {
        return specificationThresholdUnitComponent;
    }

    public Component getParameterDescriptionComponent() {
        return parameterDescriptionComponent;
    }

    public Component getParameterComponent() {
        return parameterComponent;
    }

    public Component getParameterUnitComponent() {
        // A new empty rigid area is returned on each call while no parameter editor has been set,
        // so a placeholder can be laid out every time.
        if (parameterUnitComponent == null) {
            return createEmptyComponent();
        }
        return parameterUnitComponent;
    }

    public Component getLiveValueUnitComponent() {
        // Same placeholder rule as for the parameter unit, until a threshold editor supplies the
        // unit.
        if (liveValueUnitComponent == null) {
            return createEmptyComponent();
        }
        return liveValueUnitComponent;
    }

    private Component createEmptyComponent() {
        return Box.createRigidArea(new Dimension(0, 0));
    }

    public Component getCriterionIconComponent() {
        return criterionIconComponent;
    }

    @Override
    public void addPropertyChangeListenerImpostor(
            UpdateSupport updateSupport) {
        this.updateSupport = updateSupport;
    }

    @Override
    public void setLiveValue(Object value, boolean criterionPassed) {
        // The live value uses the same text-field settings as the editors, so it is editable only
        // when the builder is editable.
        JFormattedTextField textField = createTextField(value);
        textField.setBackground(criterionStatusColor(criterionPassed));
        liveValueComponent = textField;
    }

    private Color criterionStatusColor(boolean criterionPassed) {
        // Passed criteria show light green and failed ones light red, both taken from the shared
        // palette.
        if (criterionPassed) {
            return Palette.LIGHT_GREEN;
        } else {
            return Palette.LIGHT_RED;
        }
    }
    
    public Component getLiveValueComponent() {
        return liveValueComponent;
    }

    @Override
    public void visitCriterionTypeEditor(final CriterionTypeEditor editor) {
        // In read-only mode the selected type is shown by its display string rather than by its
        // enum name.
        if (!editable) {
            criterionTypeComponent = new JLabel(editor.getSelectedType().getDisplayString());
            return;
        }
        final JComboBox comboBox = new JComboBox(Type.values());
        
        // The renderer swaps packet-loss types for their display strings and passes any other
        // value to the default conversion.
        ValueConvertingListCellRendererDecorator renderer = new ValueConvertingListCellRendererDecorator(comboBox.getRenderer()) {
            
            @Override
            protected Object convert(Object value) {
                if (value instanceof PacketLoss.Type) {
                    return ((PacketLoss.Type) value).getDisplayString();
                }
                return super.convert(value);
            }
        };
        comboBox.setRenderer(renderer);
        // The initial selection is set before the listener is attached, so it does not trigger an
        // update.
        comboBox.setSelectedItem(editor.getSelectedType());
        comboBox.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each change writes the chosen type to the editor and then signals the update
                // support.
                editor.setValue((Type)comboBox.getSelectedItem());
                updateSupport.stateUpdated();
            }
        });
        criterionTypeComponent = comboBox;
    }

    public void setCriterionTypeEditor(CriterionTypeEditor editor) {
        // The visit method writes criterionTypeComponent itself, so unlike the other editor
        // setters no copy from currentComponent follows.
        editor.accept(this);
    }
    
    @Override
    public Component getCriterionTypeComponent() {
        return criterionTypeComponent;
    }

    public void setCriterion(RequirementCriterion<?> criterion) {
        // This should be set before createCriterion is called when a composite packet-loss
        // criterion is being edited, since it supplies the parts that are kept.
        this.criterion  = criterion;
    }
    
}
