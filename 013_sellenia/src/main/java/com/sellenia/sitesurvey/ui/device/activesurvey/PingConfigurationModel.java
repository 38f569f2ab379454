/*
 * Binds the ping host from the controller's settings to an editable property; an empty host is
 * flagged only as a WARNING, so it never blocks saving.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.ActiveSurveySettings;
import com.sellenia.accesspoint.AutoStartMode;

import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PingConfigurationModel extends AbstractConfigurationModel {

    private final StringProperty pingHost = new SimpleStringProperty("");

    public PingConfigurationModel(ActiveSurveyController cs) {
        super(cs);
        registerToChangeListener(pingHost);
    }

    @Override
    public void readConfiguration() {
        ActiveSurveySettings pc = getManager().getConfiguration();
        // Null is mapped to empty so validation's isEmpty call always has a string to work on.
        pingHost.setValue(pc.getPingHost() == null ? "" : pc.getPingHost());
    }

    @Override
    public void writeConfiguration() {
        ActiveSurveySettings pc = getManager().getConfiguration();
        // Autostart is set on every save, whatever the host value.
        pc.setPingAutoStart(AutoStartMode.ALWAYS, true);
        // Only an ERROR entry for this key skips the host; an empty host yields a WARNING, so the
        // empty string is still written.
        if (!hasErrorFor("active-survey-ping-host")) {
            pc.setPingHost(pingHost.getValue(), true);            
        }
        pc.fireStateUpdated();
    }

    @Override
    protected void doValidateConfigurations(Map<String, ActiveSurveyConfigurationError> errorsMap) {
        if (pingHost.get().isEmpty()) {
            errorsMap.put("active-survey-ping-host",
                    new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.InvalidHostname",
                            ActiveSurveyConfigurationError.ASCErrorType.WARNING));
        }
    }

    public StringProperty pingHostProperty() {
        return pingHost;
    }
}
