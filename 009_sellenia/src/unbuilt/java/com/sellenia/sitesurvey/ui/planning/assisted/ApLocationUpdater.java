package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.planning.api.adjustment.LiveResultConsumer;
import com.sellenia.planning.api.model.AccessPointID;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Map;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ApLocationUpdater receives the accesspoint location
 * changes given by the assisted planning algorithm
 * and updates the positions of the accesspoints in ui
 * While doing that, it tries to wait for the previous
 * update operation to complete.
 */
public class ApLocationUpdater implements LiveResultConsumer {
    /**
     * Shared by all instances.
     */
    private static Logger logger = LoggerFactory.getLogger(ApLocationUpdater.class);
    final AccessPointRepository apRepo;
    final Semaphore drawOperationsActive;
    private long lastTime = -1;

    public ApLocationUpdater(AccessPointEditor accessPointEditor) {
        this.apRepo = accessPointEditor.getAccessPointRepository();
        // One permit, so at most one batch of position changes is pending on the Swing thread at a
        // time.
        drawOperationsActive = new Semaphore(1);
        // The first update measures its delay from construction, so the -1 above never enters a
        // delta.
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Get ap position update from the algorithm and update the ap model class.
     * Wait for previous draw call to complete before sending the new one.
     */
    public void apLocationUpdate(final Map<AccessPointID, Position> apPositionMap) {

        try {
            long newCall = System.currentTimeMillis();

            // wait for running draw operation to complete
            drawOperationsActive.acquire();

            // Positions are applied on the Swing thread. The permit taken above is released there
            // only after the whole map is applied, so the next call blocks until then.
            SwingUtilitiesSellenia.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // update ap positions to ap model
                    for (Map.Entry<AccessPointID, Position> entry : apPositionMap.entrySet()) {

                        // Entries with a null key or value are skipped, as are IDs not found in
                        // the repository.
                        if (entry.getKey() == null || entry.getValue() == null) {
                            continue;
                        }

                        AccessPointID apID = entry.getKey();
                        AccessPoint ap = apRepo.get(new ID(apID.toLong()));
                        if (ap == null) {
                            continue;
                        }

                        Position newPosition = entry.getValue();
                        if (newPosition != null) {
                            ap.setPosition(newPosition);
                        }
                    }
                    drawOperationsActive.release();
                }
            });

           // wait if the ui needs some time to update itself.
            long timeDelta = newCall - lastTime;
            try {
                // Keeps calls at least 100 ms apart. A call 30 ms after the previous one sleeps 70
                // ms; one 150 ms after sleeps 0.
                Thread.sleep(Math.max(100L - timeDelta, 0L));
            } catch (InterruptedException e) {
                logger.error("Interrupted", e);
            }

            lastTime = newCall;

        } catch (InterruptedException e) {
            logger.error("Interrupted", e);
        }
    }

    /**
     * Blocks until the pending update releases the permit, then keeps it, so a later
     * apLocationUpdate waits until the permit is released again.
     */
    void waitUntilReady() {
        try {
            drawOperationsActive.acquire();
        } catch (InterruptedException e) {
            return;
        }
    }
}
