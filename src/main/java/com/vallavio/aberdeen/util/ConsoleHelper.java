/*
 * A thread that runs a read-and-dispatch loop on standard input. Each cycle prints the prompt,
 * reads one line, trims it and passes non-empty lines to the subclass's processCommand. The loop
 * stops when processCommand returns true or input ends; exceptions from a command are printed, and
 * the loop goes on. Lines are split on the platform line separator, and text read past a separator
 * waits in pending for the next call. Subclasses supply processCommand and may override getPrompt.
 */
package com.vallavio.aberdeen.util;

import java.io.BufferedInputStream;

public abstract class ConsoleHelper extends Thread {
    /**
     * Replaced by the platform line separator in both constructors.
     */
    private String lineTerminator = "\n";
    private BufferedInputStream in = null;
    /**
     * Decoded text that has been read but not yet returned as a line.
     */
    private StringBuffer pending = new StringBuffer();

    public ConsoleHelper() {
        super("Console Helper");
        lineTerminator = System.getProperty("line.separator");
    }

    public ConsoleHelper(String name) {
        super(name);
        lineTerminator = System.getProperty("line.separator");
    }

    public void run() {
        String command = null;

        while (true) {
            System.out.print(getPrompt());
            // End of input gives null, which ends the loop; read errors give "", which is skipped.
            String line = getInput();
            if (line == null) {
                break;
            }
            command = line.trim();

            if (command.length() > 0) {
                try {
                    if (processCommand(command)) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getInput() {
        int length;

        if (in == null) {
            in = new BufferedInputStream(System.in);
        }

        StringBuffer command = pending;
        byte[] buffer = new byte[64];

        try {
            // A line ends only at the full separator. Where the separator is "\r\n", a lone '\n'
            // does not end a line.
            while (command.indexOf(lineTerminator) < 0) {
                if ((length = in.read(buffer)) < 0) {
                    return null;
                } else {
                    // Each chunk of up to 64 bytes is decoded with the default charset. Text after
                    // the terminator is kept for the next call.
                    command.append(new String(buffer, 0, length));
                }
            }
        } catch (Exception e) {
            return "";
        }

        // Example with "\n": pending "ls\nrm" gives end 2, so "ls" is returned and pending keeps
        // "rm".
        int end = command.indexOf(lineTerminator);
        String line = command.substring(0, end);
        command.delete(0, end + lineTerminator.length());
        return line;
    }

    public String getPrompt() {
        // Printed before every read; subclasses override it to change the text.
        return "> ";
    }

    /**
     * Return true to end the loop and let the thread finish.
     */
    public abstract boolean processCommand(String command) throws Exception;
}
