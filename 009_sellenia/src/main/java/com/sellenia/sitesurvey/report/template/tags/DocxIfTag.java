/*
 * Builds a tree of conditionals from the parameter map of an if tag. The keys and, or and not open
 * a nested group, and the same method parses that group's own map; every other key must name a
 * leaf condition. A stack holds the open groups, and its last element is the group that receives
 * each new node. The root is a DocxAndConditional fixed at construction. An unknown key, or a
 * group key whose value is not a map, raises DocxException.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;
import com.sellenia.sitesurvey.report.template.conditional.DocxAndConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxCompositeConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxCountConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasAssociationConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasInterferersConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasPingConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasProjectNotesConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasSignalsConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasSpectrumConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasThroughputConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxHasThroughputUdpConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxNotConditional;
import com.sellenia.sitesurvey.report.template.conditional.DocxOrConditional;

import java.util.LinkedList;
import java.util.Map;

import org.docx4j.wml.R;

public class DocxIfTag extends DocxAbstractConditionalTag {

	public static final String TAG 							= "if";

	/**
	 * Root of the tree; every top-level key in the tag's params is added to this node.
	 */
	private final DocxAndConditional conditional = new DocxAndConditional();

	@SuppressWarnings("unchecked")
	public DocxIfTag(DocxTagSegment tagSegment, Map<String, Object> params, R run) {
		super(DocxTagType.IF,run);

		// The stack starts with only the root in it, so top-level keys attach there.
		LinkedList<DocxCompositeConditional> condStack = new LinkedList<>();
		condStack.add(conditional);

		parseConditionsRecursive(tagSegment, params, condStack);
	}

	@SuppressWarnings("unchecked")
	private void parseConditionsRecursive(DocxTagSegment tagSegment, Map<String, Object> params,
			LinkedList<DocxCompositeConditional> condStack) {

		// Map keys are unique, so one level cannot hold two and groups or two count leaves, and
		// siblings follow the map's iteration order. For example, {or: {has-ping: x, count: y}}
		// gives the root, then an or group inside it, then the ping and count leaves inside that
		// group.
		for (String key : params.keySet()) {
			if ("and".equals(key)) {
				if (!(params.get(key) instanceof Map<?, ?>)) {
					throw DocxException.createUnknownFieldValue(tagSegment, TAG, key, params.get(key).toString());
				}

				DocxAndConditional and = new DocxAndConditional();
				// The new group is attached to its parent before it is pushed, so its children
				// land inside it rather than beside it.
				condStack.getLast().addCondition(tagSegment, and);
				condStack.add(and);
				parseConditionsRecursive(tagSegment, (Map<String,Object>) params.get(key), condStack);
				// conditionDone runs only after all children have been added, and the pop then
				// makes the parent the receiving group again.
				and.conditionDone(tagSegment);
				condStack.removeLast();
			} else if ("or".equals(key)) {
				if (!(params.get(key) instanceof Map<?, ?>)) {
					throw DocxException.createUnknownFieldValue(tagSegment, TAG, key, params.get(key).toString());
				}

				DocxOrConditional or = new DocxOrConditional();
				condStack.getLast().addCondition(tagSegment, or);
				condStack.add(or);
				parseConditionsRecursive(tagSegment, (Map<String,Object>) params.get(key), condStack);
				or.conditionDone(tagSegment);
				condStack.removeLast();
			} else if ("not".equals(key)){
				if (!(params.get(key) instanceof Map<?, ?>)) {
					throw DocxException.createUnknownFieldValue(tagSegment, TAG, key, params.get(key).toString());
				}

				DocxNotConditional not = new DocxNotConditional();
				condStack.getLast().addCondition(tagSegment, not);
				condStack.add(not);
				parseConditionsRecursive(tagSegment, (Map<String,Object>) params.get(key), condStack);
				not.conditionDone(tagSegment);
				condStack.removeLast();
			} else{
				DocxConditional cond;
				// Five leaf keys pass their value to the constructor: count, has-spectrum,
				// has-signals, has-project-notes and has-interferers. The other four leaf keys
				// ignore their value.
				if ("count".equals(key)) {
					cond = new DocxCountConditional(tagSegment, params.get(key));
				} else if ("has-association".equals(key)) {
					cond = new DocxHasAssociationConditional();
				} else if ("has-ping".equals(key)) {
					cond = new DocxHasPingConditional();
				} else if ("has-throughput".equals(key)) {
					cond = new DocxHasThroughputConditional();
				} else if ("has-throughput-udp".equals(key)) {
					cond = new DocxHasThroughputUdpConditional();
				} else if ("has-spectrum".equals(key)) {
					cond = new DocxHasSpectrumConditional(tagSegment, params.get(key));
				} else if ("has-signals".equals(key)) {
					cond = new DocxHasSignalsConditional(tagSegment, params.get(key));
				} else if ("has-project-notes".equals(key)) {
					cond = new DocxHasProjectNotesConditional(params.get(key));
				} else if ("has-interferers".equals(key)) {
					cond = new DocxHasInterferersConditional(tagSegment, params.get(key));
				} else {
					throw DocxException.createUnknownFieldValue(tagSegment, TAG, key, params.get(key).toString());
				}
				// Each leaf joins the innermost open group.
				condStack.getLast().addCondition(tagSegment, cond);
			}
		}
	}

	public DocxConditional getConditional() {
		return conditional;
	}

}
