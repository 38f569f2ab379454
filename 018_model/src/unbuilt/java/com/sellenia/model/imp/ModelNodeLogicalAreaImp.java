/*
 * Ties a logical area to one model node and reports that node's properties; getProperties throws
 * NullPointerException until setModelNode has been given a node.
 */
package com.sellenia.model.imp;

import com.sellenia.model.ModelNode;
import com.sellenia.model.ModelNodeLogicalArea;
import com.sellenia.model.Properties;

public class ModelNodeLogicalAreaImp extends AbstractLogicalArea implements
		ModelNodeLogicalArea
{
	private ModelNode modelNode;
	
	public void setModelNode( ModelNode modelNode)
	{
		this.modelNode = modelNode;
	}
	
	public ModelNode getModelNode()
	{
		return modelNode;
	}

	public Properties getProperties()
	{
		return modelNode.getProperties();
	}
}
