/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.vallavio.aberdeen.util;

class ClipboardWriter$1 {
}
