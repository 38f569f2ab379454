package com.sellenia.sitesurvey.ui.area;

import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;

/**
 * Adapts a tool-specific wrapper type around an Area, so that AreaToolBehavior can create,
 * register, finish and validate areas without knowing that type.
 */
public interface AreaBehaviorSupport<TYPE> {

    TYPE createWith(Area area);

    /**
     * The returned instance is the one that gets selection handles and that the undo and redo of a
     * finished area remove and re-add.
     */
    TYPE complete(TYPE area);

    Area getAreaFrom(TYPE currentArea);

    void add(TYPE currentArea);

    void remove(TYPE currentArea);

    void areaUpdated(TYPE currentArea);

    PointContainer<TYPE> areaPointContainerFrom(TYPE currentArea, AreaPoint point);

    /**
     * When this returns false, endArea discards the whole drawing attempt.
     */
    boolean isAreaValid(TYPE currentArea);

    /**
     * Provides the selected type that is reported when usage of the tool is tracked.
     * @return a string describing the selected type
     */
    default String getSelectedType(){
        return "Other than attenuation";
    }

    /**
     * Clears handles that might have been created to manipulate an area instance.
     */
    default void clearHandles(){
        // do nothing here.
    }

    /**
     * Shows handles for the given area instance.
     * @param currentArea the area to be made editable
     */
    default void selectHandles(TYPE currentArea){
        // do nothing here.
    }

    /**
     * Allows sub-options (selected by digit keys) to be used during the area creation phase.
     * By default nothing happens.
     */
    default void activateToolOption(int number, TYPE currentArea){
    }

}
