/*
 * Defines what the device presenter needs from its dialog: showing and hiding it, filling and
 * selecting DeviceRow entries by index, enabling buttons, and registering an UpdateListener for
 * each user action. Each add method has a matching remove method. The table selection listener is
 * added with addTableSelectionListener and removed with removeSelectionListener.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.commons.event.UpdateListener;

import java.util.List;

public interface DeviceConfigurationView {
    void show();

    void hide();

    boolean isVisible();

    void setDeviceRows(List<DeviceRow> deviceRows);

    void select(int index);

    void showDevice(int index);

    void setChannelConfigurationEnabled(boolean enabled);

    void setActivateButtonEnabled(boolean enabled);

    void setT301CalibrationEnabled(boolean enabled);

    /**
     * The presenter treats -1 as no selection and checks for it before indexing its rows.
     */
    int getSelectionIndex();

    void addCloseListener(UpdateListener listener);

    void addTableSelectionListener(UpdateListener listener);

    void addChannelConfigurationListener(UpdateListener listener);

    void addActivateListener(UpdateListener listener);

    void addSerialPortConfigureListener(UpdateListener listener);

    void addT301ConfigurationListener(UpdateListener listener);

    void removeCloseListener(UpdateListener listener);

    void removeSelectionListener(UpdateListener listener);

    void removeChannelConfigurationListener(UpdateListener listener);

    void removeActivateListener(UpdateListener listener);

    void removeSerialPortConfigureListener(UpdateListener listener);

    void removeT301ConfigurationListener(UpdateListener listener);
}
