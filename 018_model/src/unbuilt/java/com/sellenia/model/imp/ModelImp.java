package com.sellenia.model.imp;

import com.sellenia.io.ProxyTools;
import com.sellenia.model.Model;
import com.sellenia.model.ModelElementVisitor;
import com.sellenia.model.ModelNode;

/**
 * Holds the root of the model node tree plus two integer type tags.
 */
public class ModelImp implements Model
{
	private ModelNode root;

	private int scanType;
	private int modelTypeVersion;

	//-----------------------------------------------------------------------

	public ModelImp()
	{
		// Both type tags stay 0 until they are set.
		this.scanType = 0;
		this.modelTypeVersion = 0;
		// A new model starts with a parentless root named "Maps". Having no parent, the root adds
		// no entry to any getAddress path.
		root = new ModelNodeImp(null, "Maps");
	}

	//-----------------------------------------------------------------------

	public ModelNode getRootModelNode()
	{
		ProxyTools.getRealObject(root);
		return root;
	}

	public void setRootModelNode(ModelNode n)
	{
		this.root = n;
	}

	/**
	 * Set the scan log type used to create this model.
	 * @param scanType - the log type number
	 */
	public void setScanType(int scanType)
	{
		this.scanType = scanType;
	}

	/**
	 * Get the scan log type used to create a model.
	 * @return the log type number
	 */
	public int getScanType()
	{
		return scanType;
	}

	public void accept(ModelElementVisitor v)
	{
		v.visit(this);
	}

	public int getModelType()
	{
		// The model type is the version value stored by setModelType.
		return this.modelTypeVersion;
	}

	public void setModelType( int version )
	{
		this.modelTypeVersion = version;
	}

	public String toString()
	{
		return "The Model (Root)";
	}
}
