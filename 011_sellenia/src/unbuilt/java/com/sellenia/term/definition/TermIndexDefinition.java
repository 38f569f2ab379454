/*
 * Builds the persistence definition for TermIndex, exposing its entries field as a node array
 * attribute. The factory supplies TermIndexEntry arrays of the length requested.
 */
package com.sellenia.term.definition;

import com.sellenia.io.Attribute;
import com.sellenia.io.Definition;
import com.sellenia.io.attribute.NodeArrayAttribute;
import com.sellenia.term.TermIndex;
import com.sellenia.term.TermIndexEntry;

public class TermIndexDefinition extends Definition {

   public TermIndexDefinition() throws Exception {
      super(TermIndex.class, new Attribute[] {
            new NodeArrayAttribute(TermIndex.class.getDeclaredField("entries"), new NodeArrayAttribute.ArrayFactory() {
               public Object createArray(int length) {
                  return new TermIndexEntry[length];
               }
            })
         }, false);
   }

}
