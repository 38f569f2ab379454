/*
 * Keeps a sorted set of physical signal source ids together with a Marker whose marks follow the
 * QuantityID numbers of those ids, looked up in the owner's quantityByPhysicalId map. Single adds
 * and removes go through addSourceId and removeSourceId. These touch the Marker only when the set
 * really changed and the id has a QuantityID. retainAll rebuilds the marks from the ids that
 * remain. The filter methods scan the owner's physicalSignalSources and add each key whose
 * SignalSourceInfo matches. getQuantityIDSet turns the current marks into a QuantityIDSet.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.positioning.quantity.PhysicalSignalSourceSet;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityIDSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class SignalSourceIdSet implements PhysicalSignalSourceSet {
    final SignalSourceRegistry owner;
    Set sourceIds;
    /**
     * Sized to the owner's quantityCount at construction. Ids without a QuantityID are stored in
     * the set but leave no mark.
     */
    Marker marker;

    SignalSourceIdSet(SignalSourceRegistry owner) {
        this.owner = owner;
        this.sourceIds = new TreeSet();
        this.marker = new Marker(this.owner.quantityCount);
    }

    boolean addSourceId(long sourceId) {
        // Autoboxes to Long. Adding an id that is already present returns false and leaves the
        // marks as they are.
        boolean modified = this.sourceIds.add(sourceId);
        if (modified) {
            QuantityID qId = (QuantityID) this.owner.quantityByPhysicalId.get(sourceId);
            if (qId != null) {
                this.marker.setMark(qId.getIdNumber());
            }
        }
        return modified;
    }

    boolean removeSourceId(long sourceId) {
        boolean modified = this.sourceIds.remove(sourceId);
        if (modified) {
            QuantityID qId = (QuantityID) this.owner.quantityByPhysicalId.get(sourceId);
            if (qId != null) {
                this.marker.clearMark(qId.getIdNumber());
            }
        }
        return modified;
    }

    @Override
    public void addAllExistingPhysicalSignalSources() {
        // Calls markAll on the Marker and adds every key of quantityByPhysicalId directly,
        // bypassing addSourceId.
        this.marker.markAll();
        this.sourceIds.addAll(this.owner.quantityByPhysicalId.keySet());
    }

    @Override
    public void addByChannel(int channel) {
        Iterator siIter = this.owner.physicalSignalSources.entrySet().iterator();
        while (siIter.hasNext()) {
            Map.Entry entry = (Map.Entry) siIter.next();
            SignalSourceInfo ssInfo = (SignalSourceInfo) entry.getValue();
            // Matching here is on the channel number. The ssid and mac filters below compare
            // strings with equals, so they must match exactly, and addByNetworkAndChannel needs
            // both ssid and channel to match.
            if (ssInfo.channel != channel) continue;
            this.addSourceId(((Long) entry.getKey()).longValue());
        }
    }

    @Override
    public void addBySSID(String ssid) {
        Iterator siIter = this.owner.physicalSignalSources.entrySet().iterator();
        while (siIter.hasNext()) {
            Map.Entry entry = (Map.Entry) siIter.next();
            SignalSourceInfo ssInfo = (SignalSourceInfo) entry.getValue();
            if (!ssInfo.ssid.equals(ssid)) continue;
            this.addSourceId(((Long) entry.getKey()).longValue());
        }
    }

    @Override
    public void addByMac(String mac) {
        Iterator siIter = this.owner.physicalSignalSources.entrySet().iterator();
        while (siIter.hasNext()) {
            Map.Entry entry = (Map.Entry) siIter.next();
            SignalSourceInfo ssInfo = (SignalSourceInfo) entry.getValue();
            if (!ssInfo.mac.equals(mac)) continue;
            this.addSourceId(((Long) entry.getKey()).longValue());
        }
    }

    @Override
    public void addByNetworkAndChannel(String ssid, int channel) {
        Iterator siIter = this.owner.physicalSignalSources.entrySet().iterator();
        while (siIter.hasNext()) {
            Map.Entry entry = (Map.Entry) siIter.next();
            SignalSourceInfo ssInfo = (SignalSourceInfo) entry.getValue();
            if (!ssInfo.ssid.equals(ssid) || ssInfo.channel != channel) continue;
            this.addSourceId(((Long) entry.getKey()).longValue());
        }
    }

    public boolean addBoxedSourceId(Long sourceId) {
        return this.addSourceId(sourceId.longValue());
    }

    /**
     * Each element must be a Long; the result is true when at least one id was new.
     */
    @Override
    public boolean addAll(Collection c) {
        boolean result = false;
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            Long sourceId = (Long) iter.next();
            if (!this.addSourceId(sourceId.longValue())) continue;
            result = true;
        }
        return result;
    }

    @Override
    public void clear() {
        this.sourceIds.clear();
        // Clears both structures so the marks stay consistent with the empty set.
        this.marker.clear();
    }

    @Override
    public boolean contains(Object o) {
        return this.sourceIds.contains(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return this.sourceIds.containsAll(c);
    }

    @Override
    public boolean isEmpty() {
        return this.sourceIds.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.sourceIds.iterator();
    }

    @Override
    public boolean remove(Object o) {
        // Casts to Long before unboxing, so a non-Long argument throws ClassCastException instead
        // of returning false.
        return this.removeSourceId((Long) o);
    }

    @Override
    public boolean removeAll(Collection c) {
        boolean result = false;
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (!this.remove(element)) continue;
            result = true;
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection c) {
        // Clearing and remarking the remaining ids is needed because retainAll on the TreeSet does
        // not report which ids were dropped.
        boolean modified = this.sourceIds.retainAll(c);
        if (modified) {
            this.marker.clear();
            Iterator iter = this.sourceIds.iterator();
            while (iter.hasNext()) {
                Long sourceId = (Long) iter.next();
                QuantityID qId = (QuantityID) this.owner.quantityByPhysicalId.get(sourceId);
                if (qId == null) continue;
                this.marker.setMark(qId.getIdNumber());
            }
        }
        return modified;
    }

    @Override
    public int size() {
        return this.sourceIds.size();
    }

    @Override
    public Object[] toArray() {
        return this.sourceIds.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return this.sourceIds.toArray(a);
    }

    @Override
    public QuantityIDSet getQuantityIDSet() {
        // Each call builds a new QuantityIDSetImpl sized to the owner's quantityCount from the
        // current marks.
        QuantityIDSetImpl quantityIdSet = new QuantityIDSetImpl(this.owner, this.owner.quantityCount);
        quantityIdSet.setMarks(this.marker);
        return quantityIdSet;
    }

    @Override
    public boolean add(Object o) {
        return this.addBoxedSourceId((Long) o);
    }
}
