/*
 * Collects the selected surveys into per-slot lists and per-survey recorders, so accuracy analysis
 * can iterate samples by slot or by survey. setupModels must run first, directly or through
 * setPositioningSystem: it creates the handler and one SlotList per topology slot, and it keeps
 * the survey model service. setSurveyData then registers a recorder for each selected survey, lets
 * the handler process the survey service, finishes and completes each recorder, and trims the slot
 * lists. Both steps end by notifying the registered cache listeners.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.SurveyService;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;
import com.sellenia.util.collections.EmptyIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SurveyDataManager implements AreaSource, AccuracyAnalysisController
{
    /**
     * Returned by areaCount and zeroed by reset at the start of each setSurveyData.
     */
    int count = 0;
    SurveyHandler registry;

    QuantityService quantityService;
    SlotList[] slots;

    private ConcurrentlyModifiableCollection listeners
            = new ConcurrentlyModifiableCollection();
    private SurveyModelService surveyService;

    /**
     * Maps each global survey id in the current selection to its SurveyRecorder.
     */
    HashMap surveysById = new HashMap();

    public SurveyDataManager()
    {
    }

    public int areaCount()
    {
        return count;
    }

    public void reset()
    {
        count = 0;
    }

    public void setPositioningSystem(PositioningSystem posSys)
    {
        // Each module is cast to the type this manager expects, so a module of another type throws
        // ClassCastException.
        RenderConfig discrete =
                (RenderConfig)posSys.getModule("DiscreteTopology");
        ModelContext estimationContext =
                (ModelContext)posSys.getModule("PositioningModel");
        PropagatedSlotModel slotModel =
                (PropagatedSlotModel)posSys.getModule("SlotInfoModel/Propagated");
        QuantityService quantityService = (QuantityService)
                posSys.getModule("QuantityService");
        SurveyModelService surveyService = (SurveyModelService)
                posSys.getModule("SurveyModelService");

        setupModels(discrete, estimationContext,
                slotModel, quantityService, surveyService);
    }

    public void setupModels(RenderConfig discreteModel,
                            ModelContext estimationContext,
                            PropagatedSlotModel propagatedSlotModel,
                            QuantityService quantityService,
                            SurveyModelService surveyService)
    {
        this.quantityService = quantityService;
        this.surveyService = surveyService;

        // A new handler replaces any earlier one along with its registrations.
        registry = new DefaultSurveyHandler();

        slots = new SlotList[discreteModel.getSlotCount()];
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = new SlotList(this, i);
        }
        registry.initialize(discreteModel, estimationContext,
                surveyService, quantityService, propagatedSlotModel);
        registry.setPrimaryOption(false);
        registry.setSecondaryOption(true);
        notifyListeners();
    }

    public void setSurveyData(Set selected, SurveyService surveyService)
    {
        reset();
        surveysById.clear();
        // Surveys are walked by local id from 0 up to the survey count and matched against the
        // selection by global id.
        for (short i = 0; i < this.surveyService.getSurveyCount(); i++)
        {
            SurveyModel surveyModel = this.surveyService.getSurveyByLocalId(i);
            if (selected.contains(surveyModel.getGlobalId()))
            {
                SurveyRecorder recorder = new SurveyRecorder(this, surveyModel);
                surveysById.put(surveyModel.getGlobalId(), recorder);
                registry.register(surveyModel.getGlobalId(), recorder);
            }
        }

        // The survey service passed in goes to the handler, while the survey list above comes from
        // the model service kept by setupModels.
        registry.process(surveyService);

        // Recorders are finished only after processing, so each one has all its data before the
        // handler completes it.
        Iterator iter = surveysById.values().iterator();
        while (iter.hasNext())
        {
            SurveyRecorder recorder = (SurveyRecorder)iter.next();
            recorder.finish();
            registry.complete(recorder);
        }

        SlotList[] lst = slots;
        for (int i = 0; i < lst.length; i++)
        {
            // Trimming after all data is in frees the unused capacity of each slot list.
            lst[i].items.trimToSize();
        }
        notifyListeners();
    }

    public Iterator iterateResults(int slot)
    {
        // The slot must be below the topology slot count given to setupModels, or
        // ArrayIndexOutOfBoundsException is thrown.
        return slots[slot].iterator();
    }

    public Iterator areaIterator(long areaID)
    {
        SurveyRecorder recorder = (SurveyRecorder)surveysById.get(areaID);
        if (recorder != null)
        {
            return recorder.createIterator();
        }

        // Unknown or unselected survey ids give an empty iterator instead of null.
        return EmptyIterator.getInstance();
    }

    public void addCacheListener(MapCallback callback)
    {
        listeners.add(callback);
    }

    public void notifyListeners()
    {
        // One closure over this manager is applied to every listener.
        ModelUpdateClosure c = new ModelUpdateClosure(this);
        listeners.forEachElement(c);
    }
}
