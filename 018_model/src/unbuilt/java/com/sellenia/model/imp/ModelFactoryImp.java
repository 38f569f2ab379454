/*
 * Builds the concrete model, data and calibration objects behind the model's interfaces, a new
 * instance on each call. Each factory also creates a single ChangeManager in its constructor and
 * returns that same instance from getChangeManager. None of the create methods pass that manager
 * to the objects they build.
 */
package com.sellenia.model.imp;

import com.sellenia.data.CalibrationSession;
import com.sellenia.data.MeasurementInfo;
import com.sellenia.data.imp.CalibrationSessionImp;
import com.sellenia.data.imp.MeasurementInfoImp;
import com.sellenia.geometry.Point;
import com.sellenia.model.Arc;
import com.sellenia.model.Data;
import com.sellenia.model.Map;
import com.sellenia.model.Model;
import com.sellenia.model.ModelFactory;
import com.sellenia.model.ModelNode;
import com.sellenia.model.PlanPoint;
import com.sellenia.model.TeleportArc;
import com.sellenia.model.TestCase;
import com.sellenia.model.TestCaseDirectory;
import com.sellenia.model.event.ChangeManager;

public class ModelFactoryImp implements ModelFactory
{
	/**
	 * Protected, so subclasses see the same manager that getChangeManager returns.
	 */
	protected ChangeManager changeManager;

	public ModelFactoryImp()
	{
		changeManager = new ChangeManager();
	}

	//------------------------------------------------------------------------------------

	public Model createModel()
	{
		return new ModelImp();
	}

	public ModelNode createModelNode()
	{
		return new ModelNodeImp();
	}

	public ModelNode createModelNode(ModelNode parent, String name)
	{
		// The new node only records parent as its parent and is not added to the parent's child
		// list, so callers must still call addChild on the parent.
		return new ModelNodeImp(parent, name);
	}

	public ModelNode createModelNode(ModelNode parent, String name, Map map)
	{
		return new ModelNodeImp(parent, name, map);
	}

	public Map createMap()
	{
		return new MapImp();
	}

	public PlanPoint createPlanPoint(Point p)
	{
		// Plan points made without a flag are not entrances.
		return new PlanPointImp(p, false);
	}

	public PlanPoint createPlanPoint(Point p, boolean isEntrance)
	{
		return new PlanPointImp(p, isEntrance);
	}

	public Arc createArc(PlanPoint p1, PlanPoint p2)
	{
		return new ArcImp(p1, p2);
	}

	public TeleportArc createTeleportArc()
	{
		return new TeleportArcImp();
	}

	public Data createData()
	{
		return new DataImp();
	}

	public CalibrationSession createCalibrationSession()
	{
		return new CalibrationSessionImp();
	}

	public TestCaseDirectory createTestCaseDirectory()
	{
		return new TestCaseDirectoryImp();
	}

	public TestCase createTestCase()
	{
		return new TestCaseImp();
	}

	public MeasurementInfo createMeasurementInfo()
	{
		return new MeasurementInfoImp();
	}

	public ChangeManager getChangeManager()
	{
		return changeManager;
	}
}
