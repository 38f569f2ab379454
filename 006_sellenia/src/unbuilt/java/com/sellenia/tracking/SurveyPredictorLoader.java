package com.sellenia.tracking;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceContext;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.util.collections.ExpandingCloneMap;
import com.sellenia.util.collections.ExpandingMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * <code>SurveyPredictorLoader</code> is a loader that loads a collection of survey data. The
 * loaded data can be of four kinds:
 * <ul>
 * <li>training data facility that contains training data only.</li>
 * <li>test data facility that contains only test data, that has not been used for training</li>
 * <li>complete data facility that contains every survey.</li>
 * <li>custom data facility that contains only a identifier-numbered set of surveys.</li>
 * </ul>
 * <p>
 * The class contains variety of constructors for each kind.
 */
public class SurveyPredictorLoader extends AbstractSignalAccumulator {
  boolean includeAll = true;
  /**
   * Loads surveys that are training data.
   * 
   * @param s signal accumulator to load.
   * @param p positioning data to load.
   * @param q quantity service that provides accumulator to supply quantities to.
   * @param case2 survey model service that provides details of loaded surveys.
   * @param ms model service that provides radio sources and their properties.
   */
  public SurveyPredictorLoader (ParticleStore s,
                                PositioningDataStore p, QuantityService q, 
                                SurveyModelService case2, ModelService ms) {
    // Training data only.
    this(s, p, q, case2, ms, true, false);
  }

  /**
   * Loads surveys that are training data and/or test data, as selected by the flags. If no surveys
   * are to be loaded specify both false values for arguments.
   * 
   * @param s signal accumulator to load.
   * @param p positioning data to load.
   * @param q quantity service that provides accumulator to supply quantities to.
   * @param case2 survey model service that provides details of loaded surveys.
   * @param ms model service that provides radio sources and their properties.
   */
  public SurveyPredictorLoader (ParticleStore s,
                        PositioningDataStore p, QuantityService q, SurveyModelService case2,
                        ModelService ms, boolean trainingData, boolean testData) { 
    // ms is also passed as the measurement service, so it must implement SurveyMeasurementService.
    this(s, p, q, case2, ms, ms, trainingData, testData);
  }

