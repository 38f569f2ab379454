/*
 * Stand-in for the visualization engine's registry of intermediate slot value providers (com.sellenia.x.ay, in no
 * part): a(provider) registers one and gives the quantity types it handles.
 */
package com.sellenia.x;

import com.sellenia.visualization.annotations.QuantityType;

import java.util.Set;

public interface ay {

    Set<QuantityType> a(au provider);
}
