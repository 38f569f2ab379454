/*
 * Accumulates loss over successive steps. Once the running total reaches the threshold, it records
 * the stopping pair into the buffer and ends the walk by returning false.
 */
package com.sellenia.tracking;

class PathLossWalker implements PairAcceptanceTest {
  double accumulated;
  final double threshold;
  final PointPairBuffer sink;
  final FilterState state;
  final int level;

 final RailNavigator owner;  
  
PathLossWalker(RailNavigator owner,double threshold,PointPairBuffer sink,FilterState state,int level){
   this.owner = owner;
   this.threshold = threshold;
   this.sink = sink;
   this.state = state;
   this.level = level;
   accumulated = 0.0;
 }

 @Override
 public boolean accept(Anchor from,Anchor to,int step,double signalLengthLoss) {
   accumulated += signalLengthLoss;
   // Because the comparison is negated, a NaN total also keeps the walk going.
   if(!(accumulated>=threshold))
     return true;

   if(to==null) {
     sink.record(from,null,0,step,state,-1);
   }else {
     // The sign of level plus step decides the visiting direction. A negative sum swaps the
     // anchors and passes its magnitude; for example, level 2 and step -5 visit from the to-anchor
     // to the from-anchor with 3.
     int diff = level + step;

     if(diff<0) {
       owner.environment.visitPairs(to.getId(),from.getId(),-diff,new EdgeVisitorTwo(this),sink.owner);
     }else {
       owner.environment.visitPairs(from.getId(),to.getId(),diff,new EdgeVisitorOne(this),sink.owner);
     }
     // If neither directed visit recorded anything, a third visit without a count is tried.
     if(sink.size==0) {
       owner.environment.visitPairs(from.getId(),to.getId(),new EdgeVisitorThree(this),sink.owner);
     }
   }

   return false;
 }

}
