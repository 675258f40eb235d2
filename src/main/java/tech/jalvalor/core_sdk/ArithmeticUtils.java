/*
 * Returns (x + y) * scale, for example (2 + 3) * 4 = 20.
 */
package tech.jalvalor.core_sdk;

public abstract class ArithmeticUtils {
    public static int addAndMultiply(int x, int y, int scale) {
        return (x + y) * scale;

    }

}
