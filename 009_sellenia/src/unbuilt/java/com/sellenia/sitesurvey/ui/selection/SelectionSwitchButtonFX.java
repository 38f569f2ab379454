/*
 * Binds a SwitchButton's selected state to a Boolean ValueHolder in both directions. Model values
 * are written into the button on the JavaFX thread, and user toggles are written into the model on
 * the AWT thread. The updating flag breaks the loop in which a programmatic selection would echo
 * back into the model.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.support.ValueHolder;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class SelectionSwitchButtonFX
{
    /**
     * True only while the queued JavaFX runnable is setting the button, so the selection listener
     * ignores that change.
     */
    private boolean updating;
    
    public void updateSwitchButton(SwitchButton button, ValueHolder<Boolean> model)
    {
        updateComponentSelectionFromModel(button, model);
        
        ObservableValue<Boolean> observableValue = button.selectedProperty();
        observableValue.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            // Ignore changes caused by pushing the model value into the button
            if (!this.updating)
            {
                Runnable r = () -> model.setValue(button.isSelected());
                SwingUtilitiesSellenia.runInAwtThread(r);
            }
        });
        
        // Later model changes go back through the same method, and because it raises updating,
        // they do not bounce back into the model.
        model.addUpdateListener(() -> updateComponentSelectionFromModel(button, model));
    }
    
    
    private void updateComponentSelectionFromModel(SwitchButton button, ValueHolder<Boolean> model)
    {
        // The model is read on the calling thread when the runnable is queued, so the button
        // receives the value from that moment.
        Boolean modelValue = model.getValue();
        Runnable runnable = () ->
        {
            this.updating = true;
            try
            {
                button.setSelected(modelValue);
            }
            finally
            {
                this.updating = false;
            }
        };
        
        JavaFXUtil.runLaterInJfxThread(runnable);
    }


}
