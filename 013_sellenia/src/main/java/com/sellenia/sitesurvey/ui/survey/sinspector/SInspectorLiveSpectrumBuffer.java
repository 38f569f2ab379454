/*
 * Keeps a rolling, time-limited store of spectrum sweeps from connected analyzers and tells
 * listeners what entered or left it. Each measurement from the device manager is wrapped once and
 * filed in the history cache under its analyzer and under each frequency band it covers. While a
 * focus time is set, it is also filed in a second, focused cache. Each cache drops entries once
 * their sweep end is older than that cache's own retention time. Changes to a cache go to that
 * cache's listener group, both for the specific analyzer and for listeners registered under the
 * unknown-analyzer instance, and a disconnect empties that analyzer's caches.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeSource;
import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.UnknownSpectrumAnalyzer;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SInspectorLiveSpectrumBuffer {

    /**
     * History cache, keyed by analyzer and then by band, with spectra in arrival order. The
     * synchronized blocks in this class lock this map's monitor whenever they touch either cache.
     */
    final Map<SpectrumAnalyzer, Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>> spectrumHistoryMap =
        new HashMap<SpectrumAnalyzer, Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>>();
    /**
     * Focused cache with the same layout. It is filled only while focusTimeMillis is above zero,
     * plus spectra copied in from history when the focus time grows.
     */
    final Map<SpectrumAnalyzer, Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>> focusedSpectrumsMap =
        new HashMap<SpectrumAnalyzer, Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>>();
    /**
     * Retention for the history cache: a spectrum is removed once now >= its sweep end + this
     * value.
     */
    private long bufferTimeMillis;
    /**
     * Retention for the focused cache. While it is 0, new spectra are not filed there, and an
     * expiry pass removes every focused entry whose sweep end is not after now.
     */
    long focusTimeMillis = 0L;
    /**
     * Listeners for history changes, per analyzer. Each list is a CopyOnWriteArrayList, so
     * notifyChange can iterate it after leaving this map's lock.
     */
    private final Map<SpectrumAnalyzer, List<SInspectorLiveSpectrumListener>> listenersMap =
        new HashMap<SpectrumAnalyzer, List<SInspectorLiveSpectrumListener>>();
    /**
     * Listeners for focused-cache changes, per analyzer, with the same list type as listenersMap.
     */
    private final Map<SpectrumAnalyzer, List<SInspectorLiveSpectrumListener>> focusListenersMap =
        new HashMap<SpectrumAnalyzer, List<SInspectorLiveSpectrumListener>>();
    /**
     * Clock reading of the last expiry pass per analyzer. setFocusTimeMillis measures its backfill
     * window from this instant rather than from the current time.
     */
    private final Map<SpectrumAnalyzer, Long> lastCacheClearingBySpecAn = new HashMap<SpectrumAnalyzer, Long>();
    private final TimeSource timeSource;
    
    /**
     * Both callbacks are registered here, so the buffer receives data as soon as it is built. Only
     * disconnects and new measurement sets are acted on.
     */
    public SInspectorLiveSpectrumBuffer(final GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> specAnDeviceManager, long initialBufferTimeMillis, TimeSource timeSource) {
        bufferTimeMillis = initialBufferTimeMillis;
        this.timeSource = timeSource;
        specAnDeviceManager.addConnectedMeasurementDeviceListener(new ConnectedGenericDeviceListener<SpectrumAnalyzer>() {

            @Override
            public void measurementDeviceDisconnected(SpectrumAnalyzer measurementDevice) {
                // Drops every cached spectrum of the analyzer and reports them as removed to both
                // listener groups.
                clear(measurementDevice);
            }

            @Override
            public void measurementDeviceConnected(SpectrumAnalyzer measurementDevice) {
                // nothing to do
            }

            @Override
            public void initialMeasurementDevices(Collection<SpectrumAnalyzer> measurementDevices) {
                // nothing to do
            }
        });
        specAnDeviceManager.addMeasurementDeviceListener(new GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum>() {

            @Override
            public void newMeasurementSet(SpectrumAnalyzer measurementDevice, Spectrum measurementSet) {
                // One wrapper is shared by every band list and by both caches, so listeners see
                // the same instance wherever it appears.
                SInspectorFocusedSpectrum focusedSpectrum = new SInspectorFocusedSpectrum(measurementSet);
                Set<FrequencyBand> frequencyBands = SInspectorUtils.getFrequencyBands(measurementSet);
                
                synchronized (spectrumHistoryMap) {
                    // Each band triggers its own expiry pass with the new spectrum as added, so a
                    // sweep covering two bands is announced twice. Listeners run here while the
                    // history lock is held.
                    for(FrequencyBand frequencyBand : frequencyBands) {
                        addToCache(spectrumHistoryMap, measurementDevice, frequencyBand, focusedSpectrum);
                        // Read under the same lock setFocusTimeMillis takes, so the check and the
                        // filing see one consistent focus time.
                        if(focusTimeMillis > 0L) {
                            addToCache(focusedSpectrumsMap, measurementDevice, frequencyBand, focusedSpectrum);
                        }
                        expireOldSpectrumsForSpecAn(measurementDevice, Collections.singletonList(focusedSpectrum));
                    }
                }
            }
            
        });
    }

    /**
     * Appends to the list for the analyzer and band, creating the inner map and the list on first
     * use. Lists therefore keep arrival order, and adding the same spectrum twice stores it twice.
     */
    void addToCache(
        Map<SpectrumAnalyzer, Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>> cache, SpectrumAnalyzer measurementDevice,
        FrequencyBand frequencyBand, SInspectorFocusedSpectrum focusedSpectrum) {
        Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>> bySpecAn = cache.get(measurementDevice);
        
        if(bySpecAn == null) {
            bySpecAn = new HashMap<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>();
            cache.put(measurementDevice, bySpecAn);
        }
        
        LinkedList<SInspectorFocusedSpectrum> bySpecAnByFreqBand = bySpecAn.get(frequencyBand);
        
        if(bySpecAnByFreqBand == null) {
            bySpecAnByFreqBand = new LinkedList<SInspectorFocusedSpectrum>();
            bySpecAn.put(frequencyBand, bySpecAnByFreqBand);
        }
        
        bySpecAnByFreqBand.add(focusedSpectrum);
    }
    
    /**
     * Runs an expiry pass with nothing added for every analyzer present in either cache.
     * Collecting the keys into a set means an analyzer found in both caches is processed once.
     */
    public void expireOldSpectrums() {
        Set<SpectrumAnalyzer> specAnsItBuffered = new HashSet<SpectrumAnalyzer>();
        specAnsItBuffered.addAll(spectrumHistoryMap.keySet());
        specAnsItBuffered.addAll(focusedSpectrumsMap.keySet());
        for (SpectrumAnalyzer spectrumAnalyzer : specAnsItBuffered) {
            expireOldSpectrumsForSpecAn(spectrumAnalyzer, Collections.<SInspectorFocusedSpectrum> emptyList());
        }
    }
    
    /**
     * Removes spectra past each cache's retention for one analyzer, using a single clock reading,
     * then notifies. History listeners always receive the added list. Focus listeners receive it
     * only when focusTimeMillis is above zero, which matches whether the spectrum was filed in the
     * focused cache.
     */
    void expireOldSpectrumsForSpecAn(SpectrumAnalyzer measurementDevice, List<SInspectorFocusedSpectrum> added) {
        List<SInspectorFocusedSpectrum> expiredSpectrums;
        List<SInspectorFocusedSpectrum> expiredFocused;
        List<SInspectorFocusedSpectrum> addedFocused;
        final long timeMillis = timeSource.now().asJavaUtilDate().getTime();
        // Stored even when the analyzer has nothing cached. setFocusTimeMillis skips analyzers
        // that have no entry here.
        lastCacheClearingBySpecAn.put(measurementDevice, timeMillis);
        
        synchronized (spectrumHistoryMap) {
            expiredSpectrums = expireFromCache(spectrumHistoryMap, measurementDevice, bufferTimeMillis, timeMillis);
            expiredFocused = expireFromCache(focusedSpectrumsMap, measurementDevice, focusTimeMillis, timeMillis);
            addedFocused = focusTimeMillis > 0L ? added : Collections.<SInspectorFocusedSpectrum> emptyList();
        }
        
        // Focus listeners get the added list only while the focused cache accepts new spectra, and
        // each group gets only its own cache's expired spectra. With no change in either list, no call is made.
        if (!added.isEmpty() || !expiredSpectrums.isEmpty()) {
            notifyChange(listenersMap, measurementDevice, added, expiredSpectrums);
        }
        if(!addedFocused.isEmpty() || !expiredFocused.isEmpty()) {
            notifyChange(focusListenersMap, measurementDevice, addedFocused, expiredFocused);
        }
    }

    /**
     * Walks every band list of the analyzer and unlinks entries whose sweep end plus retention is
     * at or before timeMillis. Example: with sweep end 10000 and retention 5000, the entry is kept
     * at 14999 and expired at 15000. Emptied band lists and the analyzer's entry stay in the map.
     */
    private List<SInspectorFocusedSpectrum> expireFromCache(
        Map<SpectrumAnalyzer, Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>> cache, SpectrumAnalyzer measurementDevice,
        long retentionMillis, long timeMillis) {
        List<SInspectorFocusedSpectrum> expiredSpectrums = new ArrayList<SInspectorFocusedSpectrum>();
        
        Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>> bySpecAn =
            cache.get(measurementDevice);
        
        if(bySpecAn != null) {
            for(LinkedList<SInspectorFocusedSpectrum> spectrums : bySpecAn.values()) {
                Iterator<SInspectorFocusedSpectrum> spectrumsIt = spectrums.iterator();
                
                while(spectrumsIt.hasNext()) {
                    SInspectorFocusedSpectrum spectrum = spectrumsIt.next();
                    if(timeMillis >= spectrum.getSpectrum().getSweepEnd().getTime() + retentionMillis) {
                        expiredSpectrums.add(spectrum);
                        spectrumsIt.remove();
                    }
                }
            }
        }
        return expiredSpectrums;
    }

    /**
     * Calls the analyzer's own listeners first, then those registered under the
     * UnknownSpectrumAnalyzer instance, which therefore hear about every analyzer. Only the list
     * lookups are locked; the listener calls run outside this map's lock.
     */
    private void notifyChange(
        Map<SpectrumAnalyzer, List<SInspectorLiveSpectrumListener>> listenersByDevice, SpectrumAnalyzer measurementDevice, List<SInspectorFocusedSpectrum> added,
        List<SInspectorFocusedSpectrum> expired) {
        
        List<SInspectorLiveSpectrumListener> listeners;
        List<SInspectorLiveSpectrumListener> unknownListeners;
        
        synchronized (listenersByDevice) {
            listeners = listenersByDevice.get(measurementDevice);
            unknownListeners = listenersByDevice.get(UnknownSpectrumAnalyzer.getInstance());
        }
        
        if (listeners != null) {
            for(SInspectorLiveSpectrumListener listener : listeners) {
                listener.addedOrRemoved(measurementDevice, added, expired);
            }
        }
        if(unknownListeners != null) {
            for(SInspectorLiveSpectrumListener listener : unknownListeners) {
                listener.addedOrRemoved(measurementDevice, added, expired);
            }
        }
    }

    /**
     * Returns a new list copied under the lock, in arrival order, or an empty list when the
     * analyzer or band has no entry. Later cache changes do not alter the returned list.
     */
    public List<SInspectorFocusedSpectrum> getSpectrumsFor(SpectrumAnalyzer specAn, FrequencyBand frequencyBand) {
        List<SInspectorFocusedSpectrum> returnValue = new ArrayList<SInspectorFocusedSpectrum>();
        synchronized (spectrumHistoryMap) {
            Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>> bySpecAn = spectrumHistoryMap.get(specAn);
            if (bySpecAn != null) {
                LinkedList<SInspectorFocusedSpectrum> spectrums = bySpecAn.get(frequencyBand);
                if (spectrums != null) {
                    for (SInspectorFocusedSpectrum spectrum : spectrums) {
                        returnValue.add(spectrum);
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Gathers the band's history from all analyzers, then sorts it by the start of each spectrum's
     * time interval so that analyzers interleave chronologically. The sort runs after the lock is
     * released.
     */
    public List<SInspectorFocusedSpectrum> getSpectrumsByBand(FrequencyBand frequencyBand) {
        List<SInspectorFocusedSpectrum> returnValue = new ArrayList<SInspectorFocusedSpectrum>();
        synchronized (spectrumHistoryMap) {
            for(Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>> bySpecAn : spectrumHistoryMap
                .values()) {
                LinkedList<SInspectorFocusedSpectrum> spectrums = bySpecAn.get(frequencyBand);
                if(spectrums != null) {
                    for(SInspectorFocusedSpectrum spectrum : spectrums) {
                        returnValue.add(spectrum);
                    }
                }
            }
        }

        Collections.sort(returnValue, new Comparator<SInspectorFocusedSpectrum>() {

            @Override
            public int compare(SInspectorFocusedSpectrum one, SInspectorFocusedSpectrum two) {
                return one.getSpectrum().getTimeInterval().start().compareTo(two.getSpectrum().getTimeInterval().start());
            }
        });

        return returnValue;
    }
    
    public long getBufferTimeMillis() {
        return bufferTimeMillis;
    }
    
    /**
     * Takes effect at once: each analyzer in the history cache gets an expiry pass, so shrinking
     * the time reports the dropped spectra immediately. Growing it cannot restore spectra that are
     * already gone.
     */
    public void setBufferTimeMillis(long newBufferTimeMillis) {
        bufferTimeMillis = newBufferTimeMillis;    
        for (SpectrumAnalyzer spectrumAnalyzer : spectrumHistoryMap.keySet()) {
            expireOldSpectrumsForSpecAn(spectrumAnalyzer, Collections.<SInspectorFocusedSpectrum> emptyList());
        }
    }

    /**
     * Growing the focus time backfills the focused cache from history. Keeping or shrinking it
     * just reruns expiry over all analyzers with the new value.
     */
    public void setFocusTimeMillis(long newFocusTimeMillis) {
        synchronized(spectrumHistoryMap) {
            long oldFocusTimeMillis = focusTimeMillis;
            focusTimeMillis = newFocusTimeMillis;
            
            // The backfill takes sweep ends inside the open interval (t - new, t - old), where t
            // is that analyzer's last expiry time. Example: with t=100000, old=5000 and new=20000,
            // it takes sweep ends from 80001 to 94999. Entries at or before 95000 were the ones
            // the old value removed at t.
            if(oldFocusTimeMillis < newFocusTimeMillis) {
                for(SpectrumAnalyzer spectrumAnalyzer : spectrumHistoryMap.keySet()) {
                    Long timeMillis = lastCacheClearingBySpecAn.get(spectrumAnalyzer);
                    if(timeMillis == null) {
                        continue;
                    }
                    Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>> spectrumHistoryBySpecAn = spectrumHistoryMap.get(spectrumAnalyzer);
                    List<SInspectorFocusedSpectrum> added = new LinkedList<SInspectorFocusedSpectrum>();
                    for(FrequencyBand frequencyBand : spectrumHistoryBySpecAn.keySet()) {
                        for(SInspectorFocusedSpectrum focusedSpectrum : spectrumHistoryBySpecAn.get(frequencyBand)) {
                            if(focusedSpectrum.getSpectrum().getSweepEnd().getTime() > timeMillis - newFocusTimeMillis &&
                                focusedSpectrum.getSpectrum().getSweepEnd().getTime() < timeMillis - oldFocusTimeMillis) {
                                added.add(focusedSpectrum);
                                addToCache(focusedSpectrumsMap, spectrumAnalyzer, frequencyBand, focusedSpectrum);
                            }
                        }
                    }
                    if(!added.isEmpty()) {
                        // Only additions are reported; anything that has since aged out is left
                        // for the next expiry pass.
                        notifyChange(focusListenersMap, spectrumAnalyzer, added, Collections.<SInspectorFocusedSpectrum> emptyList());
                    }
                }
            } else {
                // Called while this lock is held. The reentrant monitor lets
                // expireOldSpectrumsForSpecAn acquire it again.
                expireOldSpectrums();
            }
        }
    }

    /**
     * The loop ends because clear removes the analyzer's key from the history map. Analyzers
     * present only in the focused cache are not visited.
     */
    public void clearAll() {
        while (!spectrumHistoryMap.isEmpty()) {
            SpectrumAnalyzer spectrumAnalyzer = spectrumHistoryMap.keySet().iterator().next();
            clear(spectrumAnalyzer);
        }
    }
    
    /**
     * Removes the analyzer from both caches under the lock, then notifies each group with
     * everything as expired and nothing added. A group whose cache held nothing is skipped.
     */
    public void clear(SpectrumAnalyzer measurementDevice) {
        List<SInspectorFocusedSpectrum> expiredSpectrums;
        List<SInspectorFocusedSpectrum> expiredFocused;
        synchronized (spectrumHistoryMap) {
            expiredSpectrums = clearCache(spectrumHistoryMap, measurementDevice);
            expiredFocused = clearCache(focusedSpectrumsMap, measurementDevice);
        }
        if (!expiredSpectrums.isEmpty()) {
            notifyChange(listenersMap, measurementDevice, Collections.<SInspectorFocusedSpectrum> emptyList(), expiredSpectrums);
        }
        if(!expiredFocused.isEmpty()) {
            notifyChange(focusListenersMap, measurementDevice, Collections.<SInspectorFocusedSpectrum> emptyList(), expiredFocused);
        }
    }

    /**
     * Detaches the analyzer's whole band map and returns its spectra in band-map iteration order.
     * The detached lists are emptied after copying.
     */
    private List<SInspectorFocusedSpectrum> clearCache(
        Map<SpectrumAnalyzer, Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>>> cache, SpectrumAnalyzer measurementDevice) {
        List<SInspectorFocusedSpectrum> returnValue = new ArrayList<SInspectorFocusedSpectrum>();
        Map<FrequencyBand, LinkedList<SInspectorFocusedSpectrum>> expired =
            cache.remove(measurementDevice);
        if (expired != null) {
            for (LinkedList<SInspectorFocusedSpectrum> spectrums : expired.values()) {
                for (SInspectorFocusedSpectrum spectrum : spectrums) {
                    returnValue.add(spectrum);
                }
                spectrums.clear();
            }
        }
        return returnValue;
    }

    public void addLiveSpectrumlistener(SpectrumAnalyzer device, SInspectorLiveSpectrumListener listener) {
        addSpectrumlistenerFinal(listenersMap, device, listener);
    }

    public void addFocusedSpectrumlistener(SpectrumAnalyzer device, SInspectorLiveSpectrumListener listener) {
        addSpectrumlistenerFinal(focusListenersMap, device, listener);
    }
    
    /**
     * Creates the analyzer's list on first registration. Registering the same listener twice makes
     * it fire twice per change.
     */
    private void addSpectrumlistenerFinal(Map<SpectrumAnalyzer, List<SInspectorLiveSpectrumListener>> listeners, SpectrumAnalyzer device, SInspectorLiveSpectrumListener listener) {
        synchronized (listeners) {
            List<SInspectorLiveSpectrumListener> liveListeners = listeners.get(device);
            
            if (liveListeners == null) {
                liveListeners = new CopyOnWriteArrayList<SInspectorLiveSpectrumListener>();
                listeners.put(device, liveListeners);
            }
            
            liveListeners.add(listener);
        }
    }
    
    
    
    public void removeLiveSpectrumlistener(SpectrumAnalyzer device, SInspectorLiveSpectrumListener listener) {
        removeSpectrumlistenerFinal(listenersMap, device, listener);
    }
    
    public void removeFocusedSpectrumlistener(SpectrumAnalyzer device, SInspectorLiveSpectrumListener listener) {
        removeSpectrumlistenerFinal(focusListenersMap, device, listener);
    }
    
    /**
     * Removes one occurrence and drops the analyzer's entry once its list is empty, so
     * notifyChange finds null rather than an empty list. An unknown device or listener is ignored.
     */
    public void removeSpectrumlistenerFinal(Map<SpectrumAnalyzer, List<SInspectorLiveSpectrumListener>> listeners, SpectrumAnalyzer device, SInspectorLiveSpectrumListener listener) {
        synchronized (listeners) {
            List<SInspectorLiveSpectrumListener> liveListeners = listeners.get(device);
            
            if (liveListeners != null) {
                liveListeners.remove(listener);
                if (liveListeners.isEmpty()) {
                    listeners.remove(device);
                }
            }
        }
    }

    
}
