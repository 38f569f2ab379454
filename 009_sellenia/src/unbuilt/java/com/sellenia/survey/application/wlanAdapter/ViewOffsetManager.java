/*
 * Keeps the adapter used to offset displayed signal values in step with the WlanAdapterSelection.
 * It also tracks whether every survey in the repository has only sidekick tracks and whether a
 * sidekick scanner is attached. The selected adapter and the mobile offset flag drive each other:
 * choosing a mobile device adapter turns the flag on, turning the flag on selects that adapter,
 * and both fall back to the raw adapter while the surveys don't allow offsets. Selections are made
 * through wlanAdapterSelection later on the JavaFX thread and come back through its push listener.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.survey.application.ui.analysis.options.AdapterSelectionOption;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Manages offsetting the WiFi signal measurements in the UI according to
 * the WlanAdapter selected.
 */
public class ViewOffsetManager {
  private final WlanAdapterSelection wlanAdapterSelection;
  private final ScannerService scannerService;
  private final SurveyRepository surveyRepository;

  /**
   * Mirrors whether the selected adapter is a mobile device offset adapter; the listeners keep the
   * two in step.
   */
  private final BooleanProperty mobileDeviceOffsetProperty =
      new SimpleBooleanProperty(false);
  /**
   * Starts true and stays true without a repository; checkScanningUnits sets it false as soon as
   * any survey has other than sidekick tracks.
   */
  private final BooleanProperty surveysAllowOffsetProperty =
      new SimpleBooleanProperty(true);
  private final BooleanProperty sidekickConnectedProperty =
      new SimpleBooleanProperty(false);

  /**
   * Starts at RAW_ADAPTER, so the first change notification has a non-null old adapter to compare.
   */
  private final SimpleObjectProperty<WlanAdapter> selectedAdapterProperty =
      new SimpleObjectProperty<>(WlanAdapter.RAW_ADAPTER);

  private AdapterSelectionOption adapterSelectionOption;

  /**
   * Delegates to the channel-based offset, so the scanning unit has no effect on the result.
   */
  public Power offsetSurveyInspector(Power power, Channel channel, ScanningUnit unit) {
    return offsetByAdapter(power, channel);
  }

  public Power offsetByAdapter(Power rssi, Channel channel) {
    // Applies the reverse of the selected adapter's conversion function for the channel; with an
    // identity function, -70 dBm comes back as -70 dBm.
    return Power.dBm(getSelectedAdapter().getDataRateSettings()
      .getConversionFunctions()
      .getConversionFunction(channel)
      .reverse(rssi.dBmValue())
      .doubleValue());
  }

  public Power offsetByAdapter(Power rssi, FrequencyBand band) {
    return Power.dBm(getSelectedAdapter().getDataRateSettings()
      .getConversionFunctions()
      .getConversionFunction(band)
      .reverse(rssi.dBmValue())
      .doubleValue());
  }

  private WlanAdapter getSelectedAdapter() {
    return getSelectedAdapterProperty().get();
  }

  public ViewOffsetManager(WlanAdapterSelection wlanAdapterSelection,
                            ScannerService scannerService,
                            SurveyRepository surveyRepository,
                            AdapterSelectionOption adapterSelectionOption) {
    this.wlanAdapterSelection = wlanAdapterSelection;
    this.scannerService = scannerService;
    this.surveyRepository = surveyRepository;
    this.adapterSelectionOption = adapterSelectionOption;
    // Listeners are wired at the end of construction, after all fields they read are assigned.
    setupListeners();
  }

  private void setupListeners() {
    setupPropertyListeners();

    wlanAdapterSelection.addPushSelectionListener(selection -> {
      selectedAdapterProperty.set((WlanAdapter) selection);
    });
    // Set after the property listeners are registered, so they also react to the initial
    // selection.
    selectedAdapterProperty.set((WlanAdapter) wlanAdapterSelection.getSelectedObject());

    listenToSurveyRepository();

    listenToScannerService();

  }

  private void setupPropertyListeners() {
    selectedAdapterProperty.addListener((propertyValue, oldValue, newValue) -> {
      WlanAdapter oldAdapter = (WlanAdapter) oldValue;
      WlanAdapter newAdapter = (WlanAdapter) newValue;
      
      // Only a change in mobile offset status acts; switching between two mobile adapters, or
      // between two other adapters, leaves the flag alone.
      if (oldAdapter.isMobileDeviceOffset() && !newAdapter.isMobileDeviceOffset()) {
        setMobileDeviceOffset(false);
      } else if (!oldAdapter.isMobileDeviceOffset() && newAdapter.isMobileDeviceOffset()) {
        if (surveysAllowOffsetProperty.get()){
          setMobileDeviceOffset(true);
        } else {
          // Surveys that don't allow the offset revert a mobile device selection to the raw
          // adapter.
          selectMeasuredAdapter();
        }
      }
    });

    mobileDeviceOffsetProperty.addListener((propertyValue, oldValue, newValue) -> {
      Boolean newOffset = (Boolean) newValue;
      boolean currentAdapterIsMobile = selectedAdapterProperty.get().isMobileDeviceOffset();
      // When the adapter later turns mobile, the adapter listener calls
      // setMobileDeviceOffset(true), which does nothing because the flag is already true; this
      // keeps the two listeners from looping.
      if (newOffset && ! currentAdapterIsMobile) {
        if (surveysAllowOffsetProperty.get()) {
          selectMobileDeviceAdapter();
        } else {
          selectMeasuredAdapter();
        }
      } else if (! newOffset && currentAdapterIsMobile) {
        selectMeasuredAdapter();
      }
    });

    surveysAllowOffsetProperty.addListener((propertyValue, oldValue, newValue) -> {
      Boolean oldOffset = (Boolean) oldValue;
      Boolean newOffset = (Boolean) newValue;
      if (oldOffset != newOffset) {
        // Disallowing the offset disables the mobile device option, and allowing it enables the
        // option again.
        disableMobileDeviceAdapter(!newOffset);
      }
    });
  }

