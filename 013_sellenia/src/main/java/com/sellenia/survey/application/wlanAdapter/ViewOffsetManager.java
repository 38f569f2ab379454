/*
 * Keeps the selected WLAN adapter, a mobile-device-offset flag and a surveys-allow-offset flag
 * consistent, and converts power through the selected adapter's conversion function. Adapter
 * changes arrive from the WlanAdapterSelection push listener into selectedAdapterProperty.
 * Listeners on that property and on the flag mirror each other: toggling the flag selects the
 * mobile-device or raw adapter, and choosing an adapter updates the flag. The surveys in the
 * repository decide whether offset is allowed. When it is not, a mobile-device adapter is replaced
 * by the raw one and its list cell is disabled.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.survey.application.ui.analysis.options.AdapterSelectionOption;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.accesspoint.WlanAdapterSelection;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ViewOffsetManager {

    private final WlanAdapterSelection wlanAdapterSelection;
    private final ScannerService scannerService;
    private final SurveyRepository surveyRepository;
    private final ReadOnlyBooleanProperty surveyInspectorInSurveyMode;
    private final BooleanProperty mobileDeviceOffsetProperty = new SimpleBooleanProperty(false);
    private final BooleanProperty surveysAllowOffsetProperty = new SimpleBooleanProperty(true);
    private final BooleanProperty sidekickConnectedProperty = new SimpleBooleanProperty(false);
    /**
     * Starts as the raw adapter, so the first change event has a non-null old adapter to inspect.
     */
    private final SimpleObjectProperty<WlanAdapter> selectedAdapterProperty = new SimpleObjectProperty<>(WlanAdapter.RAW_ADAPTER);
    private AdapterSelectionOption adapterSelectionOption;

    /**
     * Power is returned unchanged only when the inspector is out of survey mode, surveys allow
     * offset and the unit is not a sidekick device. Otherwise the selected adapter is applied,
     * e.g. always in survey mode. A unit without device information counts as non-sidekick.
     */
    public Power offsetSurveyInspector(Power power, Channel channel, ScanningUnit scanningUnit) {
        boolean surveyInspectorNotInSurveyMode = !surveyInspectorInSurveyModeProperty().get();
        boolean surveysAllowOffset = getSurveysAllowOffsetProperty().get();
        boolean sidekickDevice = scanningUnit.getScanDeviceInformation().isPresent()
            && scanningUnit.getScanDeviceInformation().get().isSidekickDevice();

        if (surveyInspectorNotInSurveyMode && surveysAllowOffset && !sidekickDevice) {
            return power;
        } else {
            return offsetByAdapter(power, channel);
        }
    }

    /**
     * Looks up the selected adapter's conversion function for this channel, applies its reverse to
     * the dBm value and wraps the result as a new dBm power.
     */
    public Power offsetByAdapter(Power power, Channel channel) {
        double offsetPower = getSelectedAdapter()
            .getDataRateSettings()
            .getConversionFunctions()
            .getConversionFunction(channel)
            .reverse(power.dBmValue());
        return Power.dBm(offsetPower);
    }

    /**
     * Same as the channel overload, but the function is picked by frequency band.
     */
    public Power offsetByAdapter(Power power, FrequencyBand band) {
        double offsetPower = getSelectedAdapter()
            .getDataRateSettings()
            .getConversionFunctions()
            .getConversionFunction(band)
            .reverse(power.dBmValue());
        return Power.dBm(offsetPower);
    }

    private WlanAdapter getSelectedAdapter() {
        return getSelectedAdapterProperty().get();
    }

    public ViewOffsetManager(WlanAdapterSelection wlanAdapterSelection, ScannerService scannerService, SurveyRepository surveyRepository, ReadOnlyBooleanProperty surveyInspectorInSurveyMode,
                             AdapterSelectionOption adapterSelectionOption) {
        super();
        this.wlanAdapterSelection = wlanAdapterSelection;
        this.scannerService = scannerService;
        this.surveyRepository = surveyRepository;
        this.surveyInspectorInSurveyMode = surveyInspectorInSurveyMode;
        this.adapterSelectionOption = adapterSelectionOption;
        setupListeners();
    }

    /**
     * Property listeners are installed before the current selection is copied in. If that
     * selection is not the raw adapter, this first copy already runs the adapter listener and
     * aligns the flag.
     */
    private void setupListeners() {
        setupPropertyListeners();

        wlanAdapterSelection.addPushSelectionListener(newAdapter -> selectedAdapterProperty.set(newAdapter));
        WlanAdapter adapter = wlanAdapterSelection.getSelectedObject();
        selectedAdapterProperty.set(adapter);
        listenToSurveyRepository();
        listenToScannerService();
    }

    private void setupPropertyListeners() {
        selectedAdapterProperty.addListener((observable, oldAdapter, newAdapter) -> {
            // Leaving a mobile-device-offset adapter clears the flag. Entering one sets the flag
            // when surveys allow offset; otherwise the raw adapter is selected instead. Switching
            // between two adapters of the same kind leaves the flag alone.
            if (oldAdapter.isMobileDeviceOffset() && (newAdapter.isMobileDeviceOffset() == false)) {
                setMobileDeviceOffset(false);
            } else if (oldAdapter.isMobileDeviceOffset() == false && newAdapter.isMobileDeviceOffset()) {
                if (surveysAllowOffsetProperty.get()) {
                    setMobileDeviceOffset(true);
                } else {
                    selectMeasuredAdapter();
                }
            }
        });
        // Turning the flag on selects the mobile-device adapter (or raw if surveys disallow)
        // unless one is already selected. Turning it off swaps a selected mobile-device adapter
        // for raw. When the adapter listener sets the flag, the adapter already matches, so
        // nothing more is selected and the listeners settle.
        mobileDeviceOffsetProperty.addListener((observable, oldMobileDeviceOffset, newMobileDeviceOffset) -> {
            boolean selectedAdapterEqualsMobileDeviceOffset = selectedAdapterProperty.get().isMobileDeviceOffset();
            if (newMobileDeviceOffset) {
                if (selectedAdapterEqualsMobileDeviceOffset == false) {
                    if (surveysAllowOffsetProperty.get()) {
                        selectMobileDeviceAdapter();
                    } else {
                        selectMeasuredAdapter();
                    }
                }
            } else {
                if (selectedAdapterEqualsMobileDeviceOffset) {
                    selectMeasuredAdapter();
                }
            }
        });

        surveysAllowOffsetProperty.addListener((observable, oldAllowOffset, newAllowOffset) -> {
            if (oldAllowOffset != newAllowOffset) {
                disableMobileDeviceAdapter(!newAllowOffset);
            }
        });
    }

    /**
     * Both select helpers queue the selection through runLaterInJfxThread instead of calling
     * select inside the listener that asked for it.
     */
    private void selectMeasuredAdapter() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            wlanAdapterSelection.select(WlanAdapter.RAW_ADAPTER);
        });
    }

    private void selectMobileDeviceAdapter() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            wlanAdapterSelection.select(WlanAdapter.MOBILE_DEVICE_ADAPTER);
        });
    }

    public BooleanProperty getMobileDeviceOffsetProperty() {
        return mobileDeviceOffsetProperty;
    }

    public SimpleObjectProperty<WlanAdapter> getSelectedAdapterProperty() {
        return selectedAdapterProperty;
    }

    public ReadOnlyBooleanProperty surveyInspectorInSurveyModeProperty() {
        return surveyInspectorInSurveyMode;
    }

    public boolean isMobileDeviceOffset() {
        return mobileDeviceOffsetProperty.get();
    }

    /**
     * Turning the flag on is ignored while surveys disallow offset, and the property is written
     * only on an actual change.
     */
    public void setMobileDeviceOffset(boolean mobileDeviceOffset) {
        if (mobileDeviceOffset && (surveysAllowOffsetProperty.get() == false)) {
            return;
        }
        if (isMobileDeviceOffset() != mobileDeviceOffset) {
            mobileDeviceOffsetProperty.set(mobileDeviceOffset);
        }
    }

    /**
     * Any add or remove of surveys re-evaluates the rule, and one initial check covers the surveys
     * already present.
     */
    private void listenToSurveyRepository() {
        surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
            @Override
            public void elementAdded(Survey element) {
                checkScanningUnits();
            }

            @Override
            public void elementsAdded(List<Survey> values) {
                checkScanningUnits();
            }

            @Override
            public void elementRemoved(Survey element) {
                checkScanningUnits();
            }

            @Override
            public void elementsRemoved(List<Survey> values) {
                checkScanningUnits();
            }
        });
        checkScanningUnits();
    }

    /**
     * Collects the scanning units of every track in every survey. Offset is allowed when there are
     * no units or when every unit's device information marks a sidekick. A unit without device
     * information, or one that is not a sidekick, disallows it. E.g. {sidekick, unknown} gives
     * false and {} gives true.
     */
    void checkScanningUnits() {
        HashSet<ScanningUnit> scanningUnits = new HashSet<>();
        surveyRepository.stream().forEach(x -> x.getRecording().trackIterator().forEachRemaining(track -> scanningUnits.add(track.getScanningUnit())));

        boolean surveysDontAllowOffset = scanningUnits.isEmpty();
        if (!surveysDontAllowOffset) {
            surveysDontAllowOffset = true;
            for (ScanningUnit scanningUnit : scanningUnits) {
                Optional<ScanDeviceInformation> scanDeviceInformation = scanningUnit.getScanDeviceInformation();
                if ((!scanDeviceInformation.isPresent()) || (!scanDeviceInformation.get().isSidekickDevice())) {
                    surveysDontAllowOffset = false;
                    break;
                }
            }
        }
        if (surveysDontAllowOffset) {
            surveysAllowOffsetProperty.set(true);
        } else {
            surveysAllowOffsetProperty.set(false);
        }
    }

    public BooleanProperty getSurveysAllowOffsetProperty() {
        return surveysAllowOffsetProperty;
    }

    private void listenToScannerService() {
        // Re-checked on every scanner service update and once at setup.
        scannerService.addUpdateListener(() -> setSidekickConnected(isSidekickAttached()));
        setSidekickConnected(isSidekickAttached());
    }

    /**
     * False when there are no active scanners. Otherwise true if any card scanner, counted
     * whatever its scanning state, reports sidekick device information.
     */
    private boolean isSidekickAttached() {
        if (scannerService.getActiveScanners() != null) {
            return scannerService.getActiveScanners().getCardScannersIgnoringScanningState().stream()
                .filter(scanner -> scanner.getScanDeviceInformation().isPresent())
                .anyMatch(scanner -> scanner.getScanDeviceInformation().get().isSidekickDevice());
        }
        return false;
    }

    public boolean isSidekickConnected() {
        return sidekickConnectedProperty.get();
    }

    public void setSidekickConnected(boolean sidekickConnected) {
        if (sidekickConnectedProperty.get() != sidekickConnected) {
            sidekickConnectedProperty.set(sidekickConnected);
        }
    }

    public BooleanProperty getSidekickConnectedProperty() {
        return sidekickConnectedProperty;
    }

    /**
     * When disabling while a mobile-device adapter is selected, raw is selected instead. The
     * adapter selection option, which may be null, is told to enable or disable its
     * automatic-offset list cell either way.
     */
    private void disableMobileDeviceAdapter(boolean disable) {
        if (disable && selectedAdapterProperty.get().isMobileDeviceOffset()) {
            selectMeasuredAdapter();
        }
        if (adapterSelectionOption != null) {
            adapterSelectionOption.disableAutomaticOffsetListCell(disable);
        }
    }
}
