package com.sellenia.tracking;

// Written from its caller (TopologyBuildersHolder, the object TopologyProviderFactory creates); no caller reads
// it through this type.

/**
 * Holds the topology builders (continuous and discrete) that the positioning components are built
 * with. Declares no methods; implementing it only tags a type.
 */
public interface TopologyHolder {
}
