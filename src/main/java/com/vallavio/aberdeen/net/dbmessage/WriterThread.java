/*
 * Sends queued Message objects over an OutputStream from one consumer thread. send, callable from
 * any thread, stamps the next id, appends to a FIFO queue and wakes the writer. run waits on that
 * queue, takes the first message and writes it outside the lock, so senders are not blocked during
 * I/O. Each write is a line count, then the lines, then a flush, and listeners are told whether it
 * was sent or failed.
 */
package com.vallavio.aberdeen.net.dbmessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class WriterThread implements Runnable {
    /**
     * Also serves as the monitor for wait and notifyAll between send, shutdown and run.
     */
    private LinkedList outgoingQueue;
    private ArrayList threadListeners;
    private long nextID = 1;
    
    private boolean shutdownThread;
    private OutputStream outputStream;
    
    
    public WriterThread(OutputStream os) {
        outgoingQueue = new LinkedList();
        threadListeners = new ArrayList();
        
        outputStream = os;
        shutdownThread = false;
    }
    
    public void run() {
        while (!shutdownThread) {
            Message msg = null;
            
            try {
                synchronized(outgoingQueue) {
                    // Waiting in a loop on the condition guards against spurious wakeups and lets
                    // shutdown end the wait even when the queue is empty.
                    while ((outgoingQueue.size() <= 0) &&
                           (!shutdownThread))
                        outgoingQueue.wait();
                    
                    // After shutdown the wait can end with messages still queued; at most this one
                    // is then written, and the rest stay in the queue.
                    if (outgoingQueue.size() > 0)
                        msg = (Message)outgoingQueue.removeFirst();
                }
                
                if (msg != null)
                    writeMessage(msg);
            } catch (InterruptedException ie) {
                System.err.println("Writer: Interrupted");
            }
        }
        
        if (Boolean.getBoolean("com.vallavio.aberdeen.net.dbmessage.debug"))
            System.out.println("Write Shutdown");
    }
    
    public void send(Message msg) {
        synchronized(outgoingQueue) {
            // Ids are assigned under the queue lock, so they follow queue order; this counter is
            // separate from ReaderThread's.
            msg.id = nextID++;
            outgoingQueue.add(msg);
            outgoingQueue.notifyAll();
        }
    }
    
    private void writeMessage(Message msg) {
        try {
            // The count must come before the lines, because writeString refuses lines beyond the
            // count set here.
            outputStream.writeLineCount(msg.getLineCount());

            ListIterator ltr = msg.listIterator();

            while (ltr.hasNext()) {
                String line = (String)ltr.next();
                outputStream.writeString(line);
            }

            outputStream.flush();

            fireMessageSent(msg);
        } catch (Exception e) {
            System.err.println("Error sending message: " + e);
            fireErrorSendingMessage(msg, e);
        }
    }
    
    private void fireMessageSent(Message msg) {
        // Listeners are called while the lock is held, so add and remove calls from other threads
        // wait until notification finishes.
        synchronized(threadListeners) {
            Iterator ltr = threadListeners.iterator();
        
            while (ltr.hasNext()) {
                ThreadListener wlistener = (ThreadListener)ltr.next();
                wlistener.messageSent(msg);
            }
        }
    }
    
    private void fireErrorSendingMessage(Message msg, Exception ex) {
        synchronized(threadListeners) {
            Iterator ltr = threadListeners.iterator();

            while (ltr.hasNext()) {
                ThreadListener wlistener = (ThreadListener)ltr.next();
                wlistener.errorSendingMessage(msg, ex);
            }
        }
    }
    
    /**
     * Appends, while addThreadListeners inserts each new one at the front; both skip duplicates by
     * equals.
     */
    public void addThreadListener(ThreadListener listener) {
        synchronized(threadListeners) {
            if (!threadListeners.contains(listener))
                threadListeners.add(listener);
        }
    }
    
    public void addThreadListeners(Collection listeners) {
        synchronized(threadListeners) {
            Iterator itr = listeners.iterator();
            
            while (itr.hasNext()) {
                Object obj = itr.next();
                
                if (!threadListeners.contains(obj))
                    threadListeners.add(0, obj);
            }
        }
    }
    
    public void removeThreadListener(ThreadListener listener) {
        synchronized(threadListeners) {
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
        // The notifyAll is needed because run may be waiting on an empty queue and would otherwise
        // not see the flag.
        shutdownThread = true;
        
        synchronized(outgoingQueue) {
            outgoingQueue.notifyAll();
        }
    }
    
    public OutputStream getOutputStream() { return outputStream; }
}
