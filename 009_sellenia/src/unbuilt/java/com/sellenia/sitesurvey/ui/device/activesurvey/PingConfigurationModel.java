/*
 * Holds the ping host for the active-survey dialog, loading it from and saving it to the manager's
 * ping settings. Each change to the host reruns validation through the base class, which flags an
 * empty host under the key active-survey-ping-host.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.sitesurvey.ui.device.activesurvey.ActiveSurveyConfigurationError.ASCErrorType;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.support.ActiveSurveyPingSettings;
import com.sellenia.support.AutoStartMode;

import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PingConfigurationModel extends AbstractConfigurationModel {

    private final StringProperty pingHost = new SimpleStringProperty("");

    public PingConfigurationModel(ActiveSurveyManager manager) {
        super(manager);
        registerToChangeListener(pingHost);
    }

    @Override
    public void readConfiguration() {
        final ActiveSurveyPingSettings pingSettings = getManager().getPingSettings();
        // A null stored host becomes empty text, so the isEmpty check in validation and the text
        // field both get a string.
        pingHost.setValue(pingSettings.getPingHost() == null ? "" : pingSettings.getPingHost());
    }

    @Override
    public void writeConfiguration() {
        final ActiveSurveyPingSettings pingSettings = getManager().getPingSettings();
        // Saving always sets auto start to ALWAYS, whatever the host.
        pingSettings.setAutoStart(AutoStartMode.ALWAYS, true);

        // An empty host is only a WARNING, so hasErrorFor returns false and the empty string is
        // still written.
        if (!hasErrorFor("active-survey-ping-host")) {
            pingSettings.setPingHost(pingHost.getValue(), true);
        }

        pingSettings.save();
    }

    @Override
    protected void doValidateConfigurations(Map<String, ActiveSurveyConfigurationError> errorMap) {
        final String host = pingHost.get();
        if(host.isEmpty()) {
            errorMap.put("active-survey-ping-host",
                new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.InvalidHostname", ASCErrorType.WARNING));
        }
    }

    public StringProperty pingHostProperty() {
        return pingHost;
    }
}
