/*
 * Holds the selected state of two options as observable booleans and enforces two switchable
 * rules: with canSelectBoth off at most one option is selected, and with canSelectNone off at
 * least one is. Listeners on each selection property correct the other option when a change would
 * break a rule. Listeners on the two rule flags repair the current state at the moment a rule is
 * switched on. The option names are fixed at construction, and enabled is exposed for views to
 * bind.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * An abstract model for a pair of toggle buttons that belong to one view.
 */
public abstract class SurveyInspectorToggleButtonPairModel {

    private final BooleanProperty firstOptionSelected = new SimpleBooleanProperty(false);

    private final BooleanProperty secondOptionSelected = new SimpleBooleanProperty(false);

    final BooleanProperty canSelectBoth = new SimpleBooleanProperty(true);

    final BooleanProperty canSelectNone = new SimpleBooleanProperty(true);

    private final BooleanProperty enabled = new SimpleBooleanProperty(true);

    private final String firstOptionName;

    private final String secondOptionName;

    public SurveyInspectorToggleButtonPairModel(String firstName, String secondName) {
        this.firstOptionName = firstName;
        this.secondOptionName = secondName;
        // Registered in both directions so a change to either option can correct the other; the
        // correcting write fires the reverse listener, which then finds the state consistent and
        // does nothing.
        verifyIntegrity(firstOptionSelected, secondOptionSelected);
        verifyIntegrity(secondOptionSelected, firstOptionSelected);

        canSelectBoth.addListener((holder, oldValue, newValue) -> {

            // Turning the rule on while both are selected keeps the first option and drops the
            // second.
            if (!newValue && firstOptionSelected.get() && secondOptionSelected.get()) {
                secondOptionSelected.set(false);
            }
        });

        canSelectNone.addListener((holder, oldValue, newValue) -> {
            // Turning the rule on while neither is selected picks the first option.
            if (!newValue && !firstOptionSelected.get() && !secondOptionSelected.get()) {
                firstOptionSelected.set(true);
            }
        });
    }

    private void verifyIntegrity(BooleanProperty first, BooleanProperty second) {
        first.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue,
                    Boolean newValue
            ) {
                // Example with canSelectBoth false: second is selected and first is switched on,
                // so second is cleared.
                if (!canSelectBoth.get() && newValue && second.get()) {
                    second.set(false);
                }
                // With canSelectNone false, clearing one option while the other is also clear
                // selects the other, so the selection flips rather than becoming empty.
                if (!canSelectNone.get() && !newValue && !second.get()) {
                    second.set(true);
                }
            }

        });
    }

    public BooleanProperty firstOptionSelectedProperty() {
        return firstOptionSelected;
    }

    public BooleanProperty secondOptionSelectedProperty() {
        return secondOptionSelected;
    }

    public BooleanProperty canSelectBothProperty() {
        return canSelectBoth;
    }

    public BooleanProperty canSelectNoneProperty() {
        return canSelectNone;
    }

    public BooleanProperty enabledProperty() {
        return enabled;
    }

    public String getFirstOptionName() {
        return firstOptionName;
    }

    public String getSecondOptionName() {
        return secondOptionName;
    }

}
