/*
 * Turns changes in a map presentation model and a repository into repaint requests for registered
 * GraphicsMapperListener instances. start subscribes to both sources, and any model update or
 * element add, remove or update leads to requestRepaint, which calls repaintRequested on each
 * listener. Subclasses can also call requestRepaint themselves for other changes.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.repository.Repository;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractGraphicsMapper implements GraphicsMapper {

    /**
     * Copy-on-write, so listeners can add or remove themselves while requestRepaint iterates; each
     * loop walks a snapshot of the list.
     */
    private List<GraphicsMapperListener> listenerList = new CopyOnWriteArrayList<GraphicsMapperListener>();

    /**
     * Each call registers a new pair of listeners, so calling it twice on the same sources makes
     * every change request two repaints.
     */
    public <T> void start(MapPresentationModel mapPresentationModel, Repository<T> repository) {
        mapPresentationModel.addUpdateListener(new UpdateListener() {
            @Override public void stateUpdated() {
                requestRepaint();
            }
        });
        repository.addListener(new RepositoryListener<T>() {
            @Override public void elementAdded(T addedElement) {
                requestRepaint();
            }

            @Override public void elementRemoved(T removedElement) {
                requestRepaint();
            }

            @Override public void elementUpdated(T updatedElement, String propertyName) {
                requestRepaint();
            }
        });
    }

    protected void requestRepaint() {
        for (GraphicsMapperListener listener : listenerList) {
            listener.repaintRequested();
        }
    }

    @Override
    public void addGraphicsMapperListener(GraphicsMapperListener listener) {
        listenerList.add(listener);
    }

    @Override
    public void removeGraphicsMapperListener(GraphicsMapperListener listener) {
        listenerList.remove(listener);
    }
}
