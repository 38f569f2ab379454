/*
 * Six string constants, exposed as Object, each holding its own name, used as task keys when a
 * project is opened.
 */
package com.sellenia.sitesurvey.project;

public class ProjectOpenTaskKeys {

    public static final Object OPEN = "OPEN";
    public static final Object EXTRACT = "EXTRACT";
    public static final Object PARSE_SURVEYS = "PARSE_SURVEYS";
    public static final Object MERGE = "MERGE";
    public static final Object MERGE_DATA = "MERGE_DATA";
    public static final Object NEW_PROJECT = "NEW_PROJECT";
}
