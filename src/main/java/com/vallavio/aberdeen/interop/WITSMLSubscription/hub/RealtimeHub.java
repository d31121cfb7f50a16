package com.vallavio.aberdeen.interop.WITSMLSubscription.hub;

/**
 * The realtime hub. Its class names the log category that the hub and the WITSML server write
 * their licence and start-up messages to.
 */
public class RealtimeHub {
}
