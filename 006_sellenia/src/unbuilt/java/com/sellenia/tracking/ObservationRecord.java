/*
 * Plain holder that pairs a point with a bucket and a weight. The constructor leaves index at
 * zero.
 */
package com.sellenia.tracking;

public class ObservationRecord {
  int index;
  ParticleSelector point;
  SignalFunction bucket;
  double weight;

public ObservationRecord(ParticleSelector point,SignalFunction bucket,double weight) {
  this.point = point;
  this.bucket = bucket;
  this.weight = weight;
 }
}
