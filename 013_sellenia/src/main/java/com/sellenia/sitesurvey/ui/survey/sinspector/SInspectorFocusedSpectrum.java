/*
 * Wraps a spectrum with an instance id drawn from a shared counter. Equality and hashing rest on
 * that id alone, and toString shows it. Two wrappers of the same spectrum are therefore different
 * keys in sets and maps, and the wrapped spectrum plays no part in comparison.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.spectrum.Spectrum;

import java.util.concurrent.atomic.AtomicInteger;

public class SInspectorFocusedSpectrum {

    /**
     * Shared by all instances; getAndIncrement hands out 0, 1, 2 and so on atomically.
     */
    private static final AtomicInteger instanceIdCtr = new AtomicInteger(0);

    private final Spectrum spectrum;
    private final int instanceId;

    public SInspectorFocusedSpectrum(Spectrum spectrum) {
        this.spectrum = spectrum;
        this.instanceId = instanceIdCtr.getAndIncrement();
    }

    public Spectrum getSpectrum() {
        return spectrum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SInspectorFocusedSpectrum [spectrum=" + spectrum + ", instanceId=" + instanceId + "]";
    }

    public int getInstanceId() {
        return instanceId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + instanceId;
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SInspectorFocusedSpectrum other = (SInspectorFocusedSpectrum) obj;
        // Only the id is compared; the spectrum field is ignored.
        if (instanceId != other.instanceId) {
            return false;
        }
        return true;
    }

}
