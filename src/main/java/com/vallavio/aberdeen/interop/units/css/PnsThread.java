/*
 * Constructs the built-in PnsServer on its own thread and stores any thrown exception in ex.
 */
package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.aberdeen.pnsserver.PnsServer;

/**
 * Threaded wrapper for the built in PNS server.
 * 
 */
final class PnsThread extends Thread
{
    public Exception ex = null;

    public PnsThread(String threadName)
    {
        super(threadName);
    }

    public void run()
    {
        try
        {
            new PnsServer();
        }
        catch (Exception t)
        {
            ex = t;
        }
        // Notifies on both success and failure, so a waiter can then check ex.
        synchronized (this)
        {
            this.notify();
        }
    }

}
