/*
 * Text-change listener that enforces a LimitedTextField's length limit and character pattern by
 * rewriting the field's text whenever a new value breaks either rule. It reads the owner's
 * maxLength and restrict properties on every change, so updating them takes effect on the next
 * edit.
 */
package com.sellenia.sitesurvey.ui.note;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class LimitedTextChangeListener implements ChangeListener<String> {
    /**
     * Set while this listener calls setText itself, so the change event that call fires is skipped
     * rather than checked again.
     */
    private boolean ignore;
    final LimitedTextField owner;

    LimitedTextChangeListener(LimitedTextField owner) {
        this.owner = owner;
    }

    @Override
    public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
        if (!this.ignore && newValue != null) {
            // A negative limit disables truncation. With maxLength 3, typing "abcd" sets the text
            // to "abc".
            if (this.owner.maxLength.get() > -1 && newValue.length() > this.owner.maxLength.get()) {
                this.ignore = true;
                this.owner.setText(newValue.substring(0, this.owner.maxLength.get()));
                this.ignore = false;
            }

            // This check runs on the original newValue, not the truncated text, so a pattern
            // failure restores oldValue even after truncation. A null or empty pattern disables
            // the check.
            if (this.owner.restrict.get() != null && !this.owner.restrict.get().equals("") && !newValue.matches(this.owner.restrict.get() + "*")) {
                this.ignore = true;
                this.owner.setText(oldValue);
                this.ignore = false;
            }

        }
    }
}
