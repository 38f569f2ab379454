/*
 * Declares what the site-survey application supplies to the code that uses it: four factory
 * methods that build a view, controller or view factory around a model or service passed in, four
 * separate executors, and getters for a Wi-Fi system, a granularity policy, access point types, a
 * series of user selections, device and configuration managers for spectrum analyzers and BLE
 * adapters, the scanning state and an interference detection manager. Only signatures are
 * declared, so each implementation decides whether a getter hands out one shared instance or a new
 * one per call.
 */
package com.sellenia.sitesurvey;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AccessPointTypesProvider;
import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WallService;
import com.sellenia.device.generic.GenericDeviceConfigurationManager;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.attenuationarea.IAttenuationAreaTypeSelectionViewFactory;
import com.sellenia.sitesurvey.ui.referencepoint.IAlignmentAxisOptionsView;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.ui.wall.IWallTypeSelectionViewFactory;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.util.concurrent.Executor;

public interface SiteSurveyApplicationModule {

	/**
	 * The model comes from the caller rather than from this module, so the view is built around
	 * whatever model instance is passed.
	 */
	IAlignmentAxisOptionsView createAlignmentAxisOptionsView(AlignmentAxisModel model);

	IAccessPointRadioConfigurationController createAccessPointRadioConfigurationController(AccessPointService accessPointService);

	/**
	 * The wall and attenuation-area factories both take a LengthUnitSetting alongside their own
	 * service, so each is built against the caller's unit setting.
	 */
	IWallTypeSelectionViewFactory createWallTypeSelectionViewFactory(WallService wallService, LengthUnitSetting lengthUnitSetting);

	IAttenuationAreaTypeSelectionViewFactory createAttenuationAreaTypeSelectionViewFactory(AttenuationAreaManager attenuationAreaManager, LengthUnitSetting lengthUnitSetting);

	/**
	 * These four getters return plain Executor, whose only operation is execute, so through this
	 * interface callers can submit tasks but cannot shut down or inspect the executors.
	 */
	Executor getVisualizationExecutor();

	Executor getMouseEventExecutor();
	
	Executor getDomainExecutor();
	
	Executor getUiExecutor();
	
	WifiSystem getWifiSystem();

	AdjustableGranularityPolicy getGranularityPolicy();

	AccessPointTypesProvider getConfigurationResource();

	RegulatoryDomainSelection getRegulatoryDomainSelection();

	ActiveTrackSelection getActiveTrackSelection();

	ActiveThroughputSelection getActiveThroughputSelection();

	AutomaticChannelConfigurationSelection getAutomaticChannelConfigurationSelection();
	
	AutoDetectMyAPsSelection getAutoDetectMyAPsSelection();

    AutoLocateAPsSelection getAutoLocateAPsSelection();
	
	StartElpScannerSelection getStartElpScannerSelection();
	
	ElpPortSelection getElpPortSelection();

	SamplingSurveyDurationSelection getSamplingSurveyDurationSelection();

	/**
	 * The spectrum analyzer and BLE adapter managers share GenericDeviceManager, typed by device,
	 * by a second type (Spectrum here, BleScanning for BLE) and by a configuration type.
	 */
	GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerManager();

	SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager();

	StartWithEmptyVisualizationSelection getStartWithEmptyVisualizationSelection();

	ApplicationScanningState getApplicationScanningState();

	InterferenceDetectionManager getInterferenceDetectionManager();

	GenericDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration> getBleAdapterManager();

	/**
	 * BLE adapters use the generic GenericDeviceConfigurationManager, while spectrum analyzers
	 * have their own SpectrumAnalyzerConfigurationManager type.
	 */
	GenericDeviceConfigurationManager<BleAdapter> getBleAdapterConfigurationManager();
}