  /**
   * Loads surveys that are training data and/or test data, as selected by the flags. If no surveys
   * are to be loaded specify both false values for arguments.
   * 
   * @param s signal accumulator to load.
   * @param p positioning data to load.
   * @param q quantity service that provides accumulator to supply quantities to.
   * @param case2 survey model service that provides details of loaded surveys.
   * @param ms model service that provides radio sources and their properties.
   */
  public SurveyPredictorLoader (ParticleStore s,
                        PositioningDataStore p, QuantityService q, SurveyModelService case2,
                        ModelService ms, SurveyMeasurementService mx, boolean trainingData, boolean testData) {
    super(s, q);
    // find surveys.
    TreeSet themeIds = new TreeSet();
    // Local ids run from 0 to getSurveyCount() − 1.
    for (short i = 0; i < case2.getSurveyCount(); i++) { 
      SurveyModel building = case2.getSurveyByLocalId(i);
      if ((trainingData && building.isTrainingData())
          || (testData && building.isTestData())) {
        // The TreeSet drops duplicate global ids and keeps them sorted.
        themeIds.add(building.getGlobalId());
      }
    }
    // Measurements are loaded through mx.
    loadSurveyMeasurements(s, p, q, case2, ms, mx, themeIds);
  }
  /**
   * Loads surveys as pre-identified by survey identifiers.
   * 
   * @param s signal accumulator to load.
   * @param p positioning data to load.
   * @param q quantity service that provides accumulator to supply quantities to.
   * @param case2 survey model service that provides details of loaded surveys.
   * @param ms model service that provides radio sources and their properties.
   * @param surveyIds set of survey identifiers.
   */
  public void loadSurveys (ParticleStore s, PositioningDataStore p, QuantityService q,
                           SurveyModelService case2, ModelService ms, Set surveyIds) {
    // ms serves as both model and measurement service.
    loadSurveyMeasurements(s, p, q, case2, ms, ms, surveyIds);
  }
  /**
   * Loads surveys as pre-identified by survey identifiers.
   * 
   * @param s signal accumulator to load.
   * @param p positioning data to load.
   * @param q quantity service that provides accumulator to supply quantities to.
   * @param ds survey model service that provides details of loaded surveys.
   * @param ms model service that provides radio sources and their properties.
   * @param mx context measurement service that provides context details and measurement
   * @param surveyIds set of survey identifiers.
   */
  public void loadSurveyMeasurements (ParticleStore s,
                                      PositioningDataStore p, QuantityService q, SurveyModelService ds,
                                      ModelService ms, SurveyMeasurementService mx, Set surveyIds) {
    // produce a list of the surveyIds with indices
    HashMap surveys = new HashMap();
    for (Iterator i = surveyIds.iterator(); i.hasNext();) {
      long surveyId = ((Long) i.next()).longValue();
      SurveyModel m = ds.getSurveyByGlobalId(surveyId);
      // Keyed by Long global id, so the survey id of each statistic can find its collector.
      surveys.put(new Long(m.getGlobalId()), new SurveyStatisticsCollector(this, m, p));
    }
    // fall back to the full measurement service
    SurveyMeasurementService measurementService = mx.getSurveyMeasurementServiceSubset(surveyIds);
    if (measurementService == null) {
      measurementService = mx;
    }
    for (Iterator i = measurementService.allPhysicalSignalSourceStatistics(); i.hasNext();) {
      SignalStatistics s1 = (SignalStatistics) i.next();
      SurveyStatisticsCollector sf = (SurveyStatisticsCollector) surveys.get(s1.getSurveyId());
      if (sf == null) {
        continue;
      }
      sf.addStatistics(s1);
    }
    // Indexing runs only after every statistic has been added. clearAll() comes last.
    this.indexSourceQuantities(ms, q, s);
    super.clearAll();
  }
  /**
   * Indexes signal source quantities so that I can perform prediction of a signal strength
   * value.
   * 
   * @param ms model service of the context.
   * @param q quantity service that provides details of signal quantities.
   * @param points list of all points to collect indexing.
   */
  private void indexSourceQuantities (ModelService ms, QuantityService q, ParticleStore points) {
    // insert contained signal source quantities
    ExpandingMap phyToQuantity = new ExpandingCloneMap(new TreeSet());
    for (Iterator i = ms.allPhysicalSignalSourceContexts(); i.hasNext();) {
      PhysicalSignalSourceContext con = (PhysicalSignalSourceContext) i.next();
      QuantityID id = q.getSignalStrengthQuantitySupport().getQuantityByPhysicalSignalSourceId(con.getPhysicalSignalSourceId());
      // Sources with no signal strength quantity are skipped.
      if (id == null) {
        continue;
      }
      ((Set) phyToQuantity.get(con.getContextId())).add(id.getIdNumber());
    }
    // From here on, lookups add no entries, and a context that was never seen yields null.
    phyToQuantity.setExpanding(false);
    for (int planeNumber = 0; planeNumber < points.getSize(); planeNumber++) {
      long[] ctxs = points.getPool(planeNumber).getContextIds();
      for (int cell = 0; cell < ctxs.length; cell++) {
        // A negative context id marks a cell with no context.
        if (ctxs[cell] < 0) {
          continue;
        }
        Set sources = (Set) phyToQuantity.get(ctxs[cell]);
        if (sources == null) {
          continue;
        }
        for (Iterator i = sources.iterator(); i.hasNext();) {
          this.setSourceQuantity(planeNumber, ((Integer) i.next()).intValue());
        }
      }
    }
  }
}
