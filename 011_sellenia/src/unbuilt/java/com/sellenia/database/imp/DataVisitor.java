/*
 * Walks nodes for a database view, collecting each DataID it meets in visit order and asking the
 * view for that data as it goes. Nodes whose definition is unique are tracked by instance and
 * accepted only the first time they are seen; other nodes are accepted every time.
 */
package com.sellenia.database.imp;

import com.sellenia.database.DatabaseView;
import com.sellenia.document.DataID;
import com.sellenia.document.NodeID;
import com.sellenia.io.Definition;
import com.sellenia.io.NodeVisitor;
import com.sellenia.util.collections.InstanceSet;

import java.util.LinkedList;
import java.util.List;

class DataVisitor implements NodeVisitor {
    DatabaseView view;
    InstanceSet visited = new InstanceSet();
    List dataIDs = new LinkedList();

    public DataVisitor(DatabaseView view) {
        this.view = view;
    }

    public boolean visitNode(Object node, Definition def) {
        if (def.isUnique()) {
            boolean inVisited = visited.contains(node);
            // Returns false for a unique node that has been seen before, so the same instance is
            // not processed twice.
            if (inVisited) return false;
            visited.add(node);
        }

        return true;
    }

    public void visitNodeID(NodeID nodeID) {
    }

    public void visitData(DataID dataID) {
        // The returned data is not used here; the call only makes the view fetch it.
        view.getData(dataID);
        // A DataID reached more than once is added each time, because the list is not
        // deduplicated.
        dataIDs.add(dataID);
    }

    public List getDataIDs() {
        return dataIDs;
    }

    public boolean loadAll() {
        return false;
    }
}
