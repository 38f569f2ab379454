/*
 * Models a point in the plane with an entrance flag and the list of arcs that end at it. Arc
 * lookups compare endpoints by identity. getTeleportArcs collects teleport arcs by sending a
 * visitor across the arc list. removeDuplicatedArcs collapses the list to at most one arc per
 * neighbouring point, moving data from dropped arcs onto the kept one.
 */
package com.sellenia.model.imp;

import com.sellenia.geometry.Point;
import com.sellenia.model.Arc;
import com.sellenia.model.Data;
import com.sellenia.model.ModelElement;
import com.sellenia.model.ModelElementVisitor;
import com.sellenia.model.PlanPoint;
import com.sellenia.model.TeleportArc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlanPointImp implements PlanPoint
{
	private Point point;
	private List arcs;

	private boolean entrance;

	public PlanPointImp(Point point, boolean isEntrance )
	{
		arcs = new LinkedList();

		this.point = point;
		this.entrance = isEntrance;
	}

	//------------------------------------------------------------------------

	public void setPoint(Point point)
	{
		this.point = point;
	}

	public Point getPoint()
	{
		return point;
	}

	public void setEntrance(boolean f)
	{
		this.entrance = f;
	}

	public boolean isEntrance()
	{
		return entrance;
	}

	public Arc getArcTo(PlanPoint pp)
	{
		Iterator iter = arcs.iterator();
		while (iter.hasNext())
		{
			Arc arc = (Arc) iter.next();
			// Endpoints are compared by identity, and the first matching arc is returned.
			if (arc.getP1() == pp || arc.getP2() == pp)
				return arc;
		}
		return null;
	}

	public void addArc(Arc arc)
	{
		assert !arcs.contains(arc);

		arcs.add(arc);
	}

	public void removeArc(Arc arc)
	{
		arcs.remove(arc);
	}

	/**
	 * Iterates over all Arcs this PlanPoint is connected to.
	 * 
	 * @return Iterator containing elements of type 'Arc'.
	 */
	public Iterator arcIterator()
	{
		return arcs.iterator();
	}

	public List getArcs()
	{
		return arcs;
	}

	public void setArcs(List l)
	{
		arcs = l;
	}

	/**
	 * Returns list of TeleportArcs which this PIP
	 * is endpoint of.
	 */
	public List getTeleportArcs()
	{
		final List teleleportArcs = new LinkedList();
		teleleportArcs.clear();

		ModelElementVisitor v = new ModelElementVisitor()
		{
			public void visit(PlanPoint p)
			{
				Iterator iter = PlanPointImp.this.arcIterator();
				while (iter.hasNext())
				{
					ModelElement element = (ModelElement) iter.next();
					// Each arc dispatches back into this visitor, and only arcs that call
					// visit(TeleportArc) are collected.
					element.accept(this);
				}
			}

			public void visit(TeleportArc a)
			{
				teleleportArcs.add(a);
			}
		};

		accept(v);
		return teleleportArcs;
	}

	public void accept(ModelElementVisitor v)
	{
		v.visit(this);
	}

	public int removeDuplicatedArcs()
	{
		int count = 0;
		HashMap done = new HashMap();

		Iterator iter = arcs.iterator();
		while (iter.hasNext())
		{
			Arc arc = (Arc) iter.next();
			PlanPoint pp = arc.getP1() == this ? arc.getP2() : arc.getP1();

			if (pp == this)
			{
				// A self-loop is counted and, since it never enters done, dropped from the list.
				count++;
				continue;
			}

			// either we have been here before or not
			Arc prevArc = (Arc) done.get(pp);
			if (prevArc != null)
			{
				// The duplicate leaves the neighbour's list, and its data moves to the first arc
				// kept for that neighbour.
				pp.removeArc(arc);
				Iterator dataIter = arc.dataIterator();
				while (dataIter.hasNext())
				{
					Data d = (Data) dataIter.next();
					prevArc.addData(d);
				}

				count++;
			}
			else
			{
				done.put(pp, arc);
			}
		}

		arcs.clear();
		// The list is rebuilt from done, one arc per neighbour in HashMap order; e.g. arcs a1 and
		// a2 to Q plus a self-loop a3 give count 2 and leave just a1.
		arcs.addAll(done.values());

		return count;
	}

	public String toString()
	{
		return point.toString();
	}

}
