/*
 * Serializes, visits and checksums a map field whose values are collections, by pairing a key
 * attribute with a collection attribute. The constructor rebinds the key attribute to Entry.key
 * and the collection attribute to Entry.values. Each operation then loads one map pair into an
 * Entry and delegates to those attributes. Write emits the size (or -1 for a null map), then the
 * key and the collection for each pair, and read consumes the same layout. Read never inserts
 * directly: every entry is registered with the reader as a link action, and its perform adds the
 * values to the map.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class MultiMapAttribute extends AbstractAttribute {
  /**
   * Holder for one key and its collection of values; as an Action it writes them into the target
   * map.
   */
  public class Entry implements Action {
    Object key;
    Collection values = null;
    Map map;

    Entry(Map map) {
      this.map = map;
      key = null;
      values = null;
    }

    /**
     * Puts each value under the key in turn through Map.put; if either half is missing, it prints
     * a diagnostic stack trace and adds nothing.
     */
    public void perform() {
      if (!isOK())
        new Exception("MultiMapEntry not ready!").printStackTrace(System.err);
      else {
        Iterator iter = values.iterator();
        while (iter.hasNext()) {
          map.put(key, iter.next());
        }
      }
    }

    public boolean isOK() {
      if (key != null && values != null)
        return true;
      return false;
    }
  }

  public interface MapFactory {
    public Map createMap();
  }

  Attribute keyAttr;
  Attribute valueAttr;
  MapFactory factory;

  public MultiMapAttribute(Field field,
                           Attribute keyAttr,
                           Attribute valueAttr,
                           final Class mapType) {
     // Wraps a single-value attribute in a collection attribute built without a field or factory;
     // the main constructor later points it at Entry.values.
     this(field, keyAttr, new CollectionAttribute((Field) null, valueAttr,
      (CollectionFactory) null), mapType);
  }

  public MultiMapAttribute(Field field,
                           Attribute keyAttr,
                           CollectionAttribute valueAttr,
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

  public MultiMapAttribute(Field field,
                           Attribute keyAttr,
                           CollectionAttribute valueAttr,
                           MapFactory factory) {
    // The outer attribute accesses the map field on the owning node.
    super(new FieldAttributeImp(field));
    this.keyAttr = keyAttr;
    this.valueAttr = valueAttr;
    this.factory = factory;

    // From here on the child attributes work on an Entry instead of the owning node; a failure
    // here is only logged.
    try {
      keyAttr.setImp(
          new FieldAttributeImp(Entry.class.getDeclaredField("key")));
      valueAttr.setImp(
          new FieldAttributeImp(Entry.class.getDeclaredField("values")));
    }
    catch (Exception e) {
      logger.error("Exception when creating MapAttribute", e);
    }
  }

  public void write(Object node, NodeWriter writer)
      throws NodeWriterException {
    Map map;
    try {
      map = (Map) getImp().getObject(node);

      if (map != null) {
        // The size counts keys, not individual values.
        writer.writeSize(map.size());

        Entry entry = new Entry(map);
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry e = (Map.Entry) iter.next();
          entry.key = e.getKey();
          // Every map value must be a Collection; any other type fails this cast, and the failure
          // is wrapped as a NodeWriterException.
          entry.values = (Collection) e.getValue();

          keyAttr.write(entry, writer);
          valueAttr.write(entry, writer);
        }
      }
      else
        writer.writeSize(-1);
    }
    catch (NodeWriterException e) {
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
      // A size of -1 leaves a null field null, because neither the factory branch nor the loop
      // runs.
      int size = reader.readSize();

      if (size >= 0 && map == null) {
        if (factory == null)
          throw new NodeParseError("Map is null!");
        map = factory.createMap();
        // An existing map is kept and filled, not cleared.
        getImp().setObject(node, map);
      }

      for (int i = 0; i < size; i++) {
        Entry entry = new Entry(map);
        // A fresh list per entry gives the collection attribute something to fill, so it does not
        // need a factory of its own.
        entry.values = new LinkedList();
        reader.pushNode(entry);

        keyAttr.read(entry, reader);
        valueAttr.read(entry, reader);
        reader.popNode();
        // Every entry is deferred whether or not it is complete, so pairs reach the map only when
        // the reader performs its link actions.
        reader.addLinkAction(entry);
      }
    }
    catch (NodeReaderException e) {
      throw e;
    }
    catch (Exception e) {
      throw new NodeReaderException(e.getMessage());
    }
  }

  public void visit(AttributeVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Returns false on any exception; the child visit results are not checked.
   */
  public boolean visitNode(Object node, NodeVisitor visitor, 
                           Context context) {
    try {
      Map map = (Map) getImp().getObject(node);
      if (map != null) {
        Iterator iter = map.entrySet().iterator();
        Entry entry = new Entry(map);
        while (iter.hasNext()) {
          Map.Entry e = (Map.Entry) iter.next();
          entry.key = e.getKey();
          entry.values = (Collection) e.getValue();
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
   * Feeds the key, then the collection, for each pair; a null map adds a null marker, and an empty
   * map adds nothing.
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
        entry.values = (Collection) e.getValue();
        keyAttr.updateCheckSum(entry, checkSum, context);
        valueAttr.updateCheckSum(entry, checkSum, context);
      }
    }
    else
      checkSum.updateWithNull();
    return true;
  }
  
  public void mergeChanges(Object version0,
                           Object version1,
                           Object version2,
                           Context context) {
    try {
      throw new UnsupportedOperationException("Unsupported Exception");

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
