/*
 * A StringWriter that collects text in memory, starting with a capacity of 1024 characters, and
 * places it on the system clipboard when closed. The transferable holds the writer's own buffer
 * from getBuffer and offers a single plain-text Reader flavor; requests for any other flavor throw
 * UnsupportedFlavorException.
 */
package com.vallavio.aberdeen.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringWriter;

public final class ClipboardWriter extends StringWriter {
    public ClipboardWriter() {
        super(1024);
    }

    public void close() throws IOException {
        super.close();
        // Registered with a null owner, so nothing is notified when another program replaces the
        // contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringBufferTransferable(getBuffer()), null);
    }

    private final class StringBufferTransferable implements Transferable, ClipboardOwner {
        private DataFlavor readerFlavor = new DataFlavor("text/plain; charset=unicode; class=java.io.Reader", "Plain Text");
        private StringBuffer buffer;

        private StringBufferTransferable(StringBuffer buffer) {
            this.buffer = buffer;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Equality against the one flavor decides support. A matching flavor gets a
            // StringBufferReader built over the held buffer.
            if (flavor.equals(readerFlavor)) {
                return new StringBufferReader(buffer);
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {readerFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(readerFlavor);
        }

        /**
         * Losing ownership requires no cleanup.
         */
        public void lostOwnership(Clipboard cb, Transferable contents) {}
    }
}
