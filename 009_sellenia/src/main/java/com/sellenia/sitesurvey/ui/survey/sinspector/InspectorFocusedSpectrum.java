/*
 * Wraps a Spectrum with a per-object serial number so that each wrapper has its own identity.
 * Equality and hashing use only that number, so two wrappers of the same spectrum are not equal.
 * The spectrum itself is read through getSpectrum.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.spectrum.Spectrum;

import java.util.concurrent.atomic.AtomicInteger;

public class InspectorFocusedSpectrum {

    /**
     * Shared by every instance and starting at 0; getAndIncrement gives concurrent constructors
     * distinct ids.
     */
    private static final AtomicInteger instanceIdCtr = new AtomicInteger(0); 
    
    private final int instanceId;
    private final Spectrum spectrum;

    public InspectorFocusedSpectrum(Spectrum spectrum) {
        this.spectrum = spectrum;
        this.instanceId = instanceIdCtr.getAndIncrement(); 
    }

    public Spectrum getSpectrum() {
        return this.spectrum;
    }

    @Override
    public String toString() {
        return "SInspectorFocusedSpectrum [spectrum=" + this.spectrum + ", instanceId=" + this.instanceId + "]";
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    /**
     * Depends on instanceId alone, matching equals; the wrapped spectrum plays no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.instanceId;
        return result;
    }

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
        InspectorFocusedSpectrum other = (InspectorFocusedSpectrum) obj;
        if (this.instanceId != other.instanceId) {
            return false;
        }
        return true;
    }
    
}
