/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers;

class IdeasSession$1 {

}
