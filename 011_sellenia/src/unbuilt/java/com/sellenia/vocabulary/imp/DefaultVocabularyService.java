/*
 * Registry of vocabularies, kept in two maps by boxed ID and by name, which register fills
 * together. Term names are resolved to Term objects of vocabulary ID and term ID, either within a
 * named vocabulary or across all registered ones. Term names and types are resolved in the reverse
 * direction. The registry also keeps a one-step table from legacy terms to recommended terms, and
 * predefined types that map integer type IDs to term arrays.
 */
package com.sellenia.vocabulary.imp;

import com.sellenia.term.Term;
import com.sellenia.vocabulary.Vocabulary;
import com.sellenia.vocabulary.VocabularyService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultVocabularyService implements VocabularyService {

   private HashMap id2vocabulary = new HashMap();
   private HashMap name2vocabulary = new HashMap();
   private HashMap legacyTerms = new HashMap();
   private HashMap predefinedTypes = new HashMap();

   public void register(Vocabulary vocabulary) {
      Short id = new Short(vocabulary.getID());
      String name = vocabulary.getName();
      // Registering another vocabulary with the same ID or name replaces the earlier entry under
      // that key.
      id2vocabulary.put(id, vocabulary);
      name2vocabulary.put(name, vocabulary);
   }

   public Vocabulary getVocabulary(short vocabularyID) {
      return (Vocabulary) id2vocabulary.get(new Short(vocabularyID));
   }

   public Vocabulary getVocabulary(String contextName) {
      return (Vocabulary) name2vocabulary.get(contextName);
   }

   public String getVocabularyName(short vocabularyID) {
      Vocabulary voc = getVocabulary(vocabularyID);
      return voc != null ? voc.getName() : null;
   }

   public short getVocabularyID(String vocabularyName) {
      Vocabulary voc = getVocabulary(vocabularyName);
      // -1 marks an unknown vocabulary name.
      return voc != null ? voc.getID() : (short) -1;
   }

   public Term getTerm(String vocabularyName, String termName) {
      Vocabulary voc = getVocabulary(vocabularyName);
      if (voc == null) {
         return null;
      }
      short termID = voc.getTermID(termName);
      // A negative ID from the vocabulary means the term name is unknown there.
      if (termID < 0) {
         return null;
      }
      return new Term(voc.getID(), termID);
   }

   public Term getTerm(String termName) {
      // The name is split at the first dot, e.g. "units.mass" gives vocabulary "units" and term
      // "mass", and "a.b.c" gives vocabulary "a" and term "b.c".
      int dot = termName.indexOf('.');
      if (dot < 0) {
         // Without a dot, the first vocabulary in HashMap iteration order that knows the name
         // wins, so a name defined in several vocabularies has no fixed result.
         Iterator iter = id2vocabulary.entrySet().iterator();
         while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            Short vocID = (Short) e.getKey();
            Vocabulary voc = (Vocabulary) e.getValue();
            short termID = voc.getTermID(termName);
            if (termID >= 0) {
               return new Term(vocID.shortValue(), termID);
            }
         }
         return null;
      } else {
         String vocName = termName.substring(0, dot);
         String name = termName.substring(dot + 1);
         return getTerm(vocName, name);
      }
   }

   public String getTermName(Term term) {
      Vocabulary voc = getVocabulary(term.getVocabularyID());
      return voc != null ? voc.getTermName(term.getTermID()) : null;
   }

   public String getTermType(Term term) {
      Vocabulary voc = getVocabulary(term.getVocabularyID());
      return voc != null ? voc.getTermType(term.getTermID()) : null;
   }

   public void addLegacyTerm(Term legacyTerm, Term recommendedTerm) {
      legacyTerms.put(legacyTerm, recommendedTerm);
   }

   public String getUniqueTermName(Term term) {
      Vocabulary voc = getVocabulary(term.getVocabularyID());
      if (voc != null) {
         String name = voc.getTermName(term.getTermID());
         if (name != null) {
            return voc.getName() + "." + name;
         }
      }
      // Falls back to Term's own string form when the vocabulary or the name is not registered.
      return term.toString();
   }

   public Term updateTerm(Term term) {
      Term recommended = (Term) legacyTerms.get(term);
      // Only one mapping step is applied: if A maps to B and B maps to C, updateTerm(A) returns B.
      return recommended != null ? recommended : term;
   }

   public void addPredefinedType(int typeID, Term[] terms) {
      predefinedTypes.put(new Integer(typeID), terms);
   }

   /**
    * Returns the internal map itself, keyed by Integer type ID with Term[] values.
    */
   public Map getPredefinedTypes() {
      return predefinedTypes;
   }

}
