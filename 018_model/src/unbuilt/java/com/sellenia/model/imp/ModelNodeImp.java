/*
 * Models one node of a tree: its children, plan points, an aggregate Data of calibration entries
 * and a ChannelID-to-ChannelProperties map derived from that data. Entries added to a node are
 * added to each ancestor as well. reinitializeData rebuilds a node from its children and arcs,
 * then does the same for its parent, and so on up to the root. Lowering initLevel defers a
 * rebuild, which checkData performs on the next getData, channel getter or getPlanPointList call.
 * Changes reach listeners through fireModelNodeUpdated.
 */
package com.sellenia.model.imp;

import com.sellenia.data.CalibrationData;
import com.sellenia.data.CalibrationSession;
import com.sellenia.data.ChannelID;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.io.ProxyTools;
import com.sellenia.model.Arc;
import com.sellenia.model.ArcIterator;
import com.sellenia.model.ChannelProperties;
import com.sellenia.model.Data;
import com.sellenia.model.DataIterator;
import com.sellenia.model.Map;
import com.sellenia.model.ModelElementVisitor;
import com.sellenia.model.ModelNode;
import com.sellenia.model.ModelNodeListener;
import com.sellenia.model.PlanPoint;
import com.sellenia.model.Properties;
import com.sellenia.model.TeleportArc;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;
import com.sellenia.util.filter.AcceptAllFilter;
import com.sellenia.util.filter.Filter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.Closure;

public class ModelNodeImp implements ModelNode
{
	private String name;
	private ModelNode parent;
	private Map map;
	private List children;
	private List planPoints;
	private Data data;
	/**
	 * Maps ChannelID to ChannelProperties; it is a HashMap after construction or reinitializeData
	 * and a TreeMap after initChannels, so key order depends on which ran last.
	 */
	private java.util.Map channels;
	private HashMap teleports = new HashMap();
	private Collection observations;
	private ConcurrentlyModifiableCollection listeners = new ConcurrentlyModifiableCollection();
	/**
	 * initLevel starts at this value, so a new node does not rebuild until setInitLevel lowers it.
	 */
	private static final int highestInitLevel = 3;
	private int initLevel = highestInitLevel;

	private Properties properties;

	public ModelNodeImp()
	{
		this(null, null, null);
	}

	public ModelNodeImp(ModelNode parent, String name)
	{
		this(parent, name, null);
	}

	public ModelNodeImp(ModelNode parent, String name, Map map)
	{
		this.parent = parent;
		this.map = map;
		this.name = name;
		children = new LinkedList();
		planPoints = new LinkedList();
		observations = new LinkedList();
		data = new DataImp();
		properties = new PropertiesImp();

		channels = new HashMap();
	}

	//-----------------------------------------------------------------------

	public Data getData()
	{
		// checkData runs first so a deferred rebuild happens before the data is returned.
		checkData();
		return (Data) ProxyTools.getRealObject(data);
	}

	public int getCalibrationDataNumber()
	{
		// Unlike getData, this does not run checkData, so a deferred rebuild is not triggered
		// here.
		return data.getCalibrationDataNumber();
	}

	public int getCalibrationDataNumber(CalibrationSession session)
	{
		return data.getCalibrationDataNumber(session);
	}

	public void removeModelNodeCalibrationDataNotCalibrationDataInArcs()
	{
		// Acts only on this node's own Data; the channel map is not rebuilt and no listener is
		// notified.
		data.removeCalibrationData();
	}

	public void removeCalibrationData()
	{
		// AcceptAllFilter matches every entry, so every Data the DataIterator yields is emptied
		// and then detached from its arc.
		removeCalibrationData(new AcceptAllFilter());
	}

	public void removeCalibrationData(final CalibrationSession session)
	{
		final CalibrationSession removedSession = session;
		Filter filter = new Filter()
		{
			public boolean accept(Object obj)
			{
				CalibrationData cd = (CalibrationData) obj;
				// Sessions match by identity, not equals, so an equal but distinct session object
				// removes nothing.
				return cd.getSession() == removedSession;
			}
		};
		removeCalibrationData(filter);
	}

	public int removeCalibrationData(Filter filter)
	{
		Data newData = new DataImp();
		int count = 0;

		boolean changed = false;
		LinkedList emptyData = new LinkedList();
		DataIterator dataIter = new DataIterator(this);
		while (dataIter.hasNext())
		{
			Data d = (Data) dataIter.next();
			int removed = d.removeCalibrationData(filter);
			if (removed > 0)
				changed = true;
			count += removed;
			// Data left empty, including Data that were already empty before this call, are set
			// aside for detaching.
			if (d.getCalibrationDataNumber() == 0)
				emptyData.add(d);
			else
				newData.addData(d);
		}
		// Detaching waits until the walk is over, so the structures the DataIterator walks are not
		// changed under it.
		Iterator iter = emptyData.iterator();
		while (iter.hasNext())
		{
			Data d = (Data) iter.next();
			d.getArc().removeData(d);
			// Detaching counts as a change even when the filter removed nothing, so one
			// already-empty Data gives count 0 yet still replaces data.
			changed = true;
		}

		if (changed)
		{
			data = newData;
			initChannels();
		}

		return count;
	}

