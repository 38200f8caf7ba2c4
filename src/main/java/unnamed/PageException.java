/*
 * Declares a final checked exception that adds no fields or methods.
 */
package unnamed;

public final class PageException extends Exception {
}
