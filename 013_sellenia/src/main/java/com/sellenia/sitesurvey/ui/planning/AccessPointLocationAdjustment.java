/*
 * Runs automatic access point placement adjustment for one map of a building, off the caller's
 * thread. The background thread first builds a floor-based model service from the domain and the
 * project's binary store. It then passes that service, together with the domain's map, wall and
 * access point repositories and the building and map UUIDs, to the adjustment service. The outcome
 * reaches the caller only through the ready listener.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.functors.Closure;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.ess.system.ApPlacementAdjustmentService;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.Collections;

import org.apache.log4j.Logger;

public class AccessPointLocationAdjustment {
  static final Logger logger = Logger.getLogger("com.sellenia.planning.assisted");

  public static void runAdjustment(
      final SiteSurveyDomain domain,
      final Map map,
      final Building building,
      final ActiveProject activeProject,
      final boolean optimizeForRTLS,
      final ApPlacementAdjustmentService service,
      final Closure<Boolean> operationReadyListener) {
    // Runs on its own thread named "Assisted planning". The listener is called on that thread, with
    // TRUE after success. An InitializationException is logged and the listener is called with
    // FALSE; other exceptions end the thread without notifying it.
    Thread t = new Thread(new Runnable() {
      public void run() {
        try {
          ModelService modelService = createModelService(domain, activeProject);
          AccessPointLocationAdjustment.adjust(modelService, domain, building, map, optimizeForRTLS, service);
          operationReadyListener.execute(Boolean.TRUE);
        } catch (InitializationException e) {
          logger.warn(e);
          operationReadyListener.execute(Boolean.FALSE);
        }
      }
    }, "Assisted planning");
    t.start();
  }

  /**
   * initialize must come before adjust, because adjust works on the model, repositories and map
   * ids given here. The measured time covers both calls and is logged only when debug logging is
   * on.
   */
  static void adjust(
      final ModelService modelService,
      final SiteSurveyDomain domain,
      final Building building,
      final Map map,
      final boolean optimizeForRTLS,
      final ApPlacementAdjustmentService adjuster) {
    long startTimestamp = System.currentTimeMillis();
    adjuster.initialize(
        modelService,
        domain.getMapRepository(),
        domain.getWallSegmentRepository(),
        building.getId().toUuid(),
        map.getId().toUuid(),
        domain.getAccessPointRepository(),
        optimizeForRTLS);
    adjuster.adjust();
    long endTimestamp = System.currentTimeMillis();
    // The guard skips building the message string when debug output is off.
    if (logger.isDebugEnabled()) {
      logger.debug("Adjust aps total time: " + (endTimestamp - startTimestamp) + " ms");
    }
  }

  /**
   * Maps the whole domain, walls included, into a model service with WiFi and BLE data providers,
   * all access point measurements, identity conversion, no prediction normalization and raw
   * extrapolation, then wraps it per floor. A failure here surfaces as InitializationException,
   * which runAdjustment reports as FALSE.
   */
  static ModelService createModelService(SiteSurveyDomain domain, ActiveProject project)
      throws InitializationException {
    boolean includeWalls = true;
    ModelService modelService =
        DomainToModelServiceMapper.createFullModelServiceMapper(
                new IdentityConversionFunctionProvider(),
                VisualizationViewAsType.NORMAL,
                RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
                RadioTechnologyUUIDDataProviderUtil.createBle(domain),
                RadioTechnologySpecificationCapsule.selectAllAccessPointMeasurements(),
                new AdjustableGranularityPolicy(),
                Collections.emptyMap(),
                false,
                1.0,
                PropagationService.NO_PREDICTION_NORMALIZATION,
                ExtrapolationModeEnumType.RAW)
            .map(domain, includeWalls, project.getBinaryStore());
    return new FloorBasedModelService(modelService, false);
  }
}
