package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumAnalyzerListener;
import com.sellenia.client.esp.SpectrumListener;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class which receives {@link Spectrum}s and stores them until their lifetime is up.
 */
public class InspectorLiveSpectrumBuffer {

    /**
     * Stores all spectrums per frequency band, up to the retention time.
     */
    Map<FrequencyBand, LinkedList<InspectorFocusedSpectrum>> spectrumHistory = new HashMap<>();

    /**
     * Values stored from when the focus was active.
     */
    Map<FrequencyBand, LinkedList<InspectorFocusedSpectrum>> focusedSpectrums = new HashMap<>();

    private long bufferTimeMillis;
    long focusTimeMillis = 0L;

    private List<InspectorLiveSpectrumListener> focusListeners = new ArrayList<>();

    /**
     * Time of the last expiry pass. Focus expansion uses it as "now". Null until the first pass
     * and after a disconnect.
     */
    Long lastCacheClearing = null;

    private final TimeSource timeSource;

    public InspectorLiveSpectrumBuffer(long bufferTimeMillis, TimeSource timeSource) {
        this.bufferTimeMillis = bufferTimeMillis;
        this.timeSource = timeSource;

        Sidekick.SIDEKICK.addSpectrumAnalyzerListener(new SpectrumAnalyzerListener() {
            @Override
            public void spectrumAnalyzerDisconnected(EspSpectrumAnalyzer spectrumAnalyzer) {
                // Resetting lastCacheClearing stops a later focus expansion from backfilling
                // against a time from the old connection.
                clear();
                lastCacheClearing = null;
            }
        });

        Sidekick.SIDEKICK.addSpectrumListener(new SpectrumListener() {

            @Override
            public void newSpectrum(Spectrum spectrum) {
                // One wrapper is shared by every band and both caches. A spectrum spanning two
                // bands therefore appears in each band's list and is reported once per band on
                // expiry or clear.
                InspectorFocusedSpectrum focusedSpectrum = new InspectorFocusedSpectrum(spectrum);

                Set<FrequencyBand> bands = InspectorUtils.getFrequencyBands(spectrum);
                synchronized (spectrumHistory) {
                    for (FrequencyBand band : bands) {
                        addToCache(spectrumHistory, band, focusedSpectrum);
                        // Focused spectra are only collected while focusTimeMillis is positive.
                        if (focusTimeMillis > 0) {
                            addToCache(focusedSpectrums, band, focusedSpectrum);
                        }
                    }
                    // Runs inside the lock, which synchronized allows to be taken again, so
                    // listeners are notified while it is held.
                    expireOldSpectrumsForSpecAn(Collections.singletonList(focusedSpectrum));
                }
            }

        });
    }

    /**
     * Stores a single spectrum in the given buffer, no expire checks.
     */
    void addToCache(Map<FrequencyBand, LinkedList<InspectorFocusedSpectrum>> storage, FrequencyBand band, InspectorFocusedSpectrum newValue) {
        // Appends in arrival order. Expiry scans from the head and relies on that order.
        storage.computeIfAbsent(band, frequency -> new LinkedList<>()).add(newValue);
    }

    public void expireOldSpectrums() {
        expireOldSpectrumsForSpecAn(Collections.emptyList());
    }

    /**
     * Only focus removals and, while focusTimeMillis is positive, the given additions are reported.
     * Spectra dropped from the history alone raise no event.
     */
    void expireOldSpectrumsForSpecAn(List<InspectorFocusedSpectrum> spectrumsToConsider) {
        long currentMillis = timeSource.now().asJavaUtilDate().getTime();
        lastCacheClearing = currentMillis;

        // remove expired spectrums
        List<InspectorFocusedSpectrum> removed;
        List<InspectorFocusedSpectrum> added;
        synchronized (spectrumHistory) {
            expireFromCache(this.bufferTimeMillis, currentMillis, spectrumHistory);
            removed = expireFromCache(this.focusTimeMillis, currentMillis, focusedSpectrums);
            added = focusTimeMillis > 0 ? spectrumsToConsider : Collections.<InspectorFocusedSpectrum> emptyList();
        }

        if (!added.isEmpty() || !removed.isEmpty()) {
            // notify listeners
            notifyChange(added, removed);
        }
    }

    private List<InspectorFocusedSpectrum> expireFromCache(long cacheDuration, long currentMillis, Map<FrequencyBand, LinkedList<InspectorFocusedSpectrum>> cache) {
        List<InspectorFocusedSpectrum> removed = new ArrayList<InspectorFocusedSpectrum>();
        for (LinkedList<InspectorFocusedSpectrum> spectrums : cache.values()) {
            Iterator<InspectorFocusedSpectrum> iterator = spectrums.iterator();
            while (iterator.hasNext()) {
                InspectorFocusedSpectrum first = iterator.next();
                long firstEndMillis = first.getSpectrum().getSweepEnd().getTime();
                // Inclusive bound: duration 5000 and sweep end 1000 expire at 6000. With
                // focusTimeMillis 0, every focused spectrum expires on the next pass.
                if (currentMillis >= firstEndMillis + cacheDuration) {
                    removed.add(first);
                    iterator.remove();
                } else {
                    break; // ensure all older ones fail this check as well
                }
            }
        }
        return removed;
    }

