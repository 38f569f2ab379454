/*
 * TextField whose text can be capped at a maximum length and limited to a regular-expression
 * character pattern. Both are exposed as JavaFX properties, and a change listener added in the
 * constructor enforces them.
 */
package com.sellenia.sitesurvey.ui.note;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextField;

public class LimitedTextField extends TextField {
    /**
     * Starts at -1, which the listener treats as no length limit.
     */
    IntegerProperty maxLength = new SimpleIntegerProperty(this, "maxLength", -1);
    /**
     * Has no initial value, which disables the check. The listener appends "*" and matches the
     * whole text, so "[0-9]" accepts only digit strings, including the empty string.
     */
    StringProperty restrict = new SimpleStringProperty(this, "restrict");

    public LimitedTextField() {
        // The listener keeps a reference to this field so it can read the limits and rewrite the
        // text.
        textProperty().addListener(new LimitedTextChangeListener(this));
    }

    public IntegerProperty maxLengthProperty() { return maxLength; }

    public int getMaxLength() {
        return maxLength.get();
    }

    public void setMaxLength(int value) {
        maxLength.set(value);
    }

    public StringProperty restrictProperty() {
        return restrict;
    }

    public String getRestrict() {
        return restrict.get();
    }

    public void setRestrict(String value) {
        restrict.set(value);
    }
}
