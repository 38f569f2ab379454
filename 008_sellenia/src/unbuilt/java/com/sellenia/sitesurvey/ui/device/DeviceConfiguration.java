/*
 * Builds the device configuration dialog and all its collaborators, then hands them to a
 * DeviceConfigurationPresenter. The collaborators are the channel-country choices, the T201 tag
 * controller with a background progress worker, the channel configuration presenter with its
 * wait-time combo box, and the T301 view. All of this happens in the constructor, using the parent
 * frame and the ScanningSystem's gateways and services. start only delegates to the presenter, so
 * nothing is shown until it is called.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.DefaultT201ConfigurationModel;
import com.sellenia.concurrency.DefaultProgressReportingWorker;
import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.sitesurvey.channel.ChannelCountry;
import com.sellenia.sitesurvey.channel.ChannelCountryModel;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.tag.T201ConfigurationModel;
import com.sellenia.sitesurvey.ui.channel.ChannelConfigurationPresenter;
import com.sellenia.sitesurvey.ui.channel.DefaultChannelConfigurationView;
import com.sellenia.sitesurvey.ui.progress.ProgressDialogFactory;
import com.sellenia.sitesurvey.ui.scanning.ChannelWaitTimeComboBoxView;
import com.sellenia.sitesurvey.ui.scanning.ChannelWaitTimeModel;
import com.sellenia.sitesurvey.ui.tag.DefaultT201View;
import com.sellenia.sitesurvey.ui.tag.T201ConfigurationController;
import com.sellenia.sitesurvey.ui.tag.T201View;
import com.sellenia.sitesurvey.ui.tag.T301ConfigurationView;
import com.sellenia.wifi.ChannelSet;

import java.util.concurrent.Executors;

import javax.swing.JFrame;

public class DeviceConfiguration {
    private final DeviceConfigurationPresenter deviceConfigurationPresenter;

    public DeviceConfiguration(JFrame parent, ScanningSystem scanningSystem) {
        DefaultDeviceConfigurationView deviceDialog = new DefaultDeviceConfigurationView(parent);
        ChannelCountryModel channelCountryModel = new ChannelCountryModel();
        // The four regulatory domains are added in this order, each using its toString as the
        // display name and its own channel list.
        channelCountryModel.addChannelCountry(new ChannelCountry(RegulatoryDomain.AMERICAS.toString(), RegulatoryDomain.AMERICAS.getChannels()));
        channelCountryModel.addChannelCountry(new ChannelCountry(RegulatoryDomain.EMEA.toString(), RegulatoryDomain.EMEA.getChannels()));
        channelCountryModel.addChannelCountry(new ChannelCountry(RegulatoryDomain.JAPAN.toString(), RegulatoryDomain.JAPAN.getChannels()));
        channelCountryModel.addChannelCountry(new ChannelCountry(RegulatoryDomain.REST_OF_WORLD.toString(), RegulatoryDomain.REST_OF_WORLD.getChannels()));
        // Boolean.getBoolean reads a JVM system property. The extra 11abg entry covering
        // ChannelSet.ABG_CHANNELS therefore appears only when the program runs with
        // -Dnoise_tab=true.
        if (Boolean.getBoolean("noise_tab")) {
            channelCountryModel.addChannelCountry(new ChannelCountry("11abg", ChannelSet.ABG_CHANNELS));
        }

        T201View tagView = new DefaultT201View(parent);
        T201ConfigurationModel tagConfigurationModel = new DefaultT201ConfigurationModel(scanningSystem.getT201ConfigurationGateway());
        // A single-thread executor runs the tag configuration work off the calling thread, one
        // task at a time. The progress dialog is parented to the tag view's frame.
        ProgressReportingWorker worker = new DefaultProgressReportingWorker(Executors.newSingleThreadExecutor());
        worker.addListener(new ProgressDialogFactory(tagView.getFrame()).create());
        T201ConfigurationController tagConfigurationController = new T201ConfigurationController(tagView, tagConfigurationModel, scanningSystem.getScanningInterfaceSnapshot(), worker);
        ChannelWaitTimeModel channelWaitTimeModel = new ChannelWaitTimeModel();
        ChannelWaitTimeComboBoxView channelWaitTimeView = new ChannelWaitTimeComboBoxView(channelWaitTimeModel);
        DefaultChannelConfigurationView channelConfigurationView = new DefaultChannelConfigurationView(parent, channelWaitTimeView);
        ChannelConfigurationPresenter channelConfigurationPresenter = new ChannelConfigurationPresenter(channelConfigurationView, channelCountryModel, channelWaitTimeModel);

        // The feature checks run before the presenter is built, so the T201 and T301 buttons are
        // already disabled and hidden when the dialog first appears.
        if (FeatureManager.getInstance().isDisabled("T201 Calibration")) {
            deviceDialog.disableAndHideT201Button();
        }

        if (FeatureManager.getInstance().isDisabled("T301 Calibration")) {
            deviceDialog.disableAndHideT301Button();
        }

        T301ConfigurationView t301View = new T301ConfigurationView(parent, scanningSystem.getT301ConfigurationGateway());
        deviceConfigurationPresenter = new DeviceConfigurationPresenter(deviceDialog, channelConfigurationPresenter, tagConfigurationController, t301View, scanningSystem.getScannerService());
    }

    public void start() {
        deviceConfigurationPresenter.start();
    }
}
