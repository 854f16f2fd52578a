package app.weights;

/**
 * Calculates weight to apply to the layer
 */
public class WeightNormalizer {

  /**
   * Uses only column 0 of each row, and the results sum to 1. For example, 2 and 6 give 0.25 and
   * 0.75.
   */
  public static double[] normalize(double values[][]) {

    // calculates weight for each compared weight
    double weight_comparison[] = new double[values.length];

    double weight_sum = 0.0;

    for (int i = 0; i < values.length; i++) {
      weight_sum += values[i][0];
    }

    for (int i = 0; i < values.length; i++) {
      weight_comparison[i] = values[i][0] / weight_sum;
    }

    return weight_comparison;
  }

}
