/*
 * Handles array fields whose elements are nodes, building on ArrayAttribute. Elements are normally
 * written and read as separate nodes through writer.write and reader.nextNode. With embed set, the
 * whole-array methods instead write and read each element's attributes inline, using the
 * Definition registered for arrayObjectType. Arrays come from the factory, which the type-based
 * constructors derive from arrayObjectType, or are plain Object arrays when there is no factory.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.AttributeVisitor;
import com.sellenia.io.CheckSum;
import com.sellenia.io.Context;
import com.sellenia.io.Definition;
import com.sellenia.io.NodeReader;
import com.sellenia.io.NodeReaderException;
import com.sellenia.io.NodeVisitor;
import com.sellenia.io.NodeWriter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * NodeArrayAttribute is used to handle array declarations where
 * the items are nodes.
 */

public class NodeArrayAttribute extends ArrayAttribute {
  private ArrayFactory factory;
  /**
   * Null when the attribute is built from a factory or a field only, and in those cases embedding
   * stays off.
   */
  private Class arrayObjectType;
  private boolean embed = false;

  public NodeArrayAttribute(Field field, ArrayFactory factory) {
    super(field);
    this.factory = factory;
  }

  public NodeArrayAttribute(Field field, Class arrayObjectType) {
    this(field, arrayObjectType, false);
  }

  public NodeArrayAttribute(Field field, final Class arrayObjectType,
                            boolean embed) {
    // arrayObjectType must be a reference type, because the whole-array methods cast the array to
    // Object[].
    this(field, new ArrayFactory() {
      public Object createArray(int length) {
        return java.lang.reflect.Array.newInstance(
                                    arrayObjectType, length);
      }
    });
    this.arrayObjectType = arrayObjectType;
    this.embed = embed;
  }

  public NodeArrayAttribute(Field field) {
    this(field, (ArrayFactory) null);
  }

  protected Object createArray(int length) {
    // Without a factory, as with the field-only constructor, a plain Object array of the given
    // length is made.
    return (factory != null)
                 ? factory.createArray(length)
                 : new Object[length];
  }

  protected void write(Object array, int index, NodeWriter writer)
      throws Exception {
    // Writes the element as a node through writer.write, whatever the embed setting.
    writer.write(java.lang.reflect.Array.get(array, index));
  }

  protected void read(Object array, int index, NodeReader reader)
      throws Exception, NodeReaderException {
    Object node = reader.nextNode();
    java.lang.reflect.Array.set(array,index,node);
  }

  public void visit(AttributeVisitor visitor) {
    visitor.visit(this);
  }

  public boolean visitNode(Object array, int index, NodeVisitor visitor, 
                           Context context) {
    Object target;
    try {
      target = java.lang.reflect.Array.get(array, index);
      // Returns false when the lookup or the visit throws; the visit's own result is not checked.
      context.visitNode(target, visitor);
    }
    catch (Exception e) {
      return false;
    }

    return true;
  }

  public boolean updateCheckSum(Object array, int index, CheckSum checkSum,
                                Context context)
      throws Exception {
    Object target = java.lang.reflect.Array.get(array, index);
    return context.updateCheckSum(target, checkSum);
  }

  protected void writeArray(Object array, int length, NodeWriter writer)
      throws Exception {
    Object []arr = (Object []) array;
    // def stays null unless embedding is on, and that choice selects the branch used for every
    // element below.
    Definition def = embed 
                   ? writer.getContext().getDefinition(arrayObjectType)
                   : null;
    
    for (int i = 0; i < length; i++) {
      if (def == null)
        writer.write(arr[i]);
      else
        writer.writeAttributes(arr[i], def);
    }
  }

  protected void readArray(Object array, int length, NodeReader reader)
      throws Exception {
    Object []arr = (Object []) array;
    Definition def = embed 
                   ? reader.getContext().getDefinition(arrayObjectType)
                   : null;

    // Uses the same branch choice as writeArray, so an array written embedded must also be read
    // with embed set.
    for (int i = 0; i < length; i++) {
      if (def == null)
        arr[i] = reader.nextNode();
      else
        arr[i] = reader.readNode(def);
    }
  }

  protected boolean visitArray(Object array, int length, NodeVisitor visitor, 
                               Context context)
      throws Exception {
    Object []arr = (Object []) array;
    
    for (int i = 0; i < length; i++) {
      // Stops at the first element whose visit returns false and reports false.
      if (!context.visitNode(arr[i], visitor))
        return false;
    }

    return true;
  }

  protected void updateArrayCheckSum(Object array, int length,
                                     CheckSum checkSum, Context context)
      throws Exception {
    Object []arr = (Object []) array;
    for (int i = 0; i < length; i++) {
      // Unlike visitArray, the per-element results are not checked.
      context.updateCheckSum(arr[i], checkSum);
    }
  }

  public boolean isEmbedded() {
    return embed;
  }

  public Class getArrayObjectType() {
    return arrayObjectType;
  }

  public interface ArrayFactory {
    public Object createArray(int length);
  }
}
