/*
 * Keeps samples ordered by their time offset from the first timestamp added. The ring holds pooled
 * Sample objects, with head at the oldest slot and tail at the next free one, so one slot always
 * stays empty. add appends in-order samples at tail and places out-of-order ones with findIndex,
 * shifting later samples forward. forEachInRange uses the same lower-bound search to start range
 * scans. Per-signal links in slotByKey and each sample's channel are adjusted during shifts and
 * evictions.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;

import java.util.Arrays;

/**
 * Fixed-capacity ring buffer of {@link Sample} records, maintains a chain per
 * signal key to allow efficient sorted insertion and retrieval by timestamp.
 */
public class SampleRingBuffer {

	private Sample[] samples;
	private short[] slotByKey;  // head index of the chain for each key, -1 for empty
	private int head;
    private int tail;
    /**
     * -1 means no sample has arrived since construction or reset; the first add sets it.
     */
    private long baseTime = -1;
    /**
     * Two pooled Samples used alternately to carry displaced samples during a shift without
     * allocating.
     */
    private Sample[] scratch = new Sample[] { new Sample(), new Sample() };
    Marker marker;
    
    /**
     * Capacity maxSamples holds at most maxSamples - 1 samples, since head == tail means empty;
     * signals passed to add must be below maxSignals because they index slotByKey and marker.
     */
    public SampleRingBuffer(short maxSignals, short maxSamples) {
        samples = new Sample[maxSamples];
        slotByKey = new short[maxSignals];  
        for (int i = 0; i < samples.length; i++) {
            samples[i] = new Sample();
        }
        Arrays.fill(slotByKey, (short)-1);
        head = tail = 0;
        marker = new Marker(maxSignals);
    }
    
    /**
     * Only the pointers and chain heads are reset; slot contents stay until later adds overwrite
     * them.
     */
    public void reset() {
        head = tail = 0;
        baseTime = -1;
        Arrays.fill(slotByKey, (short)-1);
    }
    
	public boolean isEmpty() {
		return head == tail;
	}
    
    public void add(long timestamp, int signal, float level) {
        if (baseTime < 0) {
            baseTime = timestamp;
        }
        // The offset is truncated to int, so spans beyond the int range wrap; a timestamp before
        // baseTime gives a negative offset that sorts first.
        int relative = (int)(timestamp-baseTime);
        int nextTail = (tail+1) % samples.length;
        // When full, a sample newer than the oldest evicts it, and one at or before the oldest is
        // dropped unchanged: capacity 4 holding offsets 5, 8, 9 drops a new 3 but evicts 5 for a
        // new 7.
        if (nextTail == head) {
            if (samples[head].timestamp < relative) {
                removeOldest();
            } else {
                return;
            }
        }
        int index;
        int prevTail = tail == 0 ? samples.length-1 : tail-1;
        // An empty buffer or an offset below the newest takes the search path; equal or later
        // offsets append at tail.
        if (head == tail || relative < samples[prevTail].timestamp) {
            index = findIndex(timestamp);
            index %= samples.length;
            // Steps past samples with an equal offset, so the new sample lands after them:
            // inserting 20 into 10, 20, 20, 30 places it just before 30.
            while (index != tail) {
                if (samples[index].timestamp > relative) {
                    break;
                }
                index = (index + 1) % samples.length;
            }
        } else {
            // Both branches reduce to tail after the modulo.
            if (tail < head) {
                index = samples.length + tail;
            } else {
                index = tail;
            }
            index %= samples.length;
        }
        int reserved = -1;
        // Moves the samples from index through tail-1 one slot later, so samples[tail] gets the
        // old last sample and slot index is freed for the new one.
        if (index != tail) {
            // shift the samples from index up to tail one slot forward
            marker.clear();
            int prev = -1;
            int next = index;
            int step = 0;
            scratch[0].copyFrom(samples[index]);
            do {
                prev = next;
                next = (next+1) % samples.length;
                int buffer = (step+1) % 2; 
                scratch[buffer].copyFrom(samples[next]);
                // scratch[step % 2] carries the sample displaced in the previous step, while the
                // other scratch saves the one about to be overwritten.
                samples[next].copyFrom(scratch[step % 2]);
                ++step;
                Sample sample = samples[next];
                // A signal's chain head that pointed at the slot this sample came from follows it
                // to its new slot.
                if (slotByKey[sample.signal] == prev) {
                    slotByKey[sample.signal] = (short)next;
                }
                // The marker separates the first shifted sample of each signal from later ones.
                // Later ones get a non-negative channel advanced by one slot. The first one
                // belonging to the incoming signal is recorded as reserved.
                if (marker.hasMark(sample.signal)) {
                    if (sample.channel >= 0) {
                        sample.channel = (short)((sample.channel + 1) % samples.length);
                    }
                } else {
                    marker.setMark(sample.signal);
                    if (sample.signal == signal) {
                        reserved = next;
                    }
                }
            } while (next != tail);
        }
        // With no reserved sample, the new sample links to the signal's previous chain head and
        // becomes the head. Otherwise it takes over the reserved sample's link, and the reserved
        // sample then points to it.
        if (reserved < 0) {
            samples[index].assign(relative, (short)signal, level, slotByKey[signal]);
            slotByKey[signal] = (short)index;
        } else {
            samples[index].assign(relative, (short)signal, level, samples[reserved].channel);
            samples[reserved].channel = (short)index;
        }
        // nextTail was computed before any eviction; removeOldest moves only head, so it is still
        // the slot after tail.
        tail = nextTail;
    }

