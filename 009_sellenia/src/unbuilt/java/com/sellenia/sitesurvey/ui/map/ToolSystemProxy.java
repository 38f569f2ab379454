/*
 * Holds one static ToolSystem and one static active-tool name so code in other packages can reach
 * them without holding a reference. getToolSystemProxy throws UninitialisedClassVariableException
 * until setToolSystemProxy has stored a non-null instance.
 */
package com.sellenia.sitesurvey.ui.map;

/**
 * class to proxy a toolSystem object to allow access to select methods from other packages
 *
 */
public class ToolSystemProxy
{

	
	private ToolSystemProxy()
	{
		super();
	}
	
	private static ToolSystem toolSystemProxy = null;
	
	/**
	 * Only stored and returned here; null until storeActiveToolName is first called.
	 */
	private static String activeToolName;

	

	public static void setToolSystemProxy(ToolSystem incomingToolSystem)
	{
		toolSystemProxy = incomingToolSystem;
	}

	public static ToolSystem getToolSystemProxy() throws UninitialisedClassVariableException
	{
		if (toolSystemProxy==null)
		{
			throw new UninitialisedClassVariableException("ToolSystemProxy.toolSystemProxy is uninitialised");
		}
		return toolSystemProxy;
	}

	public static void storeActiveToolName(String inputActiveToolName) {
		activeToolName = inputActiveToolName;
	}
	
	public static String retrieveActiveToolName()
	{
		return activeToolName;
	}
	
}
