/*
 * Declares an annotation type with no elements, usable only as a bare marker.
 */
package kr.co.milalor.pp;

public @interface Ovveride {
}
