/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.vallavio.aberdeen.interop.DEX;

class DEXParser$1 {}
