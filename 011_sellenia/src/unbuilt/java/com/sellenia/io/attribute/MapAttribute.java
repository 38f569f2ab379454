/*
 * Serializes, visits, checksums, remaps and merges a Map-valued field of a node by handing each
 * key and each value to two child attributes. The constructor rebinds those child attributes to
 * the key and value fields of an Entry holder. Every operation then copies a map pair into an
 * Entry and lets the child attributes work on that Entry. Write emits the size (or -1 for a null
 * map), then key and value for each pair, and read consumes the same layout, creating the map
 * through the factory when the field is null. Pairs whose key or value is still null after reading
 * are handed to the reader as deferred link actions.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AbstractAttribute;
import com.sellenia.io.Action;
import com.sellenia.io.Attribute;
import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.NodeParseError;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;
import com.sellenia.io.NodeWriterException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapAttribute extends AbstractAttribute {
  /**
   * Holder for one map pair: the child attributes read and write its key and value fields, and as
   * an Action it can be run later to insert the pair.
   */
  public class Entry implements Action {
    Object key;
    Object value;
    Map map;

    Entry(Map map) {
      this.map = map;
      key = null;
      value = null;
    }

    /**
     * Skips the insertion unless both halves are set, so a pair whose key or value was never
     * resolved is not added.
     */
    public void perform() {
      if (isOK()) {
        map.put(key, value);
      }
    }

    public boolean isOK() {
      return key != null && value != null;
    }
  }

  public interface MapFactory {
    public Map createMap();
  }

  Attribute keyAttr;
  Attribute valueAttr;
  MapFactory factory;

  public MapAttribute(Field field,
                      Attribute keyAttr,
                      Attribute valueAttr,
                      final Class mapType) {
    // Builds the map reflectively through mapType's no-argument constructor.
    this(field, keyAttr, valueAttr, new MapFactory() {
      public Map createMap() {
        try {
          return (Map) mapType.newInstance();
        }
        catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    });
  }

  public MapAttribute(Field field,
                      Attribute keyAttr,
                      Attribute valueAttr,
                      MapFactory factory) {
    // The outer attribute's own access path is the map field on the owning node.
    super(new FieldAttributeImp(field));
    this.keyAttr = keyAttr;
    this.valueAttr = valueAttr;
    this.factory = factory;

    // Points the child attributes at Entry's fields, so from here on they access an Entry instead
    // of the owning node; a failure here is only logged.
    try {
      keyAttr.setImp(
          new FieldAttributeImp(Entry.class.getDeclaredField("key")));
      valueAttr.setImp(
          new FieldAttributeImp(Entry.class.getDeclaredField("value")));
    }
    catch (Exception e) {
      logger.error("Exception when creating MapAttribute", e);
    }
  }

  /**
   * Returns the total number of identifier changes reported by the key and value attributes across
   * all pairs.
   */
  public int changeIdentifiers(Object node, Map idMap, Context context)
      throws Exception {
    Map map = (Map) getImp().getObject(node);
    int count = 0;
    if (map != null) {
      Iterator iter = map.entrySet().iterator();
      // One Entry is reused for every pair because each pair is fully handled before the next one
      // is loaded.
      Entry entry = new Entry(map);
      // Rewritten pairs are collected apart from the map, because changing the map while its entry
      // set is being iterated would break the iteration.
      Map updated = new LinkedHashMap();
      boolean modified = false;
      while (iter.hasNext()) {
        Map.Entry e = (Map.Entry) iter.next();
        entry.key = e.getKey();
        entry.value = e.getValue();
        count += keyAttr.changeIdentifiers(entry, idMap, context);
        count += valueAttr.changeIdentifiers(entry, idMap, context);
        // Reference comparison: a pair counts as changed only when an attribute replaced the
        // object, e.g. valueAttr swapping x for y turns {a→x} into {a→y}.
        if (entry.key != e.getKey() || entry.value != e.getValue())
          modified = true;
        // If two remapped keys become equal, the later pair overwrites the earlier one in the
        // rebuilt map.
        updated.put(entry.key, entry.value);
      }
      // The map is rewritten only when something changed, and clearing and refilling keeps the
      // same map instance in the field.
      if (modified) {
        map.clear();
        map.putAll(updated);
      }
    }
    return count;
  }

  /**
   * Layout is the size, then key and value for each pair in the map's iteration order; a null map
   * is written as size -1 with nothing after it.
   */
  public void write(Object node, NodeWriter writer)
      throws NodeWriterException {
    Map map;
    try {
      map = (Map) getImp().getObject(node);

      if (map != null) {
        writer.writeSize(map.size());

        Iterator iter = map.entrySet().iterator();
        // Reusing one Entry is enough here since the child attributes only read from it.
        Entry entry = new Entry(map);
        while (iter.hasNext()) {
          Map.Entry e = (Map.Entry) iter.next();
          entry.key = e.getKey();
          entry.value = e.getValue();

          keyAttr.write(entry, writer);
          valueAttr.write(entry, writer);
        }
      }
      else
        writer.writeSize(-1);
    }
    catch (NodeWriterException e) {
      // Writer errors pass through unchanged; any other failure is logged and wrapped with its
      // message.
      throw e;
    }
    catch (Exception e) {
      logger.error("Map write failed", e);
      throw new NodeWriterException("Map writing failed: " + e.getMessage());
    }
  }

  public void read(Object node, NodeReader reader)
      throws NodeReaderException {
    try {
      Map map = (Map) getImp().getObject(node);
      // A size of -1 leaves a null field null, since neither the factory branch nor the loop runs.
      int size = reader.readSize();

      // An existing map is kept and filled, not cleared, so pairs already in it remain.
      if (size >= 0 && map == null) {
        if (factory == null)
          throw new NodeParseError("Map is null!");
        map = factory.createMap();
        getImp().setObject(node, map);
      }

      for (int i = 0; i < size; i++) {
        // A fresh Entry per pair is needed because an incomplete one is kept by the reader as a
        // link action.
        Entry entry = new Entry(map);
        // The entry is the current node while its key and value are read, and it is popped before
        // the result is checked.
        reader.pushNode(entry);

        keyAttr.read(entry, reader);
        valueAttr.read(entry, reader);
        reader.popNode();

        // A key or value still null here, such as a reference not yet resolved, defers the
        // insertion to Entry.perform.
        if (entry.isOK()) {
          map.put(entry.key, entry.value);
        }
        else {
          reader.addLinkAction(entry);
        }
      }
    }
    catch (NodeReaderException e) {
      throw e;
    }
    catch (Exception e) {
      // Only the message of any other exception is carried over.
      throw new NodeReaderException(e.getMessage());
    }
  }

  public void visit(AttributeVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Returns false when any exception occurs while walking the map; the results of the child visits
   * are not checked.
   */
  public boolean visitNode(Object node, NodeVisitor visitor, Context context) {
    try {
      Map map = (Map) getImp().getObject(node);
      if (map != null) {
        Iterator iter = map.entrySet().iterator();
        Entry entry = new Entry(map);
        while (iter.hasNext()) {
          Map.Entry e = (Map.Entry) iter.next();
          entry.key = e.getKey();
          entry.value = e.getValue();
          keyAttr.visitNode(entry, visitor, context);
          valueAttr.visitNode(entry, visitor, context);
        }
      }
    }
    catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Feeds each key, then its value, to the checksum in iteration order; a null map contributes a
   * null marker, while an empty map adds nothing.
   */
  public boolean updateCheckSum(Object node, CheckSum checkSum,
                                Context context)
      throws Exception {
    Map map = (Map) getImp().getObject(node);
    if (map != null) {
      Iterator iter = map.entrySet().iterator();
      Entry entry = new Entry(map);
      while (iter.hasNext()) {
        Map.Entry e = (Map.Entry) iter.next();
        entry.key = e.getKey();
        entry.value = e.getValue();
        keyAttr.updateCheckSum(entry, checkSum, context);
        valueAttr.updateCheckSum(entry, checkSum, context);
      }
    }
    else
      checkSum.updateWithNull();
    return true;
  }

  /**
   * Three-way merge: version0 is the common base, version1 and version2 are edited copies, and the
   * result replaces the contents of version2's map.
   */
  public void mergeChanges(Object version0,
                           Object version1,
                           Object version2,
                           Context context) {
    try {
      if (logger.isDebugEnabled())
        logger.debug("Merging MapAttribute "+getName());
      Map m0 = version0 != null ?
               (Map) getImp().getObject(version0) : null;
      Map m1 = (Map) getImp().getObject(version1);
      Map m2 = (Map) getImp().getObject(version2);

      // all holds every key from the three maps; because m2 is added last, its value is kept for
      // any key present in version2.
      HashMap all = new HashMap();
      HashMap merged = new HashMap();

      if (m0 != null) {
        all.putAll(m0); all.putAll(m1); all.putAll(m2);
        Iterator iter = all.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry e = (Map.Entry) iter.next();
          Object key = e.getKey();
          Object val = e.getValue();

          // bit 1: key in version 0, bit 2: in version 1, bit 4: in version 2
          int flags = 0;
          if (m0 != null && m0.containsKey(key)) flags += 1;
          if (m1.containsKey(key)) flags += 2;
          if (m2.containsKey(key)) flags += 4;

          // Flags 2 or 4 mean a key added on one side only, so it is kept; 6 means added on both
          // sides, and version2's value wins; 7 means present in all, resolved below; 1, 3 and 5
          // mean deleted on at least one side, so the key is dropped.
          switch (flags) {
            case 2:
            case 4:
              merged.put(key, val);
              continue;
            case 6:
              merged.put(key, m2.get(key));
              continue;
            case 7:
              break;
            default: continue;
          }

          // if in all
          Object val0 = m0.get(key);
          Object val1 = m1.get(key);
          Object val2 = m2.get(key);

          // With base a=1: if version1 has 1 and version2 has 2, val1 differs from val2 while val0
          // equals val1, so 2 is taken; if version1 has 3 and version2 has 1, val0 differs from
          // val1, so 3 is taken.
          if (val1.equals(val2)) {
            merged.put(key, val);
          }
          else if (val0.equals(val1)) {
            merged.put(key, val2);
          }
          else { // mismatch
            // TODO possibly merge changes
            merged.put(key, val1);
          }
        }
      }
      else {
        // Without a base the result is the union of both maps, with version2's value winning on
        // shared keys.
        merged.putAll(m1);
        merged.putAll(m2);
      }

      // Writing back into m2 keeps the same map object that version2 holds.
      m2.clear();
      m2.putAll(merged);
    }
    catch (Exception e) {
      logger.error("Error in merging changes", e);
    }
  }

  private void printMap(String name, Map map) {
    System.err.println("MAP version: "+name);
    Iterator iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry e = (Map.Entry) iter.next();
      System.err.println("\tKEY:"+e.getKey()+"\tVAL:"+e.getValue());
    }
    System.err.println();
  }
}
