package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.util.List;

/**
 * Base display interface for requirements dialog
 */
public interface IRequirementsEditorView {
    /**
     * Enable or disable the delete button
     * 
     * @param b enabled status
     */
    public void setDeleteEnabled(boolean b);
    
    /**
     * Enable or disable the duplicate button
     * 
     * @param b enabled status
     */
    public void setDuplicateEnabled(boolean b);
    
    /**
     * Set the list of criteria
     * 
     * @param criteria a list of {@link RequirementCriterion}
     */
    public void setCriteria(List<RequirementCriterion<?>> criteria);
    
    /**
     * Returns the list of criteria
     * 
     * @return a list of {@link RequirementCriterion}
     */
    public List<RequirementCriterion<?>> getCriteria();
    
    /**
     * Returns the adapter selection
     * 
     * @return a {@link WlanAdapter}
     */
    public WlanAdapter getAdapter();
    
    /**
     * Returns the network load
     * 
     * @return the network load
     */
    public int getNetworkLoad();
    
    /**
     * Register a listener to handle the "add new" action
     * 
     * @param listener an {@link UpdateListener}
     */
    public void addNewListener(UpdateListener listener);
    
    /**
     * Register a listener to handle the "delete" action
     * 
     * @param listener an {@link UpdateListener}
     */
    public void addDeleteListener(UpdateListener listener);
    
    /**
     * Register a listener to handle the "duplicate" action
     * 
     * @param listener an {@link UpdateListener}
     */
    public void addDuplicateListener(UpdateListener listener);
    
    /**
     * Register a listener to handle the "apply update" action
     * 
     * @param listener an {@link UpdateListener}
     */
    public void addApplyUpdateListener(UpdateListener listener);
    
    /**
     * Set selected adapter
     * 
     * @param adapter {@link WlanAdapter}
     */
    public void setAdapter(WlanAdapter adapter);

    /**
     * Set network load
     * 
     * @param networkLoad the network load
     */
    public void setNetworkLoad(int networkLoad);
    
    /**
     * @return selected noise type
     */
    public NoiseType getNoiseType();

    /**
     * @param noiseType the selected noise type
     */
    public void setNoiseType(NoiseType noiseType);
    
}
