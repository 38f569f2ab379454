/*
 * Delays a notification until a transaction scheduled on the document has run.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.KnowledgeBaseDocument;

public class TransactionUtils {

    public static void notifyWhenUpToDate(final KnowledgeBaseDocument kb,
            final NotifyOperation notify) {
        // The notification is queued only when this wrapper operation is performed, not when
        // notifyWhenUpToDate is called.
        kb.schedule(new KnowledgeBaseOperation() {
            public void perform(KnowledgeBase knowledgeBase,
                    KnowledgeBaseTransaction transaction) {
                kb.scheduleNotification(notify);
            }
        });
    }
}
