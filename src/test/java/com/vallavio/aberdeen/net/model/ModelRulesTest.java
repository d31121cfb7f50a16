/*
 * Checks the model layer: how object keys pack a site, class and sequence and print as text, how a
 * class built from A and B lines reads a row of strings into an object by attribute offset and
 * writes it back, and how a transaction routes menu replies to each handler. Each test that uses
 * MODEL builds its own model from it, so no state passes between tests.
 */
package com.vallavio.aberdeen.net.model;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.transaction.MenuRequest;
import com.vallavio.aberdeen.net.model.transaction.Transaction;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the IDEAS protocol rests on: key layout and text form, and how a model built from
 * A/B lines reads and writes an object's fields.
 */
public class ModelRulesTest {
    /**
     * A lines declare classes (well's parent is ID 1); in B lines OFF is the field's index in an
     * object's string row, so a well row is key, Name, Depth, Active.
     */
    private static final String MODEL =
        "A CLS=baseObject;PNT=;ID=1;CON=N;\n"
        + "B ID=1;NAM=Num;TYP=KEY;OFF=0;PER=Y;MOD=Node;RCL=;RAT=;LEN=;OCL=1;MAN=N;RUL=Annul;\n"
        + "A CLS=well;PNT=1;ID=2;CON=Y;\n"
        + "B ID=2;NAM=Name;TYP=String;OFF=1;PER=Y;MOD=Node;RCL=;RAT=;LEN=;OCL=2;MAN=N;RUL=Annul;\n"
        + "B ID=2;NAM=Depth;TYP=Double;OFF=2;PER=Y;MOD=Node;RCL=;RAT=;LEN=;OCL=2;MAN=N;RUL=Annul;\n"
        + "B ID=2;NAM=Active;TYP=Boolean;OFF=3;PER=Y;MOD=Node;RCL=;RAT=;LEN=;OCL=2;MAN=N;RUL=Annul;\n";

    @Test
    public void keysPackSiteClassAndSequence() {
        // Site 16, class 2, sequence 7 prints as text ending in '+7', and parsing that text gives
        // back the same long.
        long key = Key.makeKey(16, 2, 7);
        assertEquals("65538+7", Key.toString(key));
        assertEquals(key, Key.parseKey("65538+7"));
        assertEquals(16, Key.getSiteID(key));
        assertEquals(2, Key.getClassID(key));
        // Text with no '+' must throw NumberFormatException rather than be read as a plain number.
        try {
            Key.parseKey("65538");
            fail("a key without '+' was read");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void objectsReadAndWriteInOffsetOrder() throws Exception {
        BaseObjectModel model = new BaseObjectModel(null, MODEL);
        BaseObjectClass well = model.getBaseObjectClass("well");
        long key = Key.makeKey(16, 2, 1);
        // Fields are taken by OFF: "2500" becomes a Double and "Y" becomes Boolean.TRUE.
        baseObject obj = well.readObject(key, new String[] {"65538+1", "A-1", "2500", "Y"});
        assertEquals("A-1", obj.getAttribute("Name"));
        assertEquals(2500.0, ((Double) obj.getAttribute("Depth")).doubleValue(), 0.0);
        assertEquals(Boolean.TRUE, obj.getAttribute("Active"));
        // whole doubles lose their fraction, false booleans and empty doubles are written empty
        obj.setAttribute("Depth", Double.valueOf(12.5));
        obj.setAttribute("Active", Boolean.FALSE);
        // 12.5 keeps its fraction and FALSE comes out as null rather than as text.
        assertArrayEquals(new String[] {"65538+1", "A-1", "12.5", null}, well.writeObject(obj));
        // An empty Depth field reads back as NaN instead of failing.
        assertTrue(Double.isNaN(((Double) well.readObject(key, new String[] {"65538+1", "A-1", "", ""}).getAttribute("Depth")).doubleValue()));
    }

    @Test
    public void keyFieldsAndUnknownDeletionRulesReadBack() throws Exception {
        // Adds a KEY attribute at offset 4 whose deletion rule is Unknown, so the model must still
        // load it.
        BaseObjectModel model = new BaseObjectModel(null, MODEL
            + "B ID=2;NAM=Parent;TYP=KEY;OFF=4;PER=Y;MOD=Node;RCL=;RAT=;LEN=;OCL=2;MAN=N;RUL=Unknown;\n");
        BaseObjectClass well = model.getBaseObjectClass("well");
        baseObject obj = well.readObject(Key.makeKey(16, 2, 1), new String[] {"65538+1", "A-1", "2500", "Y", "65538+9"});
        // The text "65538+9" reads as the Long for site 16, class 2, sequence 9 and writes back
        // unchanged.
        assertEquals(Long.valueOf(Key.makeKey(16, 2, 9)), obj.getAttribute("Parent"));
        assertEquals("65538+9", well.writeObject(obj)[4]);
    }

    @Test
    public void menusOnOneSetAndKeyEachGetTheirOwnReply() throws Exception {
        Transaction t = new Transaction(new BaseObjectModel(null, MODEL));
        long key = Key.makeKey(16, 2, 1);
        // Both menus ask for set Wells under the same key and attribute, differing only in sort
        // direction.
        MenuRequest.MenuHandler up = t.getMenuRequest().addMenu(key, "Wells", "Name", MenuRequest.SORT_DIRECTION_ASCENDING, null);
        MenuRequest.MenuHandler down = t.getMenuRequest().addMenu(key, "Wells", "Name", MenuRequest.SORT_DIRECTION_DESCENDING, null);
        Message reply = new Message();
        // The reply has two blocks, each an m header and its M items; the first block (A, B) must
        // reach the ascending menu and the second (B, A) the descending one, so neither handler
        // gets both.
        for (String line : new String[] {"m 65538+1 Wells", "M 65538+2 A", "M 65538+3 B", "m 65538+1 Wells", "M 65538+3 B", "M 65538+2 A"})
            reply.appendLine(line);
        t.messageRead(reply);
        assertEquals(Arrays.asList("65538+2 A", "65538+3 B"), up.getResults());
        assertEquals(Arrays.asList("65538+3 B", "65538+2 A"), down.getResults());
    }
}