	public void removeCalibrationDataAsItShouldBeUnlikeTheMethodAbove()
	{
		data.removeCalibrationData();
	}

	public void addCalibrationData(CalibrationData calibrationData)
	{
		if (data == null)
		{
			data = new DataImp();
		}
		data.addCalibrationData(calibrationData);
		addChannels(calibrationData);
		// This node's listeners hear of the change before any ancestor has received the entry.
		fireModelNodeUpdated();

		if (parent != null)
		{
			// For ModelNodeImp parents this repeats the same steps, so the entry reaches each
			// ancestor up to the root.
			parent.addCalibrationData(calibrationData);
		}
	}

	public void overrideData(Data newData)
	{
		data = newData;
		initChannels();
	}

	public void initChannels()
	{
		// A TreeMap orders channels by ChannelID, so the IDs must be comparable with each other.
		java.util.Map chMap = new TreeMap();
		Iterator iter = data.calibrationDataIterator();
		while (iter.hasNext())
		{
			CalibrationData cd = (CalibrationData) iter.next();
			for (int i = 0; i < cd.entryCount(); i++)
			{
				ChannelID chid = cd.getChannelID(i);
				// Null IDs are skipped, and an ID repeated across entries is added once.
				if (chid != null && !chMap.containsKey(chid))
				{
					// Reusing the current properties keeps the selection of channels that survive
					// the rebuild; channels new to the node get fresh properties.
					ChannelProperties chProps = getChannelProperties(chid);
					if (chProps == null)
						chProps = new ChannelProperties(chid);
					chMap.put(chid, chProps);
				}
			}
		}
		channels = chMap;
	}

	void addChannels(CalibrationData calData)
	{
		for (int i = 0; i < calData.entryCount(); i++)
		{
			ChannelID chid = calData.getChannelID(i);
			// An existing entry is left untouched, so its channel keeps its properties.
			if (chid != null && !channels.containsKey(chid))
			{
				channels.put(chid, new ChannelProperties(chid));
			}
		}
	}

	public Set getChannelIDSet(boolean recursive)
	{
		checkData();
		// A leaf node or a non-recursive call gets the channel map's live key set, which writes
		// through to the map; the recursive branch returns a new TreeSet union.
		if (recursive && !children.isEmpty())
		{
			Set allChannels = new TreeSet(channels.keySet());
			Iterator iter = children.iterator();
			while (iter.hasNext())
			{
				ModelNode child = (ModelNode) iter.next();
				Set chSet = child.getChannelIDSet(true);
				allChannels.addAll(chSet);
			}
			return allChannels;
		}
		else
			return channels.keySet();
	}

	public java.util.Map getChannelProperties()
	{
		checkData();
		return channels;
	}

	/**
	 * Returns null if the channel does not belong to this ModelNode.
	 */
	public ChannelProperties getChannelProperties(ChannelID chid)
	{
		checkData();
		return (ChannelProperties) channels.get(chid);
	}

	public Set getActiveChannels(boolean recursive)
	{
		checkData();
		Set activeChannels = new TreeSet();
		Iterator iter = channels.values().iterator();
		while (iter.hasNext())
		{
			ChannelProperties chProps = (ChannelProperties) iter.next();
			if (chProps.getSelected())
				activeChannels.add(chProps.getChannelID());
		}
		if (recursive)
		{
			iter = children.iterator();
			while (iter.hasNext())
			{
				ModelNode child = (ModelNode) iter.next();
				Set chSet = child.getActiveChannels(true);
				activeChannels.addAll(chSet);
			}
		}
		return activeChannels;
	}

	/**
	 * Sets the active channels. Only the given active channels are marked as active,
	 * not others. 
	 */
	public void setActiveChannels(Collection active, boolean recursive)
	{
		Iterator iter = channels.values().iterator();
		while (iter.hasNext())
		{
			ChannelProperties chProps = (ChannelProperties) iter.next();
			// Each channel is selected exactly when its ID is in active; IDs in active that this
			// node lacks are ignored.
			if (active.contains(chProps.getChannelID()))
				chProps.setSelected(true);
			else
				chProps.setSelected(false);
		}
		if (recursive)
		{
			iter = children.iterator();
			while (iter.hasNext())
			{
				((ModelNode) iter.next()).setActiveChannels(active, true);
			}
		}
		fireModelNodeUpdated();
	}

