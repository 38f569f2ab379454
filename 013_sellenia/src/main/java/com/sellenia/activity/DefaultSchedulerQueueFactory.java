/*
 * Builds DefaultSchedulerQueue instances that all share one Scheduler and one ConcurrentWorker.
 * These come either from the two-argument constructor or from service, which looks both up by role
 * through the Avalon ServiceManager. With the no-argument constructor, service has to run before
 * createQueue, or the queues get null collaborators.
 */
package com.sellenia.activity;

import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class DefaultSchedulerQueueFactory implements SchedulerQueueFactory, Serviceable {
    private ConcurrentWorker worker;
    private Scheduler scheduler;
    
    public DefaultSchedulerQueueFactory() { }
    
    public DefaultSchedulerQueueFactory(DefaultScheduler scheduler, DefaultConcurrentWorker worker) {
        this.scheduler = scheduler;
        this.worker = worker;
    }
    
    public void service(ServiceManager manager) throws ServiceException {
        scheduler = (Scheduler) manager.lookup(Scheduler.ROLE);
        worker = (ConcurrentWorker) manager.lookup(ConcurrentWorker.ROLE);        
    }
    
    public SchedulerQueue createQueue() {
        return new DefaultSchedulerQueue(scheduler, worker);
    }
}
