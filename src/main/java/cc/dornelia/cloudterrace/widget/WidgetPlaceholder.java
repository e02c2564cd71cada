/*
 * Declares an empty class with no fields or methods.
 */
package cc.dornelia.cloudterrace.widget;

public class WidgetPlaceholder {
}
