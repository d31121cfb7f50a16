/*
 * Declares an empty public class with no fields or methods.
 */
package com.vallavio.aberdeen.interop;

public class WdsTestClient {
}
