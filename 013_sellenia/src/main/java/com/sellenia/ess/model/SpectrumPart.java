/*
 * Describes one scanned range as five boxed numbers. Each stays null until set and is stored
 * without any range or ordering check.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): SpectrumPart.
 */
public class SpectrumPart {
    /**
     * Nothing here checks that startFreq lies below endFreq, or that binCount agrees with the span
     * divided by resolutionFreq. Any such relation must be kept by whoever fills the object.
     */
    private Double startFreq;
    private Double endFreq;
    private Double resolutionFreq;
    private Long stepDwellTime;
    private Integer binCount;

    public Double getStartFreq() {
        return startFreq;
    }

    public void setStartFreq(Double startFreq) {
        this.startFreq = startFreq;
    }

    public Double getEndFreq() {
        return endFreq;
    }

    public void setEndFreq(Double endFreq) {
        this.endFreq = endFreq;
    }

    public Double getResolutionFreq() {
        return resolutionFreq;
    }

    public void setResolutionFreq(Double resolutionFreq) {
        this.resolutionFreq = resolutionFreq;
    }

    public Long getStepDwellTime() {
        return stepDwellTime;
    }

    public void setStepDwellTime(Long stepDwellTime) {
        this.stepDwellTime = stepDwellTime;
    }

    public Integer getBinCount() {
        return binCount;
    }

    public void setBinCount(Integer binCount) {
        this.binCount = binCount;
    }
}
