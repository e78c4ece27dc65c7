package net.dratebex.aranea.internal.core.profiling;

/**
 * The smallest and largest value dropped from a list of transmission times.
 */
public class MinMaxValues {

  private final long min;
  private final long max;

  public MinMaxValues(long min, long max) {
    this.min = min;
    this.max = max;
  }

  public long getMin() {
    return min;
  }

  public long getMax() {
    return max;
  }
}
