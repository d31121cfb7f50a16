/*
 * Empty package-private class with no members or behaviour.
 */
package com.vallavio.aberdeen.pnsserver;

class PnsMonitorManager$1 {}
