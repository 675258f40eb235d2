/*
 * Declares an empty final class with no members beyond the implicit constructor.
 */
package tech.jalvalor.core_sdk.core;

public final class Placeholder {
}
