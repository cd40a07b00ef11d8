/*
 * Three list kinds: none, ordered and unordered, with no behaviour attached.
 */
package unnamed;

public enum ListType {
    NONE,
    ORDERED,
    UNORDERED
}
