package com.vallavio.aberdeen.util;

import java.io.BufferedInputStream;

/**
 * Prompts, reads a line and passes it to processCommand until that returns true.
 */
public abstract class ConsoleHelper extends Thread {
    private String lineTerminator = "\n";
    private BufferedInputStream in = null;

    public ConsoleHelper() {
        super("Console Helper");
        // Input lines must end with this separator, such as "\r\n" on Windows, or getInput keeps
        // reading.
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
            // End of input and read errors give "", which is skipped, so the loop keeps prompting.
            command = getInput().trim();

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

        StringBuffer command = new StringBuffer();
        byte[] buffer = new byte[64];

        try {
            while (true) {
                if ((length = in.read(buffer)) < 0) {
                    return "";
                } else {
                    // Each chunk of up to 64 bytes is decoded with the default charset. Text after
                    // the terminator in the same read is dropped.
                    command.append(new String(buffer, 0, length));

                    if (command.indexOf(lineTerminator) >= 0) {
                        command.delete(command.indexOf(lineTerminator), command.length());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }

        return command.toString();
    }

    public String getPrompt() {
        return "> ";
    }

    public abstract boolean processCommand(String command) throws Exception;
}
