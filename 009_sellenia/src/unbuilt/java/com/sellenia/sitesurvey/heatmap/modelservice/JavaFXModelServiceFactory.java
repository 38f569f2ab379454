/*
 * Wraps another model service factory so that both of its operations run on the executor from
 * JavaFXUtil, while the calling thread waits for the result; failures are rethrown as unchecked
 * exceptions.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.modelservice.ModelService;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Runs the delegate's operations on the JavaFX thread and blocks until they have finished.
 */
public class JavaFXModelServiceFactory implements ModelServiceFactory {
    private final ModelServiceFactory delegate;
    private final Executor executor;

    private JavaFXModelServiceFactory(ModelServiceFactory modelServiceFactory) {
        this.delegate = modelServiceFactory;
        this.executor = JavaFXUtil.getJavaFxInvokeLaterExecutor();
    }

   public static ModelServiceFactory delegateToJavaFXThread(ModelServiceFactory factory) {
        return new JavaFXModelServiceFactory(factory);
   }

   @Override
    public ModelService create() {
        // The task captures the delegate's result or exception, and get blocks until the executor
        // has run it.
        FutureTask<ModelService> modelServiceFuture = new FutureTask<>(delegate::create);
        executor.execute(modelServiceFuture);
        try {
            return modelServiceFuture.get();
        } catch (InterruptedException |  ExecutionException e) {
            // Interruption or a delegate failure surfaces as a RuntimeException whose cause is the
            // checked exception, so a delegate error ends up nested inside an ExecutionException.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void updateModelService(final ModelService modelService, VisualizationDataModelInitializationMode mode) {
       // The Boolean result only lets FutureTask wrap a void call; the true value is discarded,
       // and get serves purely to wait and to carry exceptions.
       FutureTask<Boolean> dummy = new FutureTask<>(() -> {
            delegate.updateModelService(modelService, mode);
            return true;
       });
       executor.execute(dummy);
       try {
           dummy.get();
       } catch (InterruptedException | ExecutionException e) {
           throw new RuntimeException(e);
       }

    }
}
