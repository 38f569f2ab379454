/*
 * Holds one vocabulary's terms in three HashMaps keyed by term name or boxed term ID. addTerm
 * fills all three maps together, and the lookups read them.
 */
package com.sellenia.vocabulary.imp;

import com.sellenia.vocabulary.Vocabulary;

import java.util.HashMap;

public class DefaultVocabulary implements Vocabulary {

   private short vocabularyID;
   private String vocabularyName;
   /**
    * Keys are Short objects, so every lookup boxes the primitive ID to match equals and hashCode.
    */
   private HashMap id2name = new HashMap();
   private HashMap name2id = new HashMap();
   private HashMap id2type = new HashMap();

   public DefaultVocabulary(short vocabularyID, String vocabularyName) {
      this.vocabularyID = vocabularyID;
      this.vocabularyName = vocabularyName;
   }

   public short getID() {
      return vocabularyID;
   }

   public String getName() {
      return vocabularyName;
   }

   /**
    * A repeated name or ID replaces the earlier mapping for that key.
    */
   public void addTerm(short termID, String termName, String termType) {
      Short id = new Short(termID);
      name2id.put(termName, id);
      id2name.put(id, termName);
      id2type.put(id, termType);
   }

   public short getTermID(String termName) {
      Short termID = (Short) name2id.get(termName);
      // -1 marks an unknown name.
      return termID != null ? termID.shortValue() : (short) -1;
   }

   public String getTermName(short termID) {
      return (String) id2name.get(new Short(termID));
   }

   public String getTermType(short termID) {
      return (String) id2type.get(new Short(termID));
   }

   public String getTermType(String termName) {
      short termID = getTermID(termName);
      // Any negative ID counts as not found, so the type lookup by name is skipped when the name
      // is unknown.
      return termID >= 0 ? (String) id2type.get(new Short(termID)) : null;
   }

}
