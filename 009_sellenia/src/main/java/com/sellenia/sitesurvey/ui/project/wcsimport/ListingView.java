/*
 * Contract for the floor-listing dialog that ImportController drives. It shows each scraped floor
 * with its import status, reports which floors the user selected, shows and hides progress text,
 * and passes import and interrupt actions to listeners registered through onImport and
 * onInterrupt.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;
import com.sellenia.ui.dialog.WindowContext;

import java.util.List;
import java.util.Map;

public interface ListingView {

    public void show();

    public void onInterrupt(UpdateListener updateListener);

    public void onImport(UpdateListener updateListener);

    public void showProgress(String message);

    public void hideProgress();

    public void disposeDialog();

    public void setFloors(Map<ScrapedFloor, ImportStatus> floorMap);

    public List<ScrapedFloor> getSelectedFloors();

    public void setDownloadStatuses(Map<ScrapedFloor, ImportStatus> importStatuses);

    public void disableImportButton(boolean b);

    public void createDialog(WindowContext parentContext);

    public void clear();

}
