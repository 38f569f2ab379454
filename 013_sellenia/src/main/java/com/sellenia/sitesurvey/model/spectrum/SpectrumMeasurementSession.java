/*
 * Gathers what one analyzer recorded in a session: its time span, the analyzer identity, the
 * covered frequency interval, the sweeps, and how their power bytes are stored. The storage
 * details are the storage type, the chunk ids and an optional number of sweeps per chunk. Every
 * value is stored as passed. Nothing here checks that the storage type, chunk ids, sweeps per
 * chunk and sweep list agree with one another.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.modelservice.spectrum.SpectrumMeasurementSessionInfo;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The sweeps one spectrum analyzer made without a break in its settings during a survey, and how
 * their powers are stored in the project (storage type, chunks, sweeps per chunk).
 */
public class SpectrumMeasurementSession implements SpectrumMeasurementSessionInfo {

    private final TimeInterval timeInterval;
    private final SpectrumAnalyzerInformation spectrumAnalyzerInformation;
    private final FrequencyInterval frequencyInterval;
    private final SpectrumStorageType storageType;
    private final List<ID> storageChunkIds;
    /**
     * Stored as given: nothing here derives this number from the size of spectrums or of
     * storageChunkIds.
     */
    private final Optional<Integer> storageSpectrumsPerChunk;
    private final List<Spectrum> spectrums;

    public SpectrumMeasurementSession(TimeInterval timeInterval, SpectrumAnalyzerInformation spectrumAnalyzerInformation,
                                      FrequencyInterval frequencyInterval, SpectrumStorageType storageType,
                                      List<ID> storageChunkIds, Optional<Integer> storageSpectrumsPerChunk,
                                      List<Spectrum> spectrums) {
        this.timeInterval = timeInterval;
        this.spectrumAnalyzerInformation = spectrumAnalyzerInformation;
        this.frequencyInterval = frequencyInterval;
        this.storageType = storageType;
        // Both lists are copied, so the caller's later changes do not reach the session. The
        // getters return these internal lists themselves, so changes made through them do.
        this.storageChunkIds = new ArrayList<>(storageChunkIds);
        this.storageSpectrumsPerChunk = storageSpectrumsPerChunk;
        this.spectrums = new ArrayList<>(spectrums);
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public SpectrumAnalyzerInformation getSpectrumAnalyzerInformation() {
        return spectrumAnalyzerInformation;
    }

    public FrequencyInterval getFrequencyInterval() {
        return frequencyInterval;
    }

    public SpectrumStorageType getStorageType() {
        return storageType;
    }

    public List<ID> getStorageChunkIds() {
        return storageChunkIds;
    }

    public Optional<Integer> getStorageSpectrumsPerChunk() {
        return storageSpectrumsPerChunk;
    }

    public List<Spectrum> getSpectrums() {
        // Returns the copied list itself, so callers that add or remove sweeps change this
        // session's list.
        return spectrums;
    }
}
