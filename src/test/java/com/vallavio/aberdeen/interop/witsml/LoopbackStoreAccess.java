/*
 * Lets tests in other packages start and stop the loopback store and preload its package-private
 * DOCUMENTS map.
 */
package com.vallavio.aberdeen.interop.witsml;

/**
 * Lets tests of other packages use the loopback store.
 */
public class LoopbackStoreAccess {

	public static String start() throws Exception {
		return LoopbackStore.start();
	}

	public static void stop() {
		LoopbackStore.stop();
	}

	public static void put(String type, String document) {
		LoopbackStore.DOCUMENTS.put(type, document);
	}
}
