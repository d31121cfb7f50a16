/*
 * Collects cooked-key tag names and writes them into a transaction message, either as a quoted
 * list or as a single LIST line when every tag is wanted. It then fills the same map with the keys
 * parsed from the server's "K " reply lines. Each tag starts mapped to null, so a tag the reply
 * never mentions still reads as null. Tags must be added before buildRequest runs, and lookups
 * give keys only after processReply.
 */
package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.Key;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CookedKeyRequest extends Request {
    /**
     * Once set, later calls that add named tags return at once, since the server is asked for
     * every tag.
     */
    private boolean allTags = false;
    /**
     * Keys are tag names. A tag added twice collapses into one entry, and its value stays null
     * until processReply stores the resolved key as a Long.
     */
    private HashMap tags = null;

    public CookedKeyRequest(Transaction parent) {
        super(parent);
    }

    public void addCookedKey(String s) {
        if (allTags) return;
        if (tags == null) tags = new HashMap();
        tags.put(s, null);
    }

    public void addCookedKeys(String[] s) {
        if (allTags) return;
        if (tags == null) tags = new HashMap();
        for (int ii=0; ii<s.length; ii++) {
            tags.put(s[ii], null);
        }
    }

    /**
     * Drops any named tags, so in LIST mode the map holds only what the reply supplies.
     */
    public void addCookedKeys() {
        if (tags != null) tags.clear();
        else tags = new HashMap();
        allTags = true;
    }

    /**************************************************************************
    ** Protected Request Methods
    **************************************************************************/
    protected void buildRequest (Message transMessage) {
        /*
        ** Send the CookedKey thing down
        */
        if (allTags) {
            transMessage.appendLine("CookedKey LIST");
        }
        else if (tags != null) {
            transMessage.appendLine("CookedKey");
            for (Iterator ii = tags.entrySet().iterator(); ii.hasNext();) {
                Map.Entry me = (Map.Entry)ii.next();
                transMessage.appendLine("\"" + (String)me.getKey() + "\"");
            }
            transMessage.appendLine("End CookedKey");
        }
    }

    /* protected void processReply(Message transMessage)
    **
    ** Function to process the reply from a CookedKey Fetch Request
    */
    protected void processReply(Message transMessage) throws Exception {
        String line;
        Iterator it = transMessage.listIterator();
        while (it.hasNext()) {
            line = (String)it.next();
            if (line.startsWith("K ")) {
                String tag = Transaction.getKeywordFromString(line, "TAG");
                String key = Transaction.getKeywordFromString(line, "KEY");
                // Strips the first and last characters, the quotes around TAG, so map keys match
                // the plain names given to addCookedKey.
                tag = tag.substring(1, tag.length()-1);
                tags.put(tag, new Long(Key.parseKey(key)));
            }
        }
    }

    /**
     * Returns null for a tag the reply did not resolve.
     */
    public Long getCookedKey(String s) {
        return ((Long)tags.get(s));
    }

    public Map getCookedKeys() {
        return tags;
    }
}
