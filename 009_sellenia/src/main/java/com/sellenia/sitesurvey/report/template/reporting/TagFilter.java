/*
 * Decides whether an entity tag passes a report filter by optional key and value patterns read
 * from the "tag-key" and "tag-value" entries of a map. Each configured pattern must match for the
 * tag to pass; with neither configured, the result is the constructor's matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.tag.EntityTag;

import java.util.Map;

public class TagFilter implements Specification<EntityTag<?>> {

  private final DataContext dataContext;

  private final StringFilter tagKeyFilter;
  private final StringFilter tagValueFilter;

  private final boolean matchByDefault;

  public TagFilter(DataContext dataContext, Map<String, String> filters, boolean matchByDefault) {
    this.dataContext=dataContext;
    this.matchByDefault=matchByDefault;

    String tmp= filters == null? null : filters.get("tag-key");
    if(tmp != null) {
      tagKeyFilter = new StringFilter(tmp);
    } else {
      tagKeyFilter = null;
    }

    tmp= filters == null? null : filters.get("tag-value");
    if(tmp != null) {
      tagValueFilter = new StringFilter(tmp);
    } else {
      tagValueFilter = null;
    }
  }

  @Override
  public boolean matches(EntityTag<?> tag) {
    // Set once either pattern is checked, so the default applies only when the map supplied
    // neither entry.
    boolean notFilterEmpty = false;

    if(tagKeyFilter != null) {
      notFilterEmpty = true;

      boolean match=false;
      if (tagKeyFilter.matches(tag.getKeyString())) {
        match=true;
      }

      if (!match) {
        return false;
      }
    }

    if(tagValueFilter != null) {
      notFilterEmpty = true;

      boolean match=false;
      // A key pattern, when present, was already required above, so the value decides here;
      // {"tag-key":"k","tag-value":"v"} passes only tags matching both.
      if(tagKeyFilter == null) {
        if(tagValueFilter.matches(tag.getValue())) {
          match = true;
        }
      } else if (tagKeyFilter.matches(tag.getKeyString())) {
        if(tagValueFilter.matches(tag.getValue())) {
          match = true;
        }
      }
      if(!match) {
        return false;
      }
    }

    if(notFilterEmpty) {
      return true;
    }

    return matchByDefault;
  }
}
