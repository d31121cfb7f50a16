/*
 * Sends a Wake-on-LAN magic packet over UDP. A colon-separated hex MAC address is parsed into six
 * bytes, expanded into the payload and sent as one datagram. The public sendWakeOnLan overloads
 * differ only in whether host and port come from the defaults, and all of them call the private
 * byte-array overload. main reads host=, port= and mac= arguments in order and sends one packet
 * per mac= entry.
 */
package com.vallavio.aberdeen.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/** 
 * java implementation of wake-on-lan
 */
public final class WakeOnLan
{
    /**
     * UDP port 9, the discard port, is the usual Wake-on-LAN target.
     */
    public static final int DEFAULT_PORT = 9;
    
    /**
     * Limited broadcast address, or the host named by the system property wakeonlan.host. It stays
     * null only if that fails to resolve.
     */
    public static final InetAddress DEFAULT_HOST;
    static {
        InetAddress tmp = null;
        try {
            // The property is read once, at class load; setting it later has no effect.
            tmp = InetAddress.getByName(System.getProperty("wakeonlan.host", "255.255.255.255"));
        } catch (UnknownHostException e) { /* Shouldn't happen */ }
        DEFAULT_HOST = tmp;
    }
    
    /**
     * Expects exactly six ':'-separated hex fields; any other count throws RuntimeException, and a
     * non-hex field throws NumberFormatException. A field "ff" parses to 255, which the cast
     * stores as byte -1.
     */
    private static byte[] makeMacAddress(String macAddress) {
        String[] macBytes = macAddress.split(":");
        if (macBytes == null || macBytes.length != 6) {
            throw new RuntimeException("Unable to parse mac address: " + macAddress);
        }
        byte[] macBytesInt = new byte[6];
        for (int i=0; i<6; i++) {
            macBytesInt[i] = (byte)Integer.parseInt(macBytes[i], 16);
        }
        return macBytesInt;
    }
    
    private static byte[] makeWakeupPayload(byte[] macBytesInt) {
        // Magic packet layout is six 0xFF bytes followed by the MAC repeated sixteen times. For a
        // six-byte MAC that is 6 + 96 = 102 bytes.
        byte[] wkPayload = new byte[6 + 16 * macBytesInt.length];
        Arrays.fill(wkPayload, 0, 6, (byte)0xFF);
        // Steps by the MAC length, so copies land at offsets 6, 12, … 96 and exactly fill the
        // array.
        for (int i = 6; i < wkPayload.length; i += macBytesInt.length) {
            System.arraycopy(macBytesInt, 0, wkPayload, i, macBytesInt.length);
        }
        return wkPayload;
    }
    
    /**
     * Uses DEFAULT_HOST, which is null if resolution failed at class load.
     */
    public static final void sendWakeOnLan(String macAddress) throws IOException {
        sendWakeOnLan(makeMacAddress(macAddress), DEFAULT_HOST, DEFAULT_PORT);
    }
    
    public static final void sendWakeOnLan(String macAddress, String hostName) throws IOException {
        sendWakeOnLan(makeMacAddress(macAddress), InetAddress.getByName(hostName), DEFAULT_PORT);
    }
    
    public static final void sendWakeOnLan(String macAddress, String hostName, int port) throws IOException {
        sendWakeOnLan(makeMacAddress(macAddress), InetAddress.getByName(hostName), port);
    }
    
    private static final void sendWakeOnLan(byte[] macBytes, InetAddress host, int port) throws IOException {
        byte[] bytes = makeWakeupPayload(macBytes);
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, host, port);
        // A new socket for each send, closed in finally even when send throws.
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(packet);
        } finally {
            socket.close();
        }
    }
    
    /**
     * Arguments apply left to right, so host= and port= affect only mac= entries after them. A
     * single argument is split on '+', as in "host=H+mac=M". Before any host= appears, mac= uses
     * the default host and the default port, even if port= came earlier. Unknown tokens are
     * ignored, no arguments does nothing, and errors are printed.
     */
    public static void main(String[] args) {
        try {
            String host = null;
            int port = DEFAULT_PORT;
            if (args.length == 0) return;
            String[] argArr = (args.length == 1) ? args[0].split("\\+") : args;
            for (int i = 0; i < argArr.length; ++i) {
                String arg = argArr[i];
                if (arg.startsWith("mac=")) {
                    if (host == null)
                        WakeOnLan.sendWakeOnLan(arg.substring("mac=".length()));
                    else
                        WakeOnLan.sendWakeOnLan(arg.substring("mac=".length()), host, port);
                } else if (arg.startsWith("host=")) {
                    host = arg.substring("host=".length());
                } else if (arg.startsWith("port=")) {
                    port = Integer.parseInt(arg.substring("port=".length()));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
