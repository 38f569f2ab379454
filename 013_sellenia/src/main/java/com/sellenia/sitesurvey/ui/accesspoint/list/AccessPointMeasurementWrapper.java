/*
 * Gives a measurement equality over its MAC, network, security and band channel, so a stream of
 * measurements can be collapsed by mapping each one to a wrapper, collecting the wrappers into a
 * hash set and unwrapping them again.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

/**
 * Wraps a measurement so that measurements with the same MAC, network,
 * security and band channel count as duplicates, e.g. when collected into a set.
 */
class AccessPointMeasurementWrapper {
    private AccessPointMeasurement apm;

    public AccessPointMeasurementWrapper(AccessPointMeasurement apm) {
        this.apm = apm;
    }

    public AccessPointMeasurement getApm() {
        return apm;
    }

    @Override
    public int hashCode() {
        // XOR-combines the hashes of the same four fields that equals compares, so wrappers that
        // are equal also hash alike.
        int hash = apm.getMac().hashCode();
        hash ^= apm.getNetwork().hashCode();
        hash ^= apm.getSecurity().hashCode();
        hash ^= apm.getBandChannel().hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This is an exact class match rather than instanceof, so a subclass instance never equals
        // a plain wrapper; a null field on either side throws NullPointerException below.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        AccessPointMeasurementWrapper other = (AccessPointMeasurementWrapper) obj;
        boolean xx = other.apm.getMac().equals(apm.getMac())
                && other.apm.getNetwork().equals(apm.getNetwork())
                && other.apm.getSecurity().equals(apm.getSecurity())
                && other.apm.getBandChannel().equals(apm.getBandChannel());
        return xx;
    }
}
