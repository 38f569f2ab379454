/*
 * Wraps another ModelServiceFactory so that its create() runs as a task on a BackgroundExecutor
 * while the calling thread waits for the result.
 */
package com.sellenia.sitesurvey.heatmap.modelservice;

import com.sellenia.modelservice.ModelService;
import com.sellenia.accesspoint.BackgroundExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class SwingModelServiceFactory implements ModelServiceFactory {
    final ModelServiceFactory delegate;
    
    private final Executor executor = new BackgroundExecutor();
    
    public SwingModelServiceFactory(ModelServiceFactory delegate) {
        this.delegate = delegate;
    }

    public static ModelServiceFactory delegateToSwingThread(ModelServiceFactory factory) {
        return new SwingModelServiceFactory(factory);
    }

    /**
     * Blocks until the delegate finishes. If the caller is interrupted while waiting, or the
     * delegate throws, the exception is rethrown as a RuntimeException with the original as its
     * cause; for a delegate failure, that cause is the ExecutionException wrapping the delegate's
     * exception.
     */
    @Override
    public ModelService create() {
        FutureTask<ModelService> task = new FutureTask<>(new Callable<ModelService>() {
            @Override
            public ModelService call() throws Exception {
                return delegate.create();
            }
        });
        executor.execute(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
