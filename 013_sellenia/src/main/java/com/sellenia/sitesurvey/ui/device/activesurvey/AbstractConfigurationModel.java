/*
 * Keeps the validation state for an active survey settings dialog. Subclasses load settings into
 * JavaFX properties, register them here, and write them back to the controller. Each change to a
 * registered property revalidates: the subclass fills a fresh map, and that map is then mirrored
 * into the observable errors map that views watch. Only ERROR entries block in hasAnyError and
 * hasErrorFor.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.accesspoint.ActiveSurveyController;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

public abstract class AbstractConfigurationModel {

    /**
     * Shared by every registered property, so a change to any single one revalidates the whole
     * configuration.
     */
    private final ChangeListenerImpl changeListener = new ChangeListenerImpl();
    private final ActiveSurveyController manager;
    private final ObservableMap<String, ActiveSurveyConfigurationError> errors = FXCollections.observableHashMap();

    public AbstractConfigurationModel(ActiveSurveyController manager) {
        this.manager = manager;
    }

    protected abstract void doValidateConfigurations(Map<String, ActiveSurveyConfigurationError> errorsMap);
    
    public ActiveSurveyController getManager() {
        return manager;
    }

    public ObservableMap<String, ActiveSurveyConfigurationError> getErrors() {
        return errors;
    }

    protected void registerToChangeListener(ObservableValue<?> o) {
        o.addListener(changeListener);
    }

    public abstract void readConfiguration();

    public abstract void writeConfiguration();
      
    void validateConfigurations() {
        Map<String, ActiveSurveyConfigurationError> map = new HashMap<>();
        try {
            doValidateConfigurations(map);
        } finally {
            // Runs in finally so entries found before a subclass exception still apply; keys
            // absent from the new map are then dropped by retainAll.
            for (Object o : map.keySet()) {
                String key = (String) o;
                errors.put(key, map.get(key));
            }
            errors.keySet().retainAll(map.keySet());
        }
    }

    /**
     * Warnings are ignored, so a map holding only WARNING entries returns false.
     */
    public boolean hasAnyError() {
        for (ActiveSurveyConfigurationError e : errors.values()) {
            if (e.getType() == ActiveSurveyConfigurationError.ASCErrorType.ERROR) {
                return true;
            }
        }
        return false;
    }

    public boolean hasErrorFor(String type) {
        ActiveSurveyConfigurationError e = errors.get(type);
        return e != null && e.getType() == ActiveSurveyConfigurationError.ASCErrorType.ERROR;
    }

    private class ChangeListenerImpl implements ChangeListener<Object> {

        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
            validateConfigurations();
        }
    }

}
