/*
 * Holds one ToolSystem in a static field together with a remembered active tool name and a toggle
 * flag, giving code without a reference static access to them; setToolSystemProxy must run before
 * the getter is used.
 */
package com.sellenia.sitesurvey.ui.map;

public class ToolSystemProxy {
    private static ToolSystem toolSystemProxy = null;
    private static String activeToolName;
    private static boolean isToolToggledFlag = false;

    private ToolSystemProxy() { }

    public static void setToolSystemProxy(ToolSystem toolSystem) { toolSystemProxy = toolSystem; }

    /**
     * Throws rather than returning null when no ToolSystem has been set.
     */
    public static ToolSystem getToolSystemProxy() throws UninitialisedClassVariableException {
        if (toolSystemProxy == null) {
            throw new UninitialisedClassVariableException("ToolSystemProxy.toolSystemProxy is uninitialised");
        } else {
            return toolSystemProxy;
        }
    }

    public static void storeActiveToolName(String name) {
        activeToolName = name;
    }

    public static String retrieveActiveToolName() { return activeToolName; }

    public static boolean isToolToggled() {
        return isToolToggledFlag;
    }

    public static void toggleTool() {
        // Each call flips the flag, so two calls restore the previous value; it starts false.
        isToolToggledFlag = !isToolToggledFlag;
    }

}
