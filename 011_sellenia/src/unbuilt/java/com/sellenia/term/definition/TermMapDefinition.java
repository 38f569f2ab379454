/*
 * Builds the persistence definition for TermMap, exposing its entries field as a node array
 * attribute. The factory supplies TermMapEntry arrays of the length requested.
 */
package com.sellenia.term.definition;

import com.sellenia.io.Attribute;
import com.sellenia.io.Definition;
import com.sellenia.io.attribute.NodeArrayAttribute;
import com.sellenia.term.TermMap;
import com.sellenia.term.TermMapEntry;

public class TermMapDefinition extends Definition {

   public TermMapDefinition() throws Exception {
      super(TermMap.class, new Attribute[] {
            new NodeArrayAttribute(TermMap.class.getDeclaredField("entries"), new NodeArrayAttribute.ArrayFactory() {
               public Object createArray(int length) {
                  // Uses the element type TermMapEntry so the created array can be assigned to the
                  // entries field.
                  return new TermMapEntry[length];
               }
            })
         }, false);
   }

}
