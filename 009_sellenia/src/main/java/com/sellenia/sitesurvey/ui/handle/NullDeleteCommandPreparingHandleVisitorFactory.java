/*
 * Delete visitor factory whose shared INSTANCE always returns an empty immutable list, so any
 * caller looping over the visitors does nothing.
 */
package com.sellenia.sitesurvey.ui.handle;

import java.util.Collections;
import java.util.List;

public class NullDeleteCommandPreparingHandleVisitorFactory implements DeleteCommandPreparingHandleVisitorFactory {

	public static final DeleteCommandPreparingHandleVisitorFactory INSTANCE = new NullDeleteCommandPreparingHandleVisitorFactory();
	
	@Override
	public List<CommandPreparingHandleVisitor> createVisitors() {
		return Collections.emptyList();
	}

}
