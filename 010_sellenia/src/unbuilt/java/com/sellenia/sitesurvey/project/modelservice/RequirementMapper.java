/*
 * Builds a visualization Requirements object from a requirement. Each criterion becomes a
 * Criterion with its type, a function enum, its value as a double and a list of conditions taken
 * from its parameters. Criteria and conditions keep the order of the source iterators.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.sitesurvey.model.requirements.Parameter;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.visualization.Condition;
import com.sellenia.visualization.Criterion;
import com.sellenia.visualization.Requirements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequirementMapper {

  /**
   * A requirement with no criteria gives a Requirements object over an empty list.
   */
  public Requirements map(Requirement requirement) {
    List<Criterion> criteria = new ArrayList<>();
    Iterator<RequirementCriterion<?>> iter = requirement.allCriteria();
    while (iter.hasNext()) {
      RequirementCriterion<?> criterion = iter.next();
      criteria.add(
          new Criterion(
              criterion.getType(),
              functionFrom(criterion.getFunction()),
              criterion.valueAsDouble(),
              conditionsFrom(criterion)
          )
      );
    }
    return new Requirements(criteria);
  }

  /**
   * The function text is upper-cased before the enum lookup, so "avg" and "Avg" are both looked up
   * as "AVG". valueOf throws IllegalArgumentException when no constant has that name, and a null
   * string fails with NullPointerException.
   */
  private Criterion.Function functionFrom(String string) {
    return Criterion.Function.valueOf(string.toUpperCase());
  }

  /**
   * Each parameter becomes a Condition of its type and double value; a criterion without
   * parameters gets an empty list.
   */
  private List<Condition> conditionsFrom(RequirementCriterion<?> criterion) {
    List<Condition> localConditions = new ArrayList<>();

    Iterator<Parameter> iter = criterion.parameters();
    while (iter.hasNext()) {
      Parameter parameter = iter.next();
      localConditions.add(new Condition(parameter.getType(), parameter.getValueAsDouble()));
    }
    return localConditions;
  }
}
