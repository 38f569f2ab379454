/*
 * Marks a ParametrizableObject type without adding methods of its own.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ParametrizableObject;

public interface TunableModel extends ParametrizableObject {

}
