package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.sitesurvey.ui.device.activesurvey.ActiveSurveyConfigurationError.ASCErrorType;
import com.sellenia.support.ActiveSurveyManager;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

/**
 * Base for a configuration dialog model. It holds the current validation results in an observable
 * map so that views can follow them. Subclasses register their properties so that any edit
 * triggers a fresh validation.
 */
public abstract class AbstractConfigurationModel {

    private final ActiveSurveyManager manager;

    private final ObservableMap<String, ActiveSurveyConfigurationError> errors =
        FXCollections.observableHashMap();

    private final ChangeListenerImpl changeListener = new ChangeListenerImpl();


    public AbstractConfigurationModel(ActiveSurveyManager manager) {
        this.manager = manager;
    }

    public ActiveSurveyManager getManager() {
        return manager;
    }

    public ObservableMap<String, ActiveSurveyConfigurationError> getErrors() {
        return errors;
    }

    /**
     * Subclasses must call this method to register to changes of values in order
     * to trigger configuration validations.
     */
    @SuppressWarnings("unchecked")
    protected void registerToChangeListener(@SuppressWarnings("rawtypes") ObservableValue value) {
        value.addListener(changeListener);
    }

    /**
     * Reads the actual value based on the ActiveSurveyManager and fills the properties with it
     */
    public abstract void readConfiguration();

    /**
     * Writes the actual values of the properties to the ActiveSurveyManager settings
     */
    public abstract void writeConfiguration();

    /**
     * Checks the actual configuration and puts the found errors or warnings into the given map
     * @param errorMap The map to fill, keyed by the error key
     */
    protected abstract void doValidateConfigurations(Map<String, ActiveSurveyConfigurationError> errorMap);

    /**
     * Validates into a fresh map, then merges it into the observable map. The merge sits in
     * finally, so findings reported before an exception still reach the UI. Keys still present are
     * only overwritten, never removed and re-added, and keys no longer reported are dropped
     * afterwards.
     */
    void validateConfigurations() {
        final Map<String, ActiveSurveyConfigurationError> errorMap = new HashMap<>();
        try {
            doValidateConfigurations(errorMap);
        } finally {
            for (String errorKey : errorMap.keySet()) {
                errors.put(errorKey, errorMap.get(errorKey));
            }
            // Removing through the keySet view removes from the backing map, so listeners get
            // removal changes for cleared errors.
            errors.keySet().retainAll(errorMap.keySet());
        }
    }

    /**
     * Only ERROR entries count. WARNING entries never block saving.
     */
    public boolean hasAnyError() {
        for (ActiveSurveyConfigurationError error : errors.values()) {
            if (error.getType() == ASCErrorType.ERROR)
                return true;
        }
        return false;
    }

    public boolean hasErrorFor(String value) {
        final ActiveSurveyConfigurationError error = errors.get(value);
        return error != null && error.getType() == ASCErrorType.ERROR;
    }

    /**
     * Any change to a registered value revalidates the whole configuration synchronously.
     */
    private class ChangeListenerImpl implements ChangeListener {
        @Override
        public void changed(ObservableValue observable, Object oldValue, Object newValue) {
            validateConfigurations();
        }
    }
}
