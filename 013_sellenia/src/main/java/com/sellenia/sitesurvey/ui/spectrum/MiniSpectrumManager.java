/*
 * Keeps one mini spectrum model and view for each spectrum analyzer that is active in its
 * configuration and has no scan device information, and lays the views out side by side in an
 * HBox. Connect, disconnect and configuration-change events from the two managers call
 * ensureHasMiniView and ensureHasNoMiniView, which share modelsMap and viewsMap keyed by analyzer.
 * Changes to the pane's children are posted to the JavaFX thread. A disconnect also plays a
 * warning sound, stops a running survey recording and posts a notification.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.domainlanguage.time.TimeSource;
import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceConfigurationChangeListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.SoundPlayer;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase.Indication;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;

public class MiniSpectrumManager  {
	public static final long SHOW_HISTORY_IN_MILLIS = 30000; // 30 seconds.
	
	private final GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> manager;
	private final TimeSource timeSource; 

	/**
	 * Both maps are filled and emptied together, so an analyzer has a model exactly when it has a
	 * view.
	 */
	private final Map<SpectrumAnalyzer, MiniSpectrumModel> modelsMap = new HashMap<>();
	private final Map<SpectrumAnalyzer, MiniSpectrumView> viewsMap = new HashMap<>();
	private final HBox pane;
	private final SpectrumAnalyzerConfigurationManager confManager;
	private final SurveyRecorder surveyRecorder;
	private final RegulatoryDomainSelection regulatoryDomainSelection;

	public MiniSpectrumManager(
			GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> manager,
			SpectrumAnalyzerConfigurationManager confManager,
			SurveyRecorder surveyRecorder,
			TimeSource timeSource,
			EssNotificationService essNotificationService,
			RegulatoryDomainSelection regulatoryDomainSelection) {
		this.manager = manager;
		this.confManager = confManager;
		this.surveyRecorder = surveyRecorder;
		this.timeSource = timeSource;
		this.regulatoryDomainSelection = regulatoryDomainSelection;
		// The argument is the spacing between neighbouring mini views.
		this.pane = new HBox(2);
		
		manager.addConnectedMeasurementDeviceListener(new ConnectedGenericDeviceListener<SpectrumAnalyzer>() {
			@Override
			public void initialMeasurementDevices(Collection<SpectrumAnalyzer> devices) {
				// Devices present at registration only get views; unlike a later connect, no
				// notification is posted for them.
				for (SpectrumAnalyzer device : devices) {
					if (confManager.isActive(device) && !device.scanDeviceInformation().isPresent()) {
						ensureHasMiniView(device);
					}
				}
			}

			@Override
			public void measurementDeviceDisconnected(SpectrumAnalyzer analyzer) {
			    // Analyzers with scan device information never get a view, so their disconnects
			    // are ignored entirely, with no sound or notification.
			    if (analyzer.scanDeviceInformation().isPresent()) {
			        return;
			    }
				// The whole removal, including the map updates, is deferred to the JavaFX thread.
				JavaFXUtil.runLaterInJfxThread(() -> ensureHasNoMiniView(analyzer));
				SoundPlayer.playWarningSound(2);
				if (surveyRecorder.isRecording()) {
					// The recorder is stopped later on the JavaFX thread, inside an atomic
					// operation.
					JavaFXUtil.runLaterInJfxThread(() -> AtomicOperation.execute(() -> surveyRecorder.stop()));
					essNotificationService.addNotification(new EssNotificationBuilder(Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
							analyzer.getInformation().getFormattedDeviceName() + "\n" + Messages.getString("EssNotifications.SurveyHasBeenStopped")).setNotificationType(NotificationType.SURVEY_STOPPED).createEssNotification());
					Logger.getLogger(MiniSpectrumManager.class).error("Adapter Disconnected" + analyzer.getInformation().getFormattedDeviceName() + "Survey has been stopped!");
				} else {
					essNotificationService.addNotification(new EssNotificationBuilder(Messages.getString("EssNotifications.AdapterDisconnectedTitle"),analyzer.getInformation().getFormattedDeviceName())
							.setNotificationType(NotificationType.ERROR).createEssNotification());
				}
			}

			@Override
			public void measurementDeviceConnected(SpectrumAnalyzer analyzer) {
				if (analyzer.scanDeviceInformation().isPresent()) {
				    return;
				}
				// An inactive analyzer gets no view here but still produces the "added"
				// notification below.
				if (confManager.isActive(analyzer)) {
                    ensureHasMiniView(analyzer);
                }
				essNotificationService.addNotification(new EssNotificationBuilder(Messages.getString("EssNotifications.AdapterAddedTitle"),analyzer.getInformation().getFormattedDeviceName())
						.setNotificationType(NotificationType.INFO).createEssNotification());
			}

		});
		
		confManager.addConfigurationChangeListener(new GenericDeviceConfigurationChangeListener<SpectrumAnalyzer>() {
			@Override
			public void configurationChanged(SpectrumAnalyzer analyzer) {
			    // The same test as for connected devices decides both ways, so toggling an
			    // analyzer's active state adds or removes its view.
			    if ((confManager.isActive(analyzer) && !analyzer.scanDeviceInformation().isPresent())) {
                    ensureHasMiniView(analyzer);
                } else {
                    ensureHasNoMiniView(analyzer);
                }
			}
		});
		
	}

	/**
	 * Calling this again for an analyzer that already has a view does nothing; the model is built
	 * first because the view is constructed from it.
	 */
	void ensureHasMiniView(SpectrumAnalyzer analyzer) {
		if (!viewsMap.containsKey(analyzer)) {
			analyzer.getInformation();
		    MiniSpectrumModel model = new MiniSpectrumModel(manager, confManager, timeSource, surveyRecorder, analyzer, regulatoryDomainSelection);
		    modelsMap.put(analyzer, model);
		    MiniSpectrumView view = new MiniSpectrumView(model, Indication.SPECTRUM);
		    viewsMap.put(analyzer, view);
		    // Only the child insertion is deferred; both maps are updated at once on the calling
		    // thread.
		    JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren().add(view.getPane()));
		}
	}

	/**
	 * Works for analyzers that never had a view, since both removals then return null, so repeated
	 * calls do nothing further.
	 */
	void ensureHasNoMiniView(SpectrumAnalyzer analyzer) {
		MiniSpectrumModel model = modelsMap.remove(analyzer);
		if (model != null) {
			// The model is destroyed before its view leaves the pane.
			model.destroy();
		}
		MiniSpectrumView view = viewsMap.remove(analyzer);
		if (view != null) {
		    JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren().remove(view.getPane()));
		}
	}
	
	public Pane getPane() {
		return pane;
	}
	
}
