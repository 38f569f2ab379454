/*
 * Holds default values for five setup fields and lists them as parameter objects that refer to
 * this instance and to each field by name. Numeric fields are bounded from zero to their type's
 * maximum.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;

import java.util.ArrayList;
import java.util.List;

public class RouteMovieSetup extends AbstractObjectFactorySetup {

  double lineWidth = 15.0;
  boolean useCustomers = true;
  String initialContextStateFile;
  boolean createRouteMovie;
  int imageIntervalS = 10;

  public List getParameters() {
    // The initial capacity of one is only a hint; the list grows to hold all five parameters.
    List parameters = new ArrayList(1);
    parameters.add(new HolderDoubleParameter(this,"lineWidth",0.0,Double.MAX_VALUE));
    parameters.add(new SecondBooleanFlagParameter(this,"useCustomers"));
    parameters.add(new HolderStringParameter(this,"initialContextStateFile","File"));
    parameters.add(new BooleanFlagParameter(this,"createRouteMovie"));
    parameters.add(new HolderIntegerParameter(this,"imageIntervalS",0,Integer.MAX_VALUE));
    return parameters;
  }
}