    void removeOldest() {
        short signal = samples[head].signal;
        // The chain entry is cleared only when it points at the evicted slot.
        if (slotByKey[signal] == head) {
            slotByKey[signal] = -1;
        }
        head = (head+1) % samples.length;
    }

    int findIndex(long timestamp) {
        if (head == tail) {
            return tail;
        }
        int relative = (int)(timestamp-baseTime);
        int beg = head;
        // end uses unwrapped coordinates, so the search runs on plain ints even when the occupied
        // range wraps past the array end; indexes are reduced modulo capacity when read.
        int end = head > tail ? tail + samples.length - 1 : tail - 1;  // end points to the last sample included for comparison
        int mid = (beg + end) / 2;
        return binarySearchIndex(relative, mid, beg, end);
    }
    
    /**
     * Returns the position of the first equal timestamp, or the position where the search stopped if none
     * matches.
     */
    private int binarySearchIndex(int relative, int mid, int beg, int end) {
        // Equal offsets keep the search moving left, and (end-beg)/2 is 0 once end = beg-1, so the
        // result is the first offset at least relative: 20 in 10, 20, 20, 30 returns the first 20,
        // and a value past all samples returns the tail position.
        while (beg <= end) {
            int index = (mid % samples.length);
            int sampleTime = samples[index].timestamp;
            if (sampleTime > relative) {
                end = mid-1;
            } else if (sampleTime < relative) {
                beg = mid+1;
            } else {
                end = mid-1;
            }
            mid = beg+(end-beg)/2;
        }
        return mid;
    }
    
    /**
     * @param filter accepts timestamp, signal and level and returns true to continue iteration, false to stop
     */
    public boolean forEachInRange(long beg, long end, SampleFilter filter) {
        // Both bounds are inclusive: the scan starts at the first sample at or after beg and stops
        // after the last one not later than end; an empty buffer returns true without calling the
        // filter.
        int index = findIndex(beg);
        for(int i;(i=index%samples.length) != tail; ++index) {
            Sample sample = samples[i];
            long time = baseTime + sample.timestamp;
            if (time > end) { // only until end
                break;
            }
            if (!filter.accept(time, sample.signal, sample.level)) {
                return false;
            }
        }
        return true;
    }


    public long getLatestTime() {
        // Meaningful only on a non-empty buffer; the slot before tail holds the newest sample, and
        // adding baseTime restores its absolute time.
        return samples[(tail+samples.length-1) % samples.length].timestamp + baseTime;
    }
}
