/*
 * Builds a mouse event generator bound to a fresh tool context whose filter accepts every event,
 * with the given tool selected.
 */
package com.sellenia.ui.tool;

import com.sellenia.ui.event.MouseEventGenerator;

public class ToolTestHelper {

    public static MouseEventGenerator eventGeneratorFor(Tool tool) {
        ToolContext toolContext = new ToolContext(e -> true);
        toolContext.setTool(tool);
        MouseEventGenerator mouseEventGenerator = new MouseEventGenerator(toolContext);
        return mouseEventGenerator;
    }

}
