package com.sellenia.positioning.system;

import com.sellenia.modelservice.ModelService;
import com.sellenia.progress.MultiTaskProgressProvider;

import java.util.Map;

/**
 * This interface represents the actual positioning system.
 */
public interface PositioningSystem extends ReadOnlyPositioningSystem, MultiTaskProgressProvider, OptionalModuleControl {

    /** User-friendly name of the positioning system */
    String NAME = "PositioningSystem";

    /**
     * Resets all the settings related to evidence-sources, transformers,
     * calculator, selector, simplifier, smoother and renderer. Then builds
     * a new facility model from the given wlan model.
     * @param modelService the model service to be used.
     * @throws InterruptedException if interrupted during the calculation.
     */
    void initializePositioningModel(ModelService modelService)
	throws InterruptedException;
    
    /**
     * Just like {@link #initializePositioningModel(ModelService)} except
     * allows to specify whether the initialization should be forced even
     * if underlying wlan model has not changed.
     * @param modelService the model service to be used.
     * @param force true to force the map model build.
     * @throws InterruptedException if interrupted during the calculation.
     */
    void initializePositioningModel(ModelService modelService,
				    boolean force)
	throws InterruptedException;

    /**
     * Reattaches the current positioning model to the given {@link ModelService}.
     * @param newModelService the model service to be used.
     * @throws InterruptedException if interrupted during the calculation.
     */
    void reinitialize(ModelService newModelService) throws InterruptedException;
    
    /**
     * Returns a module of the given name. If there's no module of that name,
     * returns null.
     * @param name the name of the module. Must not be null.
     * @return a module of the given name or null.
     */
    Object getModule(String name);
    
    /**
     * Returns modules. This might be useful after decoration
     * is asked for certain module and various <code>OptionalModuleControl</code>
     * methods are then called for other potential modules resulting from
     * decoration.
     * @return immutable map of all modules. Never null.
     */
    Map<String,Object> getModules();

}
