/*
 * Node visitor that runs a closure on each visited node. Nodes whose Definition is unique are
 * remembered, so a repeat visit returns false and skips the closure, while other nodes run it
 * every time. NodeID and DataID visits are ignored, and loadAll defaults to true.
 */
package com.sellenia.io.util;

import com.sellenia.document.DataID;
import com.sellenia.document.NodeID;
import com.sellenia.io.Definition;
import com.sellenia.io.NodeVisitor;
import com.sellenia.util.collections.InstanceSet;

import org.apache.commons.collections.Closure;

public class ForEachNode implements NodeVisitor {
	Closure closure;
	InstanceSet visited;
	boolean loadProxies = true;

	public ForEachNode(Closure closure)
	{
		this.closure = closure;
		visited = new InstanceSet();
	}

	public boolean visitNode(Object node, Definition def)
	{
		if (def.isUnique()) {
			boolean inVisited = visited.contains(node);
			if (inVisited)
				return false;
			visited.add(node);
		}
		closure.execute(node);
		return true;
	}

	public void visitNodeID(NodeID nodeID)
	{
		// do nothing
	}

	public void visitData(DataID dataID)
	{
		// do nothing
	}

	public void setLoadAll(boolean on)
	{
		loadProxies = on;
	}

	public boolean loadAll()
	{
		return loadProxies;
	}
}
