/*
 * Records one spectrum capture session: an analyzer UUID, start and end times, a storage format
 * from the nested StorageTypeEnum, ranges as SpectrumPart entries, sweep timings as SpectrumSweep
 * entries, and chunk UUIDs with a sweeps-per-chunk count. The list fields start null rather than
 * empty, unlike the container classes, so callers must null-check them before iterating. The
 * nested enum converts between stored text codes and constants through getValue and fromValue.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): SpectrumSession.
 */
public class SpectrumSession {
    private UUID spectrumAnalyzerInformationId;
    private Long startTime;
    private Long endTime;
    private StorageTypeEnum storageType;
    private List<SpectrumPart> spectrumParts;
    private List<SpectrumSweep> sweeps;
    /**
     * Chunk UUIDs and sweepsPerChunk are stored independently. Nothing checks that the chunk count
     * fits the number of sweeps.
     */
    private List<UUID> chunks;
    private Integer sweepsPerChunk;

    public UUID getSpectrumAnalyzerInformationId() {
        return spectrumAnalyzerInformationId;
    }

    public void setSpectrumAnalyzerInformationId(UUID spectrumAnalyzerInformationId) {
        this.spectrumAnalyzerInformationId = spectrumAnalyzerInformationId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public StorageTypeEnum getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageTypeEnum storageType) {
        this.storageType = storageType;
    }

    public List<SpectrumPart> getSpectrumParts() {
        return spectrumParts;
    }

    public void setSpectrumParts(List<SpectrumPart> spectrumParts) {
        this.spectrumParts = spectrumParts;
    }

    public List<SpectrumSweep> getSweeps() {
        return sweeps;
    }

    public void setSweeps(List<SpectrumSweep> sweeps) {
        this.sweeps = sweeps;
    }

    public List<UUID> getChunks() {
        return chunks;
    }

    public void setChunks(List<UUID> chunks) {
        this.chunks = chunks;
    }

    public Integer getSweepsPerChunk() {
        return sweepsPerChunk;
    }

    public void setSweepsPerChunk(Integer sweepsPerChunk) {
        this.sweepsPerChunk = sweepsPerChunk;
    }

    /**
     * Each constant's text code equals its own name, so getValue and name() return the same string
     * for both constants.
     */
    public static enum StorageTypeEnum {
        COMPACT("COMPACT"),
        COMPRESSED("COMPRESSED");

        private final String value;

        StorageTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static StorageTypeEnum fromValue(String value) {
            // Scans the constants in declaration order with case-sensitive equals, so "compact"
            // gives null. A null argument also gives null, because the stored code's equals(null)
            // is false.
            for (StorageTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
