/*
 * Holds a partial set of spectrum analyzer settings: active, frequency intervals, automatic
 * configuration and survey, each of which may be set or left unset. Each field is an Optional; the
 * is...Set methods report presence, the boolean getters read an unset value as false, and the
 * unset methods empty a field again. complementWith fills only the fields this object lacks from
 * another configuration. setAllFrom and the copy constructor overwrite with every field the other
 * has set; neither clears a field the other leaves unset. equals and hashCode compare the
 * Optionals, so an unset field differs from one set to false.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.device.generic.GenericDeviceConfiguration;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

public class SpectrumAnalyzerConfiguration implements GenericDeviceConfiguration {

   private Optional<Boolean> active = Optional.empty();
   /**
    * Stores the caller's set itself; the getter wraps it in a read-only view without copying, so
    * later changes to the passed set show through.
    */
   private Optional<Set<FrequencyInterval>> frequencyIntervals = Optional.empty();
   private Optional<Boolean> automaticConfiguration = Optional.empty();
   private Optional<Boolean> survey = Optional.empty();

   public SpectrumAnalyzerConfiguration() {
      // Nothing to do
   }

   /**
    * Starts with every field unset, then takes each field that from has set; a null from changes
    * nothing because the instanceof test fails.
    */
   public SpectrumAnalyzerConfiguration(SpectrumAnalyzerConfiguration from) {
      setAllFrom(from);
   }

   @Override
   public boolean isActiveSet() {
      return active.isPresent();
   }

   @Override
   public boolean isActive() {
      return active.isPresent() ? active.get() : false;
   }

   @Override
   public void setActive(boolean active) {
      this.active = Optional.of(active);
   }

   @Override
   public void unsetActive() {
      this.active = Optional.empty();
   }

   public boolean isAutomaticConfigurationSet() {
      return automaticConfiguration.isPresent();
   }

   public boolean isAutomaticConfiguration() {
      return automaticConfiguration.isPresent() ? automaticConfiguration.get() : false;
   }

   public void setAutomaticConfiguration(boolean automaticConfiguration) {
      this.automaticConfiguration = Optional.of(automaticConfiguration);
   }

   public void unsetAutomaticConfiguration() {
      this.automaticConfiguration = Optional.empty();
   }

   public boolean isSurveySet() {
      return survey.isPresent();
   }

   public boolean isSurvey() {
      return survey.isPresent() ? survey.get() : false;
   }

   public void setSurvey(boolean survey) {
      this.survey = Optional.of(survey);
   }

   public void unsetSurvey() {
      this.survey = Optional.empty();
   }

   public boolean isFrequencyIntervalsSet() {
      return frequencyIntervals.isPresent();
   }

   public Set<FrequencyInterval> getFrequencyIntervals() {
      // With no intervals set, Optional.get throws NoSuchElementException, so check
      // isFrequencyIntervalsSet first.
      return Collections.unmodifiableSet(this.frequencyIntervals.get());
   }

   public void setFrequencyIntervals(Set<FrequencyInterval> frequencyIntervals) {
      // An empty set is rejected so that a present value always holds at least one interval; a
      // null set throws NullPointerException here.
      if (frequencyIntervals.isEmpty()) {
         throw new IllegalArgumentException(
               "Can't set empty frequency interval. Use unsetFrequencyIntervals() instead.");
      }
      this.frequencyIntervals = Optional.of(frequencyIntervals);
   }

   public void unsetFrequencyIntervals() {
      this.frequencyIntervals = Optional.empty();
   }

   @Override
   public SpectrumAnalyzerConfiguration clone() {
      // Only set fields are copied, through the setters; the copied interval set is a read-only
      // view over this object's set, not a new set.
      SpectrumAnalyzerConfiguration copy = new SpectrumAnalyzerConfiguration();
      if (this.isActiveSet()) {
         copy.setActive(this.isActive());
      }
      if (this.isFrequencyIntervalsSet()) {
         copy.setFrequencyIntervals(this.getFrequencyIntervals());
      }
      if (this.isAutomaticConfigurationSet()) {
         copy.setAutomaticConfiguration(this.isAutomaticConfiguration());
      }
      if (this.isSurveySet()) {
         copy.setSurvey(this.isSurvey());
      }
      return copy;
   }

   @Override
   public void complementWith(GenericDeviceConfiguration conf) {
      // Configurations of any other type are ignored without error.
      if (conf instanceof SpectrumAnalyzerConfiguration) {
         SpectrumAnalyzerConfiguration myConf = (SpectrumAnalyzerConfiguration) conf;
         // A field already set here wins. For example, if this has active=true and conf has
         // active=false, the result stays true, while an unset survey here takes conf's survey.
         if (!this.isActiveSet() && conf.isActiveSet()) {
            this.setActive(conf.isActive());
         }
         if (!this.isFrequencyIntervalsSet() && myConf.isFrequencyIntervalsSet()) {
            this.setFrequencyIntervals(myConf.getFrequencyIntervals());
         }
         if (!this.isAutomaticConfigurationSet() && myConf.isAutomaticConfigurationSet()) {
            this.setAutomaticConfiguration(myConf.isAutomaticConfiguration());
         }
         if (!this.isSurveySet() && myConf.isSurveySet()) {
            this.setSurvey(myConf.isSurvey());
         }
      }
   }

   @Override
   public void setAllFrom(GenericDeviceConfiguration conf) {
      if (conf instanceof SpectrumAnalyzerConfiguration) {
         SpectrumAnalyzerConfiguration myConf = (SpectrumAnalyzerConfiguration) conf;
         // Unlike complementWith, fields set in conf overwrite this object's values: this
         // active=true with conf active=false gives false. Fields that conf leaves unset keep
         // their current value.
         if (conf.isActiveSet()) {
            this.setActive(conf.isActive());
         }
         if (myConf.isFrequencyIntervalsSet()) {
            this.setFrequencyIntervals(myConf.getFrequencyIntervals());
         }
         if (myConf.isAutomaticConfigurationSet()) {
            this.setAutomaticConfiguration(myConf.isAutomaticConfiguration());
         }
         if (myConf.isSurveySet()) {
            setSurvey(myConf.isSurvey());
         }
      }
   }

   @Override
   public String toString() {
      return "SpectrumAnalyzerConfiguration [active=" + active + ", frequencyIntervals=" + frequencyIntervals
            + ", automaticConfiguration=" + automaticConfiguration + ", survey=" + survey + "]";
   }

   @Override
   public int hashCode() {
      // Combines the four Optionals with the usual multiply-by-31 steps, so configurations that
      // are equal under equals get the same hash.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((active == null) ? 0 : active.hashCode());
      result = prime * result + ((frequencyIntervals == null) ? 0 : frequencyIntervals.hashCode());
      result = prime * result + ((automaticConfiguration == null) ? 0 : automaticConfiguration.hashCode());
      result = prime * result + ((survey == null) ? 0 : survey.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      // Because this compares exact classes, an instance of a subclass never equals one of this
      // class.
      if (getClass() != obj.getClass()) {
         return false;
      }
      SpectrumAnalyzerConfiguration other = (SpectrumAnalyzerConfiguration) obj;
      // Fields compare as Optionals, so an unset active differs from active=false, and frequency
      // interval sets compare by Set equality.
      if (active == null) {
         if (other.active != null) {
            return false;
         }
      } else if (!active.equals(other.active)) {
         return false;
      }
      if (frequencyIntervals == null) {
         if (other.frequencyIntervals != null) {
            return false;
         }
      } else if (!frequencyIntervals.equals(other.frequencyIntervals)) {
         return false;
      }
      if (automaticConfiguration == null) {
         if (other.automaticConfiguration != null) {
            return false;
         }
      } else if (!automaticConfiguration.equals(other.automaticConfiguration)) {
         return false;
      }
      if (survey == null) {
         if (other.survey != null) {
            return false;
         }
      } else if (!survey.equals(other.survey)) {
         return false;
      }
      return true;
   }

}
