/*
 * Declares an empty package-private class with no fields or methods.
 */
package krc.transport;

class Marker {
}
