/*
 * Hands out one shared DatabaseView, created lazily from the DatabaseViewService that service()
 * looks up. The view is kept current by a listener registered on its database, which calls
 * update(true, null) whenever the database reports an update. service() must run before the first
 * getDatabaseView() call. getDatabaseView() is synchronized so concurrent first calls create and
 * register only one view.
 */
package com.sellenia.database.util;

import com.sellenia.database.Database;
import com.sellenia.database.DatabaseException;
import com.sellenia.database.DatabaseListener;
import com.sellenia.database.DatabaseView;
import com.sellenia.database.DatabaseViewService;
import com.sellenia.database.UpToDateDatabaseViewProvider;

import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class DefaultUpToDateDatabaseViewProvider implements UpToDateDatabaseViewProvider, Serviceable {

    private DatabaseView dbView = null;
    private DatabaseViewService dbViewService;

    private DatabaseListener dbListener = new DatabaseListener() {
        public void databaseUpdated(Database db) {
            try {
                dbView.update(true, null);
            } catch (Exception e) {
            }
        }
    };

    public synchronized DatabaseView getDatabaseView() {
        if (dbView == null) {
            DatabaseView view = null;
            try {
                view = dbViewService.getDatabaseView();
                view.update(true, null);
                view.getDatabase().addDatabaseListener(dbListener);
                // The field is set only after the update and listener registration succeed. On
                // failure dbView stays null, so the next call tries again. The failing call still
                // returns the partly prepared view, which is null if the service call itself
                // threw.
                dbView = view;
            } catch (DatabaseException e) {
                e.printStackTrace();
                return view;
            }
        }
        return dbView;
    }

    public void service(ServiceManager manager) throws ServiceException {
        dbViewService = (DatabaseViewService) manager.lookup(DatabaseViewService.ROLE);
    }

}
