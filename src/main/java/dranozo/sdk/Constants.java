/*
 * Holds one mutable static int, VALUE, readable within the package.
 */
package dranozo.sdk;

class Constants {
    public static int VALUE = 438;
}
