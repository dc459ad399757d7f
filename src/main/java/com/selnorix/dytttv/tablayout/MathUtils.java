package com.selnorix.dytttv.tablayout;

public class MathUtils {
    /**
     * Returns the constrained value within the specified range.
     *
     * @param amount The value to constrain.
     * @param low    The minimum acceptable value.
     * @param high   The maximum acceptable value.
     * @return The constrained value.
     */
    static int constrain(int amount, int low, int high) {
        return amount < low ? low : (amount > high ? high : amount);
    }

    /**
     * Returns the constrained value within the specified range.
     *
     * @param amount The value to constrain.
     * @param low    The minimum acceptable value.
     * @param high   The maximum acceptable value.
     * @return The constrained value.
     */
    static float constrain(float amount, float low, float high) {
        return amount < low ? low : (amount > high ? high : amount);
    }
}
