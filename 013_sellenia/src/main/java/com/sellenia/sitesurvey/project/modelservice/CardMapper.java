/*
 * Registers survey scanning hardware with the model service. mapScanningUnits adds a
 * ScanningDevice for every scanning unit from passive and active surveys. mapBleScanningUnits adds
 * a BleScanningDevice for every passive BLE scanning unit. Device ids come from the provider the
 * caller passes in, so id assignment is decided outside this class. The two private
 * createScanningDevice overloads are chosen by the type of the unit argument.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.modelservice.BleScanningDevice;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;

public class CardMapper {

    private final EsxModelService modelService;
    private final SurveyRepository surveyRepository;

    public CardMapper(SurveyRepository surveyRepository, EsxModelService modelService) {
        this.modelService = modelService;
        this.surveyRepository = surveyRepository;
    }

    public void mapScanningUnits(UUIDProvider<ScanningUnit> scanningUnitIdManager) {
        // Units from both survey kinds arrive in one iterator, and each one becomes one device.
        Iterator<ScanningUnit> scanningUnitIter = surveyRepository.findAllScanningUnitsFromBothPassiveAndActiveSurveys();
        for (ScanningUnit scanningUnit : Elements.of(scanningUnitIter)) {
            modelService.addScanningDevice(createScanningDevice(scanningUnitIdManager, scanningUnit));
        }
    }

    public void mapBleScanningUnits(UUIDProvider<BleAdapterInformation> scanningUnitIdManager) {
        // Only passive BLE scanning units are returned by the BLE support, so these are the only
        // BLE devices added.
        Iterator<BleAdapterInformation> scanningUnitIter = surveyRepository.getBleSupport().allPassiveScanningUnits();
        for (BleAdapterInformation scanningUnit : Elements.of(scanningUnitIter)) {
            modelService.addBleScanningDevice(createScanningDevice(scanningUnitIdManager, scanningUnit));
        }
    }

    /**
     * Carries over the MAC address as text, the device name and the unit's normalization
     * identification.
     */
    private ScanningDevice createScanningDevice(UUIDProvider<ScanningUnit> scanningUnitIdManager, ScanningUnit scanningUnit) {
        return new ScanningDevice(scanningUnitIdManager.getId(scanningUnit),
                                  scanningUnit.getMacAddress().toString(),
                                  scanningUnit.getDeviceName(),
                                  scanningUnit.getNormalizationIdentification());
    }

    /**
     * A BLE adapter keeps only its id; every one gets the same fixed name "BLEScanner".
     */
    private BleScanningDevice createScanningDevice(UUIDProvider<BleAdapterInformation> scanningUnitIdManager, BleAdapterInformation scanningUnit) {
        return new BleScanningDevice(scanningUnitIdManager.getId(scanningUnit),
                                  "BLEScanner");
    }

}
