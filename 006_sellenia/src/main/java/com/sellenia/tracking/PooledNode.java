/*
 * A reference-counted tree node that is recycled into a per-slot NodePool. Each node that takes a
 * parent retains it, and dropping the last reference releases the parent in turn and returns the
 * node to pools[slot]. Depth is stored in a byte and saturates at 127. Score, mark, group and
 * stamp are plain per-node tags.
 */
package com.sellenia.tracking;

public class PooledNode
	{
	private short type;
	private PooledNode parent;
	private short refCount = 0;
	private short score = 0;
	private byte depth = 0;
	private byte mark = 0;
	private byte slot = 0;
	private byte group = 0;

	private int stamp = 0;

	public PooledNode()
		{
		type = -1;
		}

	public short getType()
		{
		return type;
		}

	public PooledNode getParent()
		{
		return parent;
		}

	/* retains the new parent; depth saturates at 127 to fit in a byte */
	public void setParent(PooledNode parent)
		{
		this.parent = parent;
		if (parent != null)
			{
			parent.retain();
			depth = parent.depth;
			if (depth < 127)
				depth++;
			}
		else
			depth = 1;
		}

	public int getDepth()
		{
		return depth;
		}

	public PooledNode findAncestor(int stepsBack)
		{
		// Walks up recursively: stepsBack 2 returns the grandparent, or null if the chain ends
		// first.
		if (stepsBack <= 0)
			return this;
		if (parent == null)
			return null;
		return parent.findAncestor(stepsBack - 1);
		}

	public void reset()
		{
		// Clears the parent link without releasing it, so the parent's count is not decremented.
		refCount = 0;
		parent = null;
		depth = 0;
		}

	public void retain()
		{
		refCount++;
		}

	public boolean release(NodePool[] pools)
		{
		refCount--;
		// At zero or below, the node releases its parent, recycles itself and returns false; true
		// means other holders remain.
		if (refCount <= 0)
			{
			releaseNode(pools);
			return false;
			}
		return true;
		}

	public void releaseNode(NodePool[] pools)
		{
		// Releasing the parent first cascades up the chain, recycling each ancestor whose count
		// also reaches zero.
		if (parent != null)
			parent.release(pools);
		// With a null pool array only the parent is released; this node is not recycled.
		if (pools != null)
			pools[slot].recycle(this);
		}

	public void setType(short type)
		{
		this.type = type;
		}

	public void setSlotAndGroup(byte slot, byte group)
		{
		this.slot = slot;
		this.group = group;
		}

	public void setGroup(byte group)
		{
		this.group = group;
		}

	public byte getSlot()
		{
		return slot;
		}

	public byte getGroup()
		{
		return group;
		}

	public void setScore(short score)
		{
		this.score = score;
		}

	public void addScore(short score)
		{
		// Short addition wraps silently on overflow.
		this.score += score;
		}

	public short getScore()
		{
		return score;
		}

	public void setMark(byte mark)
		{
		this.mark = mark;
		}

	public byte getMark()
		{
		return mark;
		}

	public void releaseAncestors(int stepsBack, NodePool[] pools)
		{
		// Cuts the chain stepsBack levels up: that ancestor releases and drops its own parent, so
		// 0 detaches this node's parent.
		if (stepsBack <= 0)
			{
			if (parent != null)
				{
				parent.release(pools);
				parent = null;
				}
			}
		else if (parent != null)
			parent.releaseAncestors(stepsBack - 1, pools);
		}

	public void copyStamp(PooledNode other)
		{
		stamp = other.stamp;
		}

	public void setDepthCap(int cap)
		{
		// Capping at 127 before the cast keeps large values from wrapping into a negative byte.
		depth = (byte) Math.min(127, cap);
		}

	public void setStamp(int stamp)
		{
		this.stamp = stamp;
		}

	public int getStamp()
		{
		return stamp;
		}
	}