  private void selectMeasuredAdapter() {
    // Deferred to a later JavaFX pulse so the selection does not change inside the listener that
    // is running; the result returns through the push listener.
    JavaFXUtil.runLaterInJfxThread(() -> {
        wlanAdapterSelection.select(WlanAdapter.RAW_ADAPTER);
      }
    );
  }

  private void selectMobileDeviceAdapter() {
    JavaFXUtil.runLaterInJfxThread(() -> wlanAdapterSelection.select(WlanAdapter.MOBILE_DEVICE_ADAPTER));
  }

  public BooleanProperty getMobileDeviceOffsetProperty() {
    return mobileDeviceOffsetProperty;
  }

  public SimpleObjectProperty<WlanAdapter> getSelectedAdapterProperty() {
    return selectedAdapterProperty;
  }

  public boolean isMobileDeviceOffset() {
    return mobileDeviceOffsetProperty.get();
  }

  public void setMobileDeviceOffset(boolean value) {
    // Turning the offset on is refused while the surveys disallow it; turning it off is always
    // accepted.
    if (value && !surveysAllowOffsetProperty.get()){
      return;
    }
    if (isMobileDeviceOffset() != value) {
      mobileDeviceOffsetProperty.set(value);
    }
  }

  private void listenToSurveyRepository() {
    // Without a repository no listener is added and surveysAllowOffsetProperty stays true.
    if (surveyRepository == null) {
      return;
    }
    surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
      @Override
      public void elementAdded(Survey element) {
        checkScanningUnits();
      }

      public void elementsAdded(List<Survey> elements) {
        checkScanningUnits();
      }

      @Override
      public void elementRemoved(Survey element) {
        checkScanningUnits();
      }

      public void elementsRemoved(List<Survey> elements) {
        checkScanningUnits();
      }
    });
    // Evaluates the surveys already present, since the listener only reacts to later changes.
    checkScanningUnits();
  }

  void checkScanningUnits() {
    // allMatch on an empty stream is true, so an empty repository allows the offset.
    boolean allowMobileDeviceOffset = surveyRepository.stream().allMatch(survey -> {
      return survey.hasOnlySidekickTracks();
    });
    surveysAllowOffsetProperty.set(allowMobileDeviceOffset);
  }

  public BooleanProperty getSurveysAllowOffsetProperty() {
    return surveysAllowOffsetProperty;
  }

  private void listenToScannerService() {
    if (scannerService == null) {
      return;
    }
    // Re-evaluated on every scanner update, so attaching or detaching a sidekick updates the
    // property.
    scannerService.addUpdateListener(() -> {
      setSidekickConnected(isSidekickAttached());
    });
    setSidekickConnected(isSidekickAttached());
  }

  private boolean isSidekickAttached() {
    // No available scanners counts as not attached.
    if (scannerService.getAvailableScanners() != null) {
      return scannerService.getAvailableScanners()
        .getCardScannersIgnoringScanningState().stream()
        .filter(cardScanner -> cardScanner.getScanDeviceInformation().isPresent())
        .anyMatch(cardScanner -> ((SidekickDeviceInformation)cardScanner.getScanDeviceInformation().get()).isAnySidekickDevice());
    }
    return false;
  }

  public boolean isSidekickConnected() {
    return sidekickConnectedProperty.get();
  }

  public void setSidekickConnected(boolean value) {
    if (sidekickConnectedProperty.get() != value) {
      sidekickConnectedProperty.set(value);
    }
  }

  public BooleanProperty getSidekickConnectedProperty() {
    return sidekickConnectedProperty;
  }

  private void disableMobileDeviceAdapter(boolean disabled) {
    // A mobile adapter that is selected is switched to the raw adapter before its list cell is
    // disabled.
    if (disabled && selectedAdapterProperty.get().isMobileDeviceOffset()) {
      selectMeasuredAdapter();
    }
    if (adapterSelectionOption != null){
      adapterSelectionOption.disableAutomaticOffsetListCell(disabled);
    }
  }
}
