package com.sellenia.visualization;

import com.sellenia.rssinormalization.prediction.PredictionNormalizationFactory;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Process-wide tuning switches kept as static JavaFX properties. Every change applies to all
 * visualizations.
 */
public class VisualizationTweakControls {

   /**
    * Use smoothing when creating {@link com.sellenia.visualization.NextGenerationVisualization} instances.
    */
   public static final BooleanProperty useSmoothing = new SimpleBooleanProperty(true);

   /**
    * Defaults are kept as constants so the properties below can be reset to them.
    */
   public final static int defaultMaximumNumberOfAreaSlotsinMapHybridModel = 20000;
   public final static int defaultMaximumNumberOfAreaSlotsinMapMeasuredModel = 200000;
   
   public static enum AP_MULTI_RADIO_OPT_STATE {
      OFF,
      ALLOW,
      FORCE_ON;

      public boolean isOff() {
         return OFF.equals(this);
      }

      public boolean isForcedOn() {
         return FORCE_ON.equals(this);
      }

      public boolean isAllow() {
         return ALLOW.equals(this);
      }
   }

   public static final ObjectProperty<AP_MULTI_RADIO_OPT_STATE> useAPMultiRadioOpt =
         new SimpleObjectProperty<>(AP_MULTI_RADIO_OPT_STATE.ALLOW);

   /**
    * Optimize walls intersection search by sorting walls intoi sectors around source point.
    */
   public static final BooleanProperty useSortedWallSectorOpt = new SimpleBooleanProperty(true);

   /**
    * Force normalization of prediction using channel based normalization.
    */
   public static final BooleanProperty forcePredictionNormalization = new SimpleBooleanProperty(false);

   public static enum PREDICTION_NORMALIZATION_TYPE {
      THREE_OFFSETS,
      RANGE_CHANNEL_BASED,
      MAP_CHANNEL_BASED;

      public boolean isThreeOffsets() {
         return THREE_OFFSETS.equals(this);
      }

      public boolean isRangeChannelBased() {
         return RANGE_CHANNEL_BASED.equals(this);
      }

      public boolean isMapChannelBased() {
         return MAP_CHANNEL_BASED.equals(this);
      }
   }

   /**
    * Normalization type to use when normalizing prediction data.
    */
   public static final ObjectProperty<PREDICTION_NORMALIZATION_TYPE> predictionNormalizationTypeProperty =
         new SimpleObjectProperty<>(PREDICTION_NORMALIZATION_TYPE.RANGE_CHANNEL_BASED);

   static {
      // Runs only on later changes. threeOffsetsVisibility starts false to match the
      // RANGE_CHANNEL_BASED default, so changing the default needs a matching initial visibility.
      predictionNormalizationTypeProperty.addListener(l -> {
         VisualizationTweakControls.threeOffsetsVisibility.set(predictionNormalizationTypeProperty.get().isThreeOffsets());
         // Cached normalization depends on the type, so the factory is reset.
         PredictionNormalizationFactory.getInstance().reset();
      });
   }

   /**
    * Control for setting whether 3 prediction offsets are displayed in the offsets panel.
    */
   public static final BooleanProperty threeOffsetsVisibility = new SimpleBooleanProperty(false);

   /**
    * Prediction offset to use when sampling 2.4 GHz band data.
    */
   public static final DoubleProperty predictionOffset2_4GHz = new SimpleDoubleProperty(-4);

   /**
    * Prediction offset to use when sampling 5.0 GHz band data corresponding to UNII1 (36, 40, 44, 48).
    */
   public static final DoubleProperty predictionOffsetUNII1_5GHz = new SimpleDoubleProperty(4);

   /**
    * Prediction offset to use when sampling 5.0 GHz band data except UNII1 (36, 40, 44, 48).
    */
   public static final DoubleProperty predictionOffsetOther5GHz = new SimpleDoubleProperty(2);

   static {
      // One shared listener resets the normalization factory whenever an offset or the forcing
      // flag changes.
      InvalidationListener predictionNormalizationChangeListener = l -> PredictionNormalizationFactory.getInstance().reset();

      // Reset normalization factory when offsets change.
      predictionOffset2_4GHz.addListener(predictionNormalizationChangeListener);
      predictionOffsetUNII1_5GHz.addListener(predictionNormalizationChangeListener);
      predictionOffsetOther5GHz.addListener(predictionNormalizationChangeListener);

      // Reset normalization factory when normalization factory forcing changes.
      forcePredictionNormalization.addListener(predictionNormalizationChangeListener);
   }
   
   /**
    * Maximum number of area slots in a map for the hybrid model.
    */
   public final static IntegerProperty maximumNumberOfAreaSlotsinMapHybridModel =
         new SimpleIntegerProperty(defaultMaximumNumberOfAreaSlotsinMapHybridModel);

   /**
    * Limit for the measured model. Its default of 200000 is ten times the hybrid limit.
    */
   public final static IntegerProperty maximumNumberOfAreaSlotsinMapMeasuredModel =
         new SimpleIntegerProperty(defaultMaximumNumberOfAreaSlotsinMapMeasuredModel);

}