	public void reinitializeData()
	{
		// Old properties are set aside so that channels present again after the rebuild can get
		// them back below.
		java.util.Map oldChannels = new HashMap(channels);
		channels = new HashMap();
		data = new DataImp();
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			ModelNode modelNode = (ModelNode) iter.next();
			Data childData = modelNode.getData();
			Iterator calDataIter = childData.getCalibrationDataList().iterator();
			while (calDataIter.hasNext())
			{
				CalibrationData calData = (CalibrationData) calDataIter.next();
				data.addCalibrationData(calData);
				addChannels(calData);
			}
		}

		Iterator arcIter = arcIterator();
		while (arcIter.hasNext())
		{
			Arc arc = (Arc) arcIter.next();
			Iterator dataIter = arc.dataIterator();
			while (dataIter.hasNext())
			{
				Data data = (Data) dataIter.next();
				List calibrationDataList = data.getCalibrationDataList();
				Iterator calDataIter = calibrationDataList.iterator();
				while (calDataIter.hasNext())
				{
					CalibrationData calData = (CalibrationData) calDataIter.next();
					this.data.addCalibrationData(calData);
					addChannels(calData);
				}
			}
		}

		// try restoring Channel properties from oldChannels
		iter = channels.entrySet().iterator();
		while (iter.hasNext())
		{
			java.util.Map.Entry mapEntry = (java.util.Map.Entry) iter.next();
			// Replacing the value of an existing HashMap key is not a structural change, so it is
			// allowed during entrySet iteration.
			if (oldChannels.containsKey(mapEntry.getKey()))
			{
				channels.put(mapEntry.getKey(), oldChannels.get(mapEntry.getKey()));
			}
		}
		fireModelNodeUpdated();

