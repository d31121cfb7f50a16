/*
 * Runs PnsDBSMain.term in one thread while a notifier stays registered, then removes that notifier
 * from a second thread that takes the PnsDBSMain class lock. If that thread finishes, term did not
 * hold the lock while waiting.
 */
package com.vallavio.pgcorba;

import static org.junit.Assert.assertFalse;

import java.util.HashSet;

import org.junit.Test;

public class PnsDBSMainTest {

    @Test
    public void termWaitsForTheNotifiersWithoutHoldingTheClassLock() throws Exception {
        // a notifier that reports to a monitor stays in the set until its thread removes it
        final notifier note = new notifier(null);
        note.monitor_IOR = "IOR:monitor";
        PnsDBSMain.servants = new HashSet();
        PnsDBSMain.servants.add(note);
        Thread term = new Thread() {
            public void run() {
                PnsDBSMain.term();
            }
        };
        term.setDaemon(true);
        term.start();
        // Gives term time to start waiting before the remover runs.
        Thread.sleep(300);

        // the synchronized PnsDBSMain calls still get through while term waits
        Thread remove = new Thread() {
            public void run() {
                synchronized (PnsDBSMain.class) {
                    notifier.remove(note);
                }
            }
        };
        remove.setDaemon(true);
        remove.start();
        remove.join(5000);
        // If the remover is still alive after five seconds, it was stuck on the class lock.
        boolean blocked = remove.isAlive();
        PnsDBSMain.servants.clear(); // lets a spinning term end
        term.join(5000);
        assertFalse("term held the class lock while it waited", blocked);
        assertFalse(term.isAlive());
    }
}
