/*
 * Node visitor that counts every node visit and keeps each unique node once, in first-visit order,
 * plus the DataIDs it meets. NodeID visits are ignored, and loadAll defaults to false.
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

public class UniqueNodeCollector implements NodeVisitor {
	InstanceSet visited;
	List uniques;
	Set dataIDSet;
	long total;
	boolean loadProxies = false;

	public UniqueNodeCollector()
	{
		visited = new InstanceSet();
		uniques = new LinkedList();
		dataIDSet = new TreeSet();
		total = 0;
	}

	/**
	 * DataIDs gathered so far are kept; only the visited nodes, their list and the total are
	 * cleared.
	 */
	public void reset()
	{
		visited.clear();
		uniques.clear();
		total = 0;
	}

	public boolean visitNode(Object node, Definition def)
	{
		// The count happens before the uniqueness check, so repeats and non-unique nodes are
		// counted too. For example, a unique node visited twice plus one other node gives a total
		// of 3 but only one entry in uniques.
		total++;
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
		// do nothing
	}

	public void visitData(DataID dataID)
	{
		dataIDSet.add(dataID);
	}

	public List getVisitedNodes()
	{
		return uniques;
	}

	public Set getVisitedData()
	{
		return dataIDSet;
	}

	public long getTotal()
	{
		return total;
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
