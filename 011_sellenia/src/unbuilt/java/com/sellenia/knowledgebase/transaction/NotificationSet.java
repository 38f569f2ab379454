package com.sellenia.knowledgebase.transaction;

import com.sellenia.monitor.Spy;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Groups ordered notifications that share one listeners object, and performs them in the order
 * they were added, each against that same object and each timed by its own Spy entry.
 */
public class NotificationSet implements NotifyOperation {

    Object listeners;
    List notifications = new LinkedList();

    public void addNotification(OrderedNotification notification) {
        notifications.add(notification);
    }

    public NotificationSet(Object listeners) {
        this.listeners = listeners;
    }

    public void perform() {
        Iterator i = notifications.iterator();
        while (i.hasNext()) {
            OrderedNotification notification =
                (OrderedNotification)i.next();
            int spyID = Spy.enter("perform", notification.getClass().getName());
            notification.perform(listeners);
            Spy.exit(spyID);
        }
    }
}