		// propagate caldata upwards
		ModelNode parent = getParent();
		if (parent != null)
			parent.reinitializeData();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;

	}

	public Map getMap()
	{
		return map;
	}

	public void setMap(Map map)
	{
		this.map = map;
	}

	public boolean hasMap()
	{
		return map != null;
	}

	public ModelNode getParent()
	{
		return (ModelNode) ProxyTools.getRealObject(parent);
	}

	public void setParent(ModelNode p)
	{
		this.parent = p;
	}

	public String[] getAddress()
	{
		LinkedList l = new LinkedList();
		ModelNode curr = this;
		// Climbing stops at the root, so the root's name is never part of the address; for root >
		// A > B, B gives {"A", "B"} and the root gives an empty array.
		while (curr.getParent() != null)
		{
			l.addFirst(curr.getName());
			curr = curr.getParent();
		}

		String[] address = new String[l.size()];
		l.toArray(address);
		return address;
	}

	public int getArcNumber()
	{
		int num = 0;
		ArcIterator iter = new ArcIterator(this);
		while (iter.hasNext())
		{
			num++;
			iter.next();
		}
		return num;
	}

	public ModelNode findModelNode(String[] address)
	{
		// The first element is matched case-sensitively against this node's name, and later ones
		// case-insensitively through getChild; an empty address gives null.
		if (address.length > 0 && getName().equals(address[0]))
		{
			ModelNode current = this;
			for (int i = 1; i < address.length; i++)
			{
				ModelNode n = current.getChild(address[i]);
				// A missing segment ends the search and the deepest node found so far is returned,
				// e.g. {"Maps", "A", "X"} with no child X under A returns A.
				if (n == null)
					break;
				else
					current = n;
			}
			return current;
		}
		else
			return null;
	}

	public void addChild(ModelNode n)
	{
		children.add(n);
	}

	public void removeChild(ModelNode n)
	{
		children.remove(n);
	}

	public ModelNode getChild(String name)
	{
		ModelNode child = null;
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			ModelNode item = (ModelNode) iter.next();
			if (item.getName().equalsIgnoreCase(name))
			{
				child = item;
				break;
			}
		}
		return child;
	}

	public ModelNode findModelNode(String name)
	{
		if (this.name.equalsIgnoreCase(name))
			return this;
		else if (!children.isEmpty())
		{
			// Direct children are checked first, then each child's subtree depth first in list
			// order, stopping at the first hit.
			ModelNode target = getChild(name);
			if (target == null)
			{
				Iterator iter = children.iterator();
				while (iter.hasNext() && target == null)
				{
					ModelNode subNode = (ModelNode) iter.next();
					target = subNode.findModelNode(name);
				}
			}
			return target;
		} else
			return null;
	}

	public List getChildList()
	{
		return (List) ProxyTools.getRealObject(children);
	}

	public void setChildList(List l)
	{
		children = l;
	}

	public void addPlanPoint(PlanPoint p)
	{
		assert (!planPoints.contains(p));
		planPoints.add(p);
	}

	public void removePlanPoint(PlanPoint p)
	{
		planPoints.remove(p);
	}

	public List getPlanPointList()
	{
		checkData();
		return (List) ProxyTools.getRealObject(planPoints);
	}

	public void setPlanPointList(List l)
	{
		planPoints = l;
	}

	public Arc getNearestArc(Point p)
	{
		Set arcs = new HashSet();
		Iterator iter = planPoints.iterator();
		while (iter.hasNext())
		{
			PlanPoint planPoint = (PlanPoint) iter.next();
			arcs.addAll(planPoint.getArcs());
		}

		Arc arc = null;
		double shortestDistance = Double.MAX_VALUE;
		iter = arcs.iterator();
		while (iter.hasNext())
		{
			Arc a = (Arc) iter.next();
			if (a instanceof TeleportArc)
				continue;
			Point p1 = a.getP1().getPoint();
			Point p2 = a.getP2().getPoint();
			double d = Edge.distance(p, p1, p2);
			// Only a strictly smaller distance replaces the best, so on a tie the arc met first in
			// HashSet order wins; with no plan points, or only teleport arcs, the result is null.
			if (d < shortestDistance)
			{
				shortestDistance = d;
				arc = a;
			}
		}
		return arc;
	}

	public Iterator arcIterator()
	{
		return new ArcIterator(this);
	}

	public void removeDuplicatedPlanPoints()
	{
		Set ppSet = new HashSet();
		// Duplicates are judged by the plan points' equals and hashCode, and the list comes back
		// in HashSet order, not its former order.
		ppSet.addAll(planPoints);
		planPoints.clear();
		planPoints.addAll(ppSet);
	}

	/**
	 * Removes duplicate entries from the child list, keeping the first occurrence.
	 */
	public void removeDuplicatedChildren()
	{
		List copy = new LinkedList(children);
		children.clear();
		Iterator iter = copy.iterator();
		while (iter.hasNext())
		{
			ModelNode child = (ModelNode) iter.next();
			if (!children.contains(child))
				children.add(child);
		}
	}

	public void accept(ModelElementVisitor v)
	{
		v.visit(this);
	}

	public String toString()
	{
		return getName();
	}

	public Properties getProperties()
	{
		return properties;
	}

	public int removeDuplicatedArcs()
	{
		int count = 0;

		Iterator iter = planPoints.iterator();
		while (iter.hasNext())
		{
			PlanPoint pp = (PlanPoint) iter.next();
			count += pp.removeDuplicatedArcs();
		}

		return count;
	}

	public void setInitLevel(int level)
	{
		initLevel = level;
	}

	private void checkData()
	{
		if (initLevel < highestInitLevel)
		{
			// The level is raised first because initChannels calls getChannelProperties, which
			// runs checkData again; without this, the rebuild would restart there.
			initLevel = highestInitLevel;
			final HashSet badData = new HashSet();
			// Every entry in this node's own data is marked for removal from the Data the
			// DataIterator yields.
			badData.addAll(data.getCalibrationDataList());
			Filter filter = new Filter()
			{
				public boolean accept(Object obj)
				{
					boolean bad = badData.contains(obj);
					return bad;
				}
			};
			// If that removes at least one entry, removeCalibrationData has already replaced data
			// and rebuilt the channels; only when it removes none is data rebuilt from the arcs.
			if (removeCalibrationData(filter) == 0)
			{
				initData();
				initChannels();
			}
		}
	}

	public void initData()
	{
		System.err.println("initdata");
		// Data is rebuilt from this node's arcs only, not from its children, and the channel map
		// is left as it is, so callers follow with initChannels.
		data = new DataImp();
		Iterator arcIter = arcIterator();
		while (arcIter.hasNext())
		{
			Arc arc = (Arc) arcIter.next();
			Iterator dataIter = arc.dataIterator();
			while (dataIter.hasNext())
			{
				Data arcData = (Data) dataIter.next();
				Iterator calIter = arcData.calibrationDataIterator();
				while (calIter.hasNext())
				{
					CalibrationData cal = (CalibrationData) calIter.next();
					data.addCalibrationData(cal);
				}
			}
		}
	}

	public void addListener(ModelNodeListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ModelNodeListener listener)
	{
		listeners.remove(listener);
	}

	public void fireModelNodeUpdated()
	{
		if (!listeners.isEmpty())
		{
			listeners.forEachElement(new Closure()
			{
				public void execute(Object listener)
				{
					((ModelNodeListener) listener).modelNodeUpdated(ModelNodeImp.this);
				}
			});
		}
	}
}
