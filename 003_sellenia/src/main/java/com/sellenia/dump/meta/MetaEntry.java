/*
 * Holds one timestamped record of typed meta-data elements and turns it into the binary form that
 * MetaWriter appends and MetaEntryReader parses back. Elements keep insertion order and may repeat
 * a type; lookups return the first match or all matches. Serialization and toString look up each
 * type's handler in MetaTypeFactory, so handlers must be registered first. The binary layout is an
 * 8-byte timestamp, a 4-byte element count, then per element a 4-byte type, a 4-byte size and the
 * handler's payload.
 */
package com.sellenia.dump.meta;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class MetaEntry implements Comparable<MetaEntry>{
    
    /**
     * Pairs an element with its type code; the type selects the handler used to write and print
     * it.
     */
    static class MetaElementCapsule{
        
        int    type;
        Object element;
        
        MetaElementCapsule(int type, Object element){
            this.type=type;
            this.element=element;
        }
        
    }
    

    private final long timestamp;
    private final ArrayList<MetaElementCapsule> elements = new ArrayList<MetaElementCapsule>();


    public MetaEntry(long timestamp){
        this.timestamp=timestamp;
        elements.clear();
    }

    public void add(int type, Object element){
        elements.add(new MetaElementCapsule(type, element));
    }
    
    /**
     * Overwrites only the first element with this type and keeps its position; with no match the
     * element is appended at the end.
     */
    public void replace(int type, Object element){
        for (MetaElementCapsule e : elements) {
            if(e.type==type){
                e.element=element;
                return;
            }
        }
        add(type, element);
    }

    /**
     * Sizes the buffer before writing anything: for two kept elements whose handlers report 4 and
     * 8 bytes the total is 12 + (8+4) + (8+8) = 40. Each handler.serialize must write exactly
     * getSize() bytes, because that size is both the buffer reservation and the length recorded
     * before the payload.
     */
    private ByteBuffer serialize(List<MetaElementCapsule> entryData, Set<Integer> removedElements){
        
        int totalSize=12; // timestamp, number of elements        
        for (MetaElementCapsule e : entryData) {
            // Types in removedElements are skipped in the sizing pass, the writing pass and the
            // count, so the header count matches the elements actually written.
            if(removedElements.contains(e.type)){
                continue;
            }
            MetaDataElementHandler handler = MetaTypeFactory.getHandler(e.type);
            totalSize+=8;                                 // type+size
            totalSize+=handler.getSize();                 // handler knows size
        }
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        buffer.putLong(timestamp); 
        buffer.putInt(countNumberOfElements(removedElements));
        
        for (MetaElementCapsule e : entryData) {
            if(removedElements.contains(e.type)){
                continue;
            }
            MetaDataElementHandler handler = MetaTypeFactory.getHandler(e.type);
            buffer.putInt(handler.getType());
            buffer.putInt(handler.getSize());
            if(handler!=null){
                handler.serialize(buffer, e.element);
            }
        }
        
        return buffer;
    }

    private int countNumberOfElements(Set<Integer> removedElements) {
        
        int counter=0;
        for (MetaElementCapsule element : elements) {
            if(removedElements.contains(element.type)){
                continue;
            }
            counter++;
        }
        return counter;
    }
    
    /**
     * Orders entries by timestamp ascending; equal timestamps compare as 0.
     */
    public int compareTo(MetaEntry o) {
        return Long.valueOf(timestamp).compareTo(Long.valueOf(o.timestamp));
    }
    
    public byte[] serialize(Set<Integer> removedElementTypes){
        ByteBuffer buffer = serialize(getElements(), removedElementTypes);
        // The buffer was allocated to exactly the serialized size, so the whole backing array is
        // the record.
        return buffer.array();
    }
    
    public long getTimestamp() {
        return timestamp;
    }

    List<MetaElementCapsule> getElements(){
        return elements;
    }
    
    public boolean hasElementWithType(int type){
        for (MetaElementCapsule element : elements) {
            if(element.type==type){
                return true;
            }
        }
        return false;
    }
    
    public Object getFirstElementByType(int type){
        for (MetaElementCapsule element : elements) {
            if(element.type==type){
                return element.element;
            }
        }
        return null;
    }
    
    public List<Object> getElementsByType(int type){
        ArrayList<Object> result = new ArrayList<Object>();
        for (MetaElementCapsule element : elements) {
            if(element.type==type){
                result.add(element.element);
            }
        }
        return result;
    }
    
    /////////////////////////////////////////////////////////////////
    // Debug output
    /////////////////////////////////////////////////////////////////
    
    DateFormat format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.FULL);
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MetaEntry["+"timestamp:"+format.format(new Date(timestamp))+" "+timestamp+" "+"elementCount:"+elements.size());
        for (MetaElementCapsule e : elements) {
            MetaDataElementHandler handler = MetaTypeFactory.getHandler(e.type);
            buffer.append(", "+handler.getVisibleName()+"="+handler.getVisibleValue(e.element));
        }
        buffer.append("]");
        return buffer.toString();
    }
    
}
