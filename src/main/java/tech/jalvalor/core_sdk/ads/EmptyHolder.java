/*
 * Declares an empty final class with no fields, methods or explicit constructor.
 */
package tech.jalvalor.core_sdk.ads;

public final class EmptyHolder {
}