    private void notifyChange(List<InspectorFocusedSpectrum> added, List<InspectorFocusedSpectrum> removed) {
        List<InspectorLiveSpectrumListener> listeners;
        synchronized (this.focusListeners) {
            listeners = new ArrayList<>(this.focusListeners);
        }
        for (InspectorLiveSpectrumListener softInspectorSpectrumListener : listeners) {
            softInspectorSpectrumListener.addedOrRemoved(added, removed);
        }
    }

    /**
     * Retrieves an ordered list of all spectrums of the given band in the current buffer, sorted by the start of their time interval.
     */
    public List<InspectorFocusedSpectrum> getSpectrumsByBand(FrequencyBand band) {
        // Copies under the lock and sorts outside it. Returns a new list, empty for an unknown
        // band, ordered by interval start, not by sweep end.
        List<InspectorFocusedSpectrum> result = new ArrayList<>();
        synchronized (spectrumHistory) {
            LinkedList<InspectorFocusedSpectrum> spectrums = spectrumHistory.get(band);
            if (spectrums != null) {
                for (InspectorFocusedSpectrum spectrum : spectrums) {
                    result.add(spectrum);
                }
            }
        }
        Collections.sort(result, new Comparator<InspectorFocusedSpectrum>() {
            @Override
            public int compare(InspectorFocusedSpectrum o1, InspectorFocusedSpectrum o2) {
                return o1.getSpectrum().getTimeInterval().start().compareTo(o2.getSpectrum().getTimeInterval().start());
            }
        });
        return result;
    }

    public long getBufferTimeMillis() {
        return this.bufferTimeMillis;
    }

    public void setBufferTimeMillis(long bufferTimeMillis) {
        this.bufferTimeMillis = bufferTimeMillis;
        // Applies at once: shrinking drops older spectra immediately.
        expireOldSpectrumsForSpecAn(Collections.emptyList());
    }

    public void setFocusTimeMillis(long focusTimeMillis) {
        synchronized (spectrumHistory) {
            long oldFocusTimeMillis = this.focusTimeMillis;
            this.focusTimeMillis = focusTimeMillis;

            if (oldFocusTimeMillis < focusTimeMillis) {
                // focusList expands: for each frequency band
                if (lastCacheClearing != null) {
                    // .. look through `spectrumHistory` and copy all items that `(lastCacheClearing - focusTimeMillis) < value.time < (lastCacheClearing - oldFocusTimeMillis)` to `focusedSpectrums`
                    //     - raise one `addedOrRemoved` event for all copied items
                    List<InspectorFocusedSpectrum> added = new LinkedList<>();
                    for (FrequencyBand band : spectrumHistory.keySet()) {
                        LinkedList<InspectorFocusedSpectrum> bandAdded = new LinkedList<>();
                        for (InspectorFocusedSpectrum spectrum : spectrumHistory.get(band)) {
                            long sweepEndTime = spectrum.getSpectrum().getSweepEnd().getTime();
                            // Strict bounds: with lastCacheClearing 100000, old 2000 and new 5000,
                            // sweep ends in (95000, 98000) are copied. Backfilled entries go ahead of
                            // newer ones in each band's list.
                            if (sweepEndTime > (lastCacheClearing - focusTimeMillis) && sweepEndTime < (lastCacheClearing - oldFocusTimeMillis)) {
                                added.add(spectrum);
                                bandAdded.add(spectrum);
                            }
                        }
                        if (!bandAdded.isEmpty()) {
                            focusedSpectrums.computeIfAbsent(band, frequency -> new LinkedList<>()).addAll(0, bandAdded);
                        }
                    }
                    // notify new spectra
                    if (!added.isEmpty()) {
                        notifyChange(added, Collections.emptyList());
                    }
                }
            } else {
                // focusList shrinks: scan through `focusedSpectrums`, running `expireOldSpectrums`
                // since focusList expansion refills old spectra from `spectrumHistory` into `focusedSpectrums`, cached content still contains all spectra from `now` to `now - focusTimeMillis`
                expireOldSpectrums();
            }
        }
    }

    @SuppressWarnings("checkstyle:DesignForExtension")
    public void clearAll() {
        clear();
    }

    /**
     * Removes all cached data, even if its already expired, and notifies listeners of the removed focused spectrums.
     */
    @SuppressWarnings("checkstyle:WhitespaceAfter")
    public void clear() {
        List<InspectorFocusedSpectrum> formerFocusSpectrums;

        synchronized (spectrumHistory) {
            clearCache(spectrumHistory);
            // Only focused spectra are reported; history is dropped silently.
            formerFocusSpectrums = clearCache(focusedSpectrums);
        }

        if (!formerFocusSpectrums.isEmpty()) {
            // notify listeners
            notifyChange(Collections.emptyList(), formerFocusSpectrums);
        }
    }

    private List<InspectorFocusedSpectrum> clearCache(Map<FrequencyBand, LinkedList<InspectorFocusedSpectrum>> cache) {
        List<InspectorFocusedSpectrum> cacheContent = new ArrayList<InspectorFocusedSpectrum>();
        for (LinkedList<InspectorFocusedSpectrum> spectrums : cache.values()) {
            cacheContent.addAll(spectrums);
            spectrums.clear();
        }
        cache.clear();
        return cacheContent;
    }

    public void addFocusedSpectrumlistener(InspectorLiveSpectrumListener listener) {
        synchronized (this.focusListeners) {
            this.focusListeners.add(listener);
        }
    }

    public void removeFocusedSpectrumlistener(InspectorLiveSpectrumListener listener) {
        synchronized (this.focusListeners) {
            this.focusListeners.remove(listener);
        }
    }
}
