/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrovo.scramble;

public class ScrambleWriter {
}
