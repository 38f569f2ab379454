/*
 * Contract for components that load maps and report points to an area listener.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.ModelService;

public interface ModelAwareComponent {

  void loadMaps(PlanningContext context, ModelService modelService);

  void addPoints(AreaListener listener);

}
