/*
 * A FIFO queue of node ids over fixed-capacity arrays. For each enqueued node it records parent,
 * order, depth and a visited flag, and clears its adjacency list. A Marker stops a node from being
 * enqueued twice until clear2 resets it. Reads come from readIndex and writes go to writeIndex, so
 * capacity bounds the total pushes between clears.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;

import java.util.ArrayList;
import java.util.List;

class NodeQueue {
    final TrellisEstimator owner;
    int[] stack;
    int[] parent;
    boolean[] visited;
    int[] depth;
    int[] order;
    Marker marker;
    int readIndex;
    int writeIndex;
    List[] adjacency;

    NodeQueue(TrellisEstimator estimator, int capacity) {
        this.owner = estimator;
        readIndex = 0;
        writeIndex = 0;
        parent = new int[capacity];
        stack = new int[capacity];
        order = new int[capacity];
        depth = new int[capacity];
        marker = new Marker(capacity);
        visited = new boolean[capacity];
        adjacency = new List[capacity];
        for (int i = 0; i < capacity; i++) {
            adjacency[i] = new ArrayList();
        }
    }

    void clear2() {
        // Only the marks and the read and write positions are reset; parent, depth, order and
        // visited keep their old values until each node is pushed again.
        marker.clear();
        readIndex = 0;
        writeIndex = 0;
    }

    void push(int node, int predecessor, int predecessorOrder, int predecessorDepth) {
        // Pushing a node clears its predecessor's visited flag and sets its own; a negative
        // predecessor means there is none.
        if (!marker.hasMark(node)) {
            stack[writeIndex++] = node;
            parent[node] = predecessor;
            if (predecessor >= 0) {
                visited[predecessor] = false;
            }
            order[node] = predecessorOrder;
            visited[node] = true;
            depth[node] = predecessorDepth;
            marker.setMark(node);
            adjacency[node].clear();
        }
    }

    boolean hasNext() {
        return readIndex != writeIndex;
    }

    public int pop() {
        return stack[readIndex++];
    }
}
