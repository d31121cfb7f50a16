/*
 * Runs a loop that turns the framed bytes of an InputStream into Message objects and hands each
 * one to registered ThreadListener instances. Each pass creates a fresh Message with the next id,
 * reads the line count and then that many lines, and reports either messageRead or
 * errorReadingMessage. The listener list may be changed from other threads, so it is guarded by
 * its own monitor and copied before callbacks. shutdown only sets a flag, checked before each
 * message and each line, so a thread blocked inside a read stays there until data or an error
 * arrives.
 */
package com.vallavio.aberdeen.net.dbmessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ReaderThread implements Runnable {
    private Message incomingMessage;
    private ArrayList threadListeners;
    /**
     * Ids start at 1 and go up by one per message, including messages that fail to read.
     */
    private long nextID = 1;
    
    private boolean shutdownThread;
    private InputStream inputStream;

    public ReaderThread(InputStream is) {
        incomingMessage = new Message();
        threadListeners = new ArrayList();
        
        inputStream = is;
        shutdownThread = false;
    }
    
    public void run() {
        while (!shutdownThread) {
            try {
                incomingMessage = new Message();
                incomingMessage.id = nextID++;
                
                int numLines = inputStream.readLineCount();

                for (int i = 0; i < numLines; i++) {
                    if(shutdownThread)
                        break;

                    String line = inputStream.readLine();

                    incomingMessage.appendLine(line);
                }
                
                fireMessageRead(incomingMessage);
            } catch (Exception e) {
                System.err.println("Reader Error");
                e.printStackTrace();
                fireErrorReadingMessage(incomingMessage, e);
            }
        }
        
        if (Boolean.getBoolean("com.vallavio.aberdeen.net.dbmessage.debug"))
            System.out.println("Reader Shutdown.");
    }

    private void fireMessageRead(Message msg) {
        Object[] listeners = null;
        
        synchronized(threadListeners) {
            // Copying under the lock and calling listeners outside it lets a callback add or
            // remove listeners without disturbing this loop.
            listeners = threadListeners.toArray();
        }
        
        for (int i = 0; i < listeners.length; i++) {
            ThreadListener thislistener = 
                (ThreadListener)listeners[i];
            
            thislistener.messageRead(msg);
        }
    }
    
    private void fireErrorReadingMessage(Message msg, Exception e) {
        Object[] listeners = null;
        
        synchronized(threadListeners) {
            listeners = threadListeners.toArray();
        }
        
        for (int i = 0; i < listeners.length; i++) {
            ThreadListener thislistener = 
                (ThreadListener)listeners[i];
            
            thislistener.errorReadingMessage(msg, e);
        }
    }
    
    /**
     * Adds at the front, so the newest listener added this way is notified first;
     * addThreadListeners appends instead. A listener already present by equals is not added twice.
     */
    public void addThreadListener(ThreadListener listener) {
        synchronized (threadListeners) {
            if (!threadListeners.contains(listener))
                threadListeners.add(0, listener);
        }
    }
    
    public void addThreadListeners(Collection listeners) {
        synchronized (threadListeners) {
            Iterator itr = listeners.iterator();

            while (itr.hasNext()) {
                Object obj = itr.next();

                if (!threadListeners.contains(obj))
                    threadListeners.add(obj);
            }
        }
    }
    
    public void removeThreadListener(ThreadListener listener) {
        synchronized (threadListeners) {
            if (threadListeners.contains(listener))
                threadListeners.remove(listener);
        }
    }
    
    public void removeThreadListeners(Collection listeners) {
        synchronized(threadListeners) {
            Iterator itr = listeners.iterator();
            
            while (itr.hasNext()) {
                Object obj = itr.next();
                
                if (threadListeners.contains(obj))
                    threadListeners.remove(obj);
            }
        }
    }
    
    public void shutdown() {
        shutdownThread = true;
    }
    
    public InputStream getInputStream() { return inputStream; }
}
