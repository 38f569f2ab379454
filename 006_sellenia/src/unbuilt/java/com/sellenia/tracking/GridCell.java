/*
 * A mutable grid cell with coordinates, an integer kind, an enabled flag and an optional label.
 * Its y coordinate is stepped through GridMoves, and equality treats kind 2 as a wildcard.
 */
package com.sellenia.tracking;

public class GridCell
	{
	int x;
	int y;
	int kind;
	boolean enabled;
	String label;

	GridCell(int x, int y, int kind, String label)
		{
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.label = label;
		enabled = true;
		}

	GridCell(int x, int y, int kind)
		{
		this(x, y, kind, null);
		}

	/**
	 * Copy constructor; the label reference is shared.
	 */
	GridCell(GridCell original)
		{
		copyFrom(original);
		}

	public void copyFrom(GridCell other)
		{
		x = other.x;
		y = other.y;
		kind = other.kind;
		label = other.label;
		enabled = other.enabled;
		}

	public void setLabel(String label)
		{
		this.label = label;
		}

	public void setX(int x)
		{
		this.x = x;
		}

	public void setKind(int kind)
		{
		this.kind = kind;
		}

	public void refreshKind()
		{
		kind = computeKind();
		}

	public void toggleEnabled()
		{
		enabled = !enabled;
		}

	/**
	 * Maps kind 0 to 1 and every other kind, including 2, to 0; refreshKind stores the result.
	 */
	public int computeKind()
		{
		return (kind == 0 ? 1 : 0);
		}

	/* kind 2 matches any kind */
	@Override
	public boolean equals(Object other)
		{
		// The label is ignored, while x, y and enabled must match exactly.
		GridCell that = (GridCell) other;
		return that.x == x && that.y == y && that.enabled == enabled
				&& (that.kind == kind || kind == 2 || that.kind == 2);
		}

	@Override
	public int hashCode()
		{
		// Kind is left out so that cells equal through the kind-2 wildcard hash alike; for
		// example, x 3, y 4, enabled gives 8.
		return x + y + (enabled ? 1 : 0);
		}

	public void stepForward()
		{
		// A disabled cell moves the opposite way, so forward calls GridMoves.backward.
		y = (enabled ? GridMoves.forward(y) : GridMoves.backward(y));
		}

	public void stepBackward()
		{
		y = (enabled ? GridMoves.backward(y) : GridMoves.forward(y));
		}

	public void stepNeutral()
		{
		y = GridMoves.neutral(y);
		}
	}
