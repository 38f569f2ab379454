/*
 * Singleton do-nothing tool named "null", backed by the null layer controller and a no-op
 * analytics service, with no cursor handling. Its equals treats any NullTool as equal, which
 * affects SelectToolController's comparison against the active tool.
 */
package com.sellenia.ui.tool;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.NoOpAnalyticsService;
import com.sellenia.ui.graphics.layers.NullLayerController;

public class NullTool extends BaseTool {

    public static final String ID = "null";
    private static final NullTool INSTANCE = new NullTool(new NoOpAnalyticsService());

    public static NullTool getInstance() {
        return INSTANCE;
    }

    private NullTool(AnalyticsHandler analyticsService) {
        super(NullLayerController.INSTANCE, analyticsService);
    }

    @Override
    public String getName() {
        return ID;
    }

    @Override
    protected void refreshCursor() {
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NullTool;
    }
}
