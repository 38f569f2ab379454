/*
 * Stand-in for the positioning engine's factory plugin com.sellenia.x.xq (in no part), which
 * PositioningSystemFactory.loadPlugins loads by name. It registers the engine parts the program asks the factory for
 * and no built factory registers: here the Cisco WCS slot model stand-in that the WCS calibration export creates.
 */
package com.sellenia.x;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.positioning.model.cisco.CiscoWCSSlotModelStandIn;

public class xq implements xp {

    @Override
    public void a(ObjectFactoryService factoryService) {
        factoryService.register("CiscoWCSSlotModel", "default", objectType -> new CiscoWCSSlotModelStandIn());
    }
}
