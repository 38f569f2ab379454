/*
 * Interface for a planning step that runs against a render config, model context and model service
 * and exposes a report.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.ModelService;

public interface PlanningStep {
    public void execute (RenderConfig config, ModelContext context, ModelService service);

    public OverlapCalculator getReport ();
}
