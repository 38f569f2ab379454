/*
 * Node visitor that gathers three things: unique nodes in first-visit order, every NodeID passed
 * to visitNodeID, and every DataID. A repeat visit to a unique node returns false, and the getters
 * hand out the live collections.
 */
package com.sellenia.io.util;

import com.sellenia.document.DataID;
import com.sellenia.document.NodeID;
import com.sellenia.io.Definition;
import com.sellenia.io.NodeVisitor;
import com.sellenia.util.collections.InstanceSet;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MissingNodeCollector implements NodeVisitor {
	InstanceSet visited;
	List uniques;
	Set dataIDSet;
	Set missing;
	boolean loadProxies = false;

	public MissingNodeCollector()
	{
		visited = new InstanceSet();
		uniques = new LinkedList();
		// A TreeSet keeps IDs in natural order and drops any that compare equal, so its elements
		// must be mutually comparable.
		dataIDSet = new TreeSet();
		missing = new TreeSet();
	}

	/**
	 * Clears only the visited nodes. Collected DataIDs and missing NodeIDs survive, and the
	 * missing NodeIDs are cleared by clearMissingNodes instead.
	 */
	public void reset()
	{
		visited.clear();
		uniques.clear();
	}

	public boolean visitNode(Object node, Definition def)
	{
		if (def.isUnique()) {
			boolean inVisited = visited.contains(node);
			if (inVisited)
				return false;
			visited.add(node);
			uniques.add(node);
		}
		return true;
	}

	public void visitNodeID(NodeID nodeID)
	{
		missing.add(nodeID);
	}

	public void visitData(DataID dataID)
	{
		dataIDSet.add(dataID);
	}

	public InstanceSet getVisitedObjects()
	{
		return visited;
	}

	public List getVisitedNodes()
	{
		return uniques;
	}

	public Set getVisitedData()
	{
		return dataIDSet;
	}

	public Set getMissingNodes()
	{
		return missing;
	}

	public void clearMissingNodes()
	{
		missing.clear();
	}

	public boolean hasMissingNodes()
	{
		return !missing.isEmpty();
	}

	public void printVisited(String filename)
	{
		try {
			PrintStream out = new PrintStream(new FileOutputStream(filename));
			visited.print(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
