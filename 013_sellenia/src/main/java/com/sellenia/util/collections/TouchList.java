/*
 * Orders ids 0..N-1 most recently touched first, using only fixed arrays: nextPos links positions
 * into a ring, posNode and nodePos map positions and ids both ways, and position root is the end
 * sentinel. Walk it with getFirst, then getNext until isEnd; touchTime, indexed by id, is -1 until
 * touched.
 */
package com.sellenia.util.collections;

public class TouchList 
{
    private int[] nodePos;
    private int[] posNode;
    private int[] nextPos;
    private long[] touchTime;
    private int root;
    
    public TouchList(int N)
    {
        this.nodePos = new int[N+1];
        this.posNode = new int[N+1];
        this.nextPos = new int[N+1];
        this.touchTime = new long[N]; 
        reset();
    }
    
    /**
     * Ids sit in ascending order, each at its own position, and sentinel N links back to position
     * 0.
     */
    public void reset()
    {
        int N = this.touchTime.length;
        for (int i=0; i<N; i++) {
            this.nodePos[i] = i;
            this.posNode[i] = i;
            this.nextPos[i] = i+1;
            this.touchTime[i] = -1L; 
        }
        this.nodePos[N] = N;
        this.posNode[N] = N;
        this.nextPos[N] = 0;
        root = N;
    }
    
    /**
     * Moves id to the front and keeps the others' order. If id is last, it takes the sentinel's
     * slot and its old slot becomes the sentinel. Otherwise its follower takes id's slot, and id's
     * new slot is spliced in after root. Touching B in root→A(0)→B(1)→C(2) gives
     * root→B(2)→A(0)→C(1).
     */
    public void touch(int id, long time)
    {
        this.touchTime[id] = time;
        
        // remove from current position
        int pos = this.nodePos[id];
        int next = this.nextPos[pos];
        
        if (next==root) {
            this.nodePos[id] = root;
            this.posNode[root] = id;
            root = pos;
        } else {
            int nextID = this.posNode[next];
            
            int first = this.nextPos[root];
            
            this.nextPos[pos] = this.nextPos[next];

            this.nodePos[nextID] = pos;
            this.posNode[pos] = nextID;
            
            this.nodePos[id] = next;
            this.posNode[next] = id;

            this.nextPos[next] = first;
            this.nextPos[root] = next;
        }
    }
    
    public int getFirst()
    {
        return this.nextPos[root];
    }
    
    public int getID(int pos)
    {
        return this.posNode[pos];
    }
    
    public int getNext(int pos)
    {
        return this.nextPos[pos];
    }
    
    public long getTouchTime(int id) 
    {
        return this.touchTime[id];
    }

    public long getTouchTimeForPosition(int pos)
    {
        return this.touchTime[this.posNode[pos]];
    }

    public boolean isEnd(int pos)
    {
        return pos==root;
    }
}
