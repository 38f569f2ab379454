/*
 * Edge whose equality ignores direction, so A→B equals B→A. The hash adds the two end point
 * hashes, which gives both orders the same value.
 */
package com.sellenia.geometry2d;

/**
 * An edge that equals the same edge run the other way.
 */
public class UndirectionalEdge2D extends Edge2D
{
	public UndirectionalEdge2D(Edge2D edge)
	{
		super(edge.getBegin(), edge.getEnd());
	}

	@Override
	public boolean equals(Object obj)
	{
		// A plain Edge2D never equals this, even when it has the same ends in the same order.
		if (!(obj instanceof UndirectionalEdge2D))
			return false;
		Edge2D other = (Edge2D) obj;
		return (getBegin().equals(other.getBegin()) && getEnd().equals(other.getEnd()))
				|| (getBegin().equals(other.getEnd()) && getEnd().equals(other.getBegin()));
	}

	@Override
	public int hashCode()
	{
		// Addition does not depend on order, so reversed edges that are equal also share a hash
		// code.
		return getBegin().hashCode() + getEnd().hashCode();
	}
}
