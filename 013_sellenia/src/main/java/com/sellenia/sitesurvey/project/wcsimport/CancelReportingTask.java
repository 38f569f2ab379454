/*
 * Runnable that calls onCancel on the OperationCallback held by its FailReportingCallback owner.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class CancelReportingTask implements Runnable
{
    final FailReportingCallback owner;

    CancelReportingTask(FailReportingCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.callback.onCancel();
    }
}
