/*
 * Turns change events from a map presentation model and a repository into repaint requests sent to
 * registered GraphicsMapperListeners. start wires up both sources, and every model update and
 * every repository add, remove or update, single or batch, ends in requestRepaint.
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
    * Copy-on-write, so a listener may add or remove listeners while requestRepaint iterates; the
    * loop runs over the snapshot taken when it began.
    */
   private List<GraphicsMapperListener> listenerList = new CopyOnWriteArrayList<GraphicsMapperListener>();
   
   /**
    * Each call registers a new pair of anonymous listeners that nothing here unregisters, so
    * calling start twice on the same sources doubles every repaint request.
    */
   public <T> void start(MapPresentationModel mapModel, Repository<T> repo) {
      
      mapModel.addUpdateListener(new UpdateListener() {
         @Override
         public void stateUpdated() {
            requestRepaint();
         }
      });
      
      repo.addListener(new RepositoryListener() {

         public void elementAdded(Object object) {
            requestRepaint();
         }
         public void elementRemoved(Object object) {
            requestRepaint();

         }
         public void elementUpdated(Object object, String property) {
            requestRepaint();
         }
         public void elementsAdded(List objects) {
            requestRepaint();
         }
         public void elementsRemoved(List objects) {
            requestRepaint();

         }
         public void elementsUpdated(List objects, String property) {
            requestRepaint();

         }
      });
   }

   public void requestRepaint() {
      for (GraphicsMapperListener listener : listenerList) {
         listener.repaintRequested();
      }
   }

   public void addGraphicsMapperListener(GraphicsMapperListener listener) {
      listenerList.add(listener);
   }

   public void removeGraphicsMapperListener(GraphicsMapperListener listener) {
      listenerList.remove(listener);
   }

}
