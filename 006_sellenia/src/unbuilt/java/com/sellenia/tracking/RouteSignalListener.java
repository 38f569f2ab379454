/*
 * Receives signal statistics, looks up where the survey route was at the statistics' summary time,
 * and passes the statistics to the owning loader for the matching anchor. A map point is first
 * located in a zone through the path index. Failing that, it is snapped to a rail and kept only if
 * the point selector accepts it. With the owner's includeAll flag set, the location is registered
 * with the owner's grid holder together with this listener. Otherwise, if the location has an
 * index, apply runs at once with weight 1 on the anchor at that index.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;

class RouteSignalListener implements ParameterSetter {
  SurveyModel surveyModel;
  SurveyRouteBrowser routeBrowser;

  private PositioningDataStore mapState;

  private PointSelector pointSelector;
  private GridHolder gridHolder;

  private SignalStatistics signalStatistics;

 final SurveyPredictorLoader owner;  

RouteSignalListener(SurveyPredictorLoader owner,SurveyModel surveyModel, PositioningDataStore mapState) {
   this.owner = owner;
   this.surveyModel = surveyModel;
   this.routeBrowser = surveyModel.getRoute().createBrowser();
   this.mapState = mapState;
   this.pointSelector = mapState.getSolver().getPointSelector();
   this.gridHolder = mapState.getPathIndex().getGridHolder();    
 }

 public void onSignalStatistics(SignalStatistics signalStatistics) {
   // Kept in a field for apply, which takes no statistics argument. apply therefore always uses
   // the statistics that arrived last.
   this.signalStatistics = signalStatistics;
   long currentTimeMs = signalStatistics.getSummaryTime();
   routeBrowser.moveTo(currentTimeMs);
   MapPoint mapPoint = routeBrowser.getCurrentMapPoint();
   // Without a current route point the statistics are dropped.
   if(mapPoint==null)
     return;
   ZoneLocation location = mapState.getPathIndex().locate(mapPoint,gridHolder);
   if(location!=null) {
     if(owner.includeAll)
       owner.gridHolder.register(location,this);
     else {
       int index = owner.gridHolder.indexOf(location);
       if(index>=0) {
         Anchor anchor = owner.gridHolder.get(index);
         apply(anchor,1.0);
       }
     }
   }else {
     RailPosition rail = mapState.getSolver().locateRail(mapPoint,pointSelector);
     if(rail==null)
       return;
     // A non-null rail can still be rejected by the selector's acceptance check, in which case
     // nothing is applied.
     if(!pointSelector.accepts())
       return;
     if(owner.includeAll)
       owner.gridHolder.register(rail,this);
     else {
       int index = owner.gridHolder.indexOf(rail);
       if(index>=0) {
         Anchor anchor = owner.gridHolder.get(index);
         apply(anchor,1.0);
       }
     }
   }
 }

 @Override
 public void apply(Anchor anchor,double weight) {
   // Forwards the anchor id together with the last statistics received.
   owner.applySignal(anchor.getId(),signalStatistics,weight);
 }
}
