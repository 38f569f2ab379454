/*
 * A handle for one tracked piece of work. Its update, message and completion calls are forwarded
 * to its TaskContext, and currentProgress turns a subtask's progress into an overall percentage
 * from relative subtask sizes.
 */
package com.sellenia.commons.progress;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Task {
  private final String description;
  /**
   * Insertion order matters because currentProgress adds up the sizes of the entries before the
   * matching key.
   */
  private final Map<Object, Double> subtaskRelativeSizes = new LinkedHashMap<>();
  private final Object key;
  private final TaskContext context;

  Task(Object key, String description, Map<Object, Double> subtaskRelativeSizes, TaskContext context) {
    this.key = key;
    this.description = description;
    this.context = context;
    this.subtaskRelativeSizes.putAll(subtaskRelativeSizes);
  }

  public void update(int min, int max, int current) {
    update(min, max, current, current + "/" + max);
  }

  public void update(int min, int max, int current, String message) {
    context.update(this, min, max, current, message);
  }

  public void updateMessage(String message) {
    context.updateMessage(this, message);
  }

  public void complete() {
    context.complete(this);
  }

  public Object getKey() {
    return key;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Example: with sizes a=0.2, b=0.5 and c=0.3, and subTask b at 4 of 0..10, start is 0.2 and the
   * proportion is 0.4 × 0.5 = 0.2, so the result is round(0.4 × 100) = 40. An unknown key gives
   * start equal to the sum of all sizes and size 1.
   */
  public int currentProgress(Task subTask, int min, int max, int subtaskProgress) {
    Set<Map.Entry<Object, Double>> entries = subtaskRelativeSizes.entrySet();
    double start = 0;
    double size = 1;
    for (Map.Entry<Object, Double> each : entries) {
      if (each.getKey().equals(subTask.getKey())) {
        size = each.getValue();
        break;
      }
      start += each.getValue();
    }
    double subtaskProportion = (subtaskProgress - min) / ((double) (max - min)) * size;
    return (int) Math.round((start + subtaskProportion) * 100);
  }
}
