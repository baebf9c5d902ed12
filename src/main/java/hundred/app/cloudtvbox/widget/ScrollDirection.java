/*
 * The directions the marquee view scrolls its text in; RIGHT is its default.
 */
package hundred.app.cloudtvbox.widget;

public enum ScrollDirection {
	LEFT, RIGHT
}
