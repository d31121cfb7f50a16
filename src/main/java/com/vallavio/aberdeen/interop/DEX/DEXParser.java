package com.vallavio.aberdeen.interop.DEX;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser class for DEX format.
 */
public final class DEXParser
{
    ////////// Constants ///////////////////////////////////////////////

    private static final int PROBLEM_WARNING = 0;
    /**
     * handleProblem sends this code to the handler's error method; any value other than the three
     * codes goes to fatalError.
     */
    private static final int PROBLEM_ERROR = 1;
    private static final int PROBLEM_FATALERROR = 2;

    // Number of characters read from the stream into a single Packet
    private static final int READ_SIZE = 1024;

    // Maximum number of Packets read in by a single fill
    private static final int MIN_FILL = 10;

    ////////// Private Data Members ////////////////////////////////////

    // A reference to our content handler class
    private DefaultHandler handler = null;

    // Buffered reader from the input stream or reader given to us
    private BufferedReader in = null;

    // Buffer storage for the current stream to parse
    private Vector buffers = new Vector();   // contains Packet objects
    /**
     * Packets whose characters are consumed come back here, and fill pops them before allocating,
     * so their READ_SIZE arrays are reused. Characters handed to the handler may live in such an
     * array and stay valid only until the next fill.
     */
    private Stack spareBuffers = new Stack();// contains Packet objects

    // The overall base line and column numbers.  This is the current end of the
    // buffers collection.  Number of lines/columns to the end of the buffer chain.
    protected int baseLineNumber = 0;
    /**
     * Starts at -1 because each counted character increments the column first, so the first
     * character of a line gets column 0. Line numbers also start at 0.
     */
    protected int baseColumnNumber = -1;

    // Used to track the start tags.  Necessary to validate that all Element tags have
    // an associated start tag
    private Stack elementTagStack = new Stack();

    ////////// Public Methods //////////////////////////////////////////

    public final void parse(InputStream in, DefaultHandler handler)
        throws SAXException, IOException
    {
        // Check the input and throw an exception if there is a problem
        if (in == null) {
            // A null handler is allowed; problems are then thrown instead of reported.
            throw new IllegalArgumentException("No input stream given");
        }

        // Buffers, position counters and the tag stack are not reset here, so they carry over from
        // any earlier parse on this instance. Runtime exceptions from malformed input leave as a
        // SAXException with the cause attached.
        try {
            this.handler = handler;
            // Decoded as UTF-8, the encoding the XML declaration implies and DEXWriter writes.
            this.in = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            doParse();
        }
        catch (SAXException exc) {
            // just re-throw it
            throw exc;
        }
        catch (IOException exc) {
            // just re-throw it
            throw exc;
        }
        catch (Exception exc) {
            // Anything else gets wrapped in a SAXException
            throw new SAXException(
                "Unknown error while parsing DEX stream", exc);
        }
    }

    public final void parse(Reader reader, DefaultHandler handler)
        throws SAXException, IOException
    {
        // Check the input and throw an exception if there is a problem
        if (reader == null) {
            throw new IllegalArgumentException("No reader given");
        }

        try {
            this.handler = handler;
            this.in = new BufferedReader(reader);

            doParse();
        }
        catch (SAXException exc) {
            // just re-throw it
            throw exc;
        }
        catch (IOException exc) {
            // just re-throw it
            throw exc;
        }
        catch (Exception exc) {
            // Anything else gets wrapped in a SAXException
            throw new SAXException(
                "Unknown error while parsing DEX stream", exc);
        }
    }

    ////////// Private Methods /////////////////////////////////////////

    private final void doParse()
        throws SAXException, IOException
    {
        // If we have a registered content handler then fire the Document start event
        if (handler != null) {
            handler.startDocument();
        }

        int idx, idx2;
        boolean iStartTag, iEndTag, iPI;
        char c, c2;
        String tagName, tag;
        AttributesImpl attrList = new AttributesImpl();
        // One packet is reused for every call to nextPacket; its chars may point into a buffer
        // that a later fill overwrites.
        ParsePacket packet = new ParsePacket();

        // Carry on looping until we run out of packets (file/stream content to parse)
        while (nextPacket(packet) == true) {
            // nextPacket only yields ELEMENT, CDATA or ICDATA packets.
            switch (packet.type) {
            case ParsePacket.TYPE_ELEMENT: {
                // Strip of the leading '<' character
                ++packet.offset;
                // The packet spans '<' through '>' inclusive, so after this strip its last
                // character is '>'.
                --packet.length;

                iStartTag = false;
                iEndTag = false;
                iPI = false;

                // Determine what type of tag we just got
                c = packet.chars[packet.offset];
                // The character before '>' sits at offset+length-2. Example: "<a/>" leaves "a/>"
                // with length 3, and c2 is '/'.
                c2 = packet.chars[packet.offset + packet.length - 2];
                // A '?' at both ends marks a processing instruction. Both tag flags stay false, so
                // it fires no handler event.
                if ((c == '?') && (c2 == '?')) {
                    // This is a processing instruction
                    iPI = true;

                    // Strip off the open question mark and close question mark
                    ++packet.offset;
                    // Example: "?xml v?>" with length 8 becomes "xml v?" with length 6; the name
                    // scan stops at ' ' or '?'.
                    packet.length -= 2;
                }
                else if (((c == '?') && (c2 != '?')) || ((c != '?') && (c2 == '?'))) {
                    // A '?' at only one end. If the handler's fatalError returns, the tag is still
                    // scanned but fires no event.
                    handleProblem(PROBLEM_FATALERROR, new SAXParseException(
                        "Badly formed processing instruction encountered",
                            packet.getLocator(packet.offset)));
                }
                else if (c2 == '/') {
                    // the tag is self contained
                    iStartTag = true;
                    // "<a/>" fires startElement and endElement back to back.
                    iEndTag = true;
                }
                else if (c == '/') {
                    // this is an end tag
                    iEndTag = true;

                    // Strip off the '/'
                    ++packet.offset;
                    --packet.length;
                }
                else {
                    // just a start tag
                    iStartTag = true;
                }

                // extract the tag
                for (idx=packet.offset, idx2=0; idx2 < packet.length; ++idx, ++idx2) {
                    // Only space and tab separate the name from attributes; '>', '/' and '?' end a
                    // bare name. Example: "a b='1'>" gives "a".
                    if ((packet.chars[idx] == ' ') || (packet.chars[idx] == '\t') ||
                        (packet.chars[idx] == '>') || (packet.chars[idx] == '/') ||
                        (packet.chars[idx] == '?')) {
                        break;
                    }
                }
                tagName = new String(packet.chars, packet.offset, idx - packet.offset);

                // strip off the tag and then extract all attributes
                attrList.clear();
                // Attributes are parsed only when the name ended at a space or tab.
                if ((packet.chars[idx] == ' ') || (packet.chars[idx] == '\t')) {
                    packet.length -= idx - packet.offset;
                    // The packet now starts at the separator, which parseAttributes tolerates
                    // because names are trimmed.
                    packet.offset = idx;

                    // strip off all the trailing characters
                    for (idx2=packet.offset+packet.length-1; idx2 > idx; --idx2) {
                        if ((packet.chars[idx2] == '>') || (packet.chars[idx2] == '/') ||
                            (packet.chars[idx2] == '?')) {
                            continue;
                        }
                        break;
                    }

                    // if we have something left
                    if (idx2 > idx) {
                        // The length runs from the separator at idx through idx2 inclusive.
                        parseAttributes(packet.chars, idx, idx2-idx+1, attrList);
                    }
                }

                // If we have a start tag then add it to our stack for handling
                // end tags.  Else it must have an end tag.
                if (iStartTag == true) {
                    // stuff the start tag on to the stack
                    elementTagStack.push(tagName);

                    // If we have a registered content handler then
                    // then fire the start event
                    if (handler != null) {
                        // Namespace URI and local name are empty; only the qualified name is set.
                        // attrList is cleared for the next tag, so a handler must copy any
                        // attributes it keeps.
                        handler.startElement("", "", tagName, attrList);
                    }
                }

                // If this is an end tag or a tag is contained then pull off the
                // start tag from the stack and validate
                if (iEndTag == true) {
                    if (elementTagStack.empty() == true) {
                        handleProblem(PROBLEM_FATALERROR, new SAXParseException(
                            "No preceding start tag for end tag: " + tagName,
                                packet.getLocator(idx)));
                    }

                    // A mismatched end tag pops open tags until one matches, and the popped tags
                    // get no endElement. Example: with stack a, b, c, "</a>" drops c and b, then
                    // the final pop below removes a.
                    tag = (String)elementTagStack.peek();
                    if (tag.equals(tagName) != true) {
                        // Pop elements off the stack until we find one that
                        // matches.  If we can't find one plus we run out
                        // of tags on the stack then the tags are improperly formed
                        while (elementTagStack.empty() != true) {
                            elementTagStack.pop();
                            if (elementTagStack.empty() == true) {
                                break;
                            }

                            tag = (String)elementTagStack.peek();
                            if (tag.equals(tagName) == true) {
                                break;
                            }
                        }

                        // We popped everything off the stack and still haven't
                        // found a match for the tag name.
                        if (elementTagStack.empty() == true) {
                            // After the loop, tag holds the bottom-most open name, and the message
                            // reports that.
                            handleProblem(PROBLEM_FATALERROR, new SAXParseException(
                                "Expecting an end tag for: " + tag + " but couldn't find it",
                                    packet.getLocator(packet.offset)));
                        }
                    }

                    // Pop off the top tag and retain which tag we used
                    // for the element end handler call
                    elementTagStack.pop();

                    // If we have a registered content handler then
                    // then fire the end event
                    if (handler != null) {
                        // The end event uses the name from the end tag, which equals the popped
                        // entry here.
                        handler.endElement("", "", tagName);
                    }
                }
            } break;

            // Text is passed as read; entity references are not expanded. One run of text can
            // arrive as several calls, split at buffer boundaries.
            case ParsePacket.TYPE_CDATA: {
                if (handler != null) {
                    handler.characters(packet.chars, packet.offset, packet.length);
                }
            } break;

            case ParsePacket.TYPE_ICDATA: {
                if (handler != null) {
                    // Comment bodies, without "<!--" and "-->", are reported as ignorable
                    // whitespace.
                    handler.ignorableWhitespace(packet.chars, packet.offset, packet.length);
                }
            } break;

            // Not reached with the types nextPacket sets.
            default: {
                // We encountered some type we weren't expecting.  Shouldn't
                // get here but if we do it's bad.
                handleProblem(PROBLEM_FATALERROR, new SAXParseException(
                    "Unknown ParsePacket type: " + packet.type,
                        packet.getLocator(packet.offset)));
            } break;
            }
        }

        // If we haven't delt with all the tags on the stack then we have
        // a problem with not properly nested tags and the end tags for
        // those remaining open tags.
        if (elementTagStack.empty() == true) {
            // If we have a registered content handler then
            // then fire the Document end event
            if (handler != null) {
                // endDocument fires only when every start tag was closed; otherwise a fatal error
                // is raised instead.
                handler.endDocument();
            }
        }
        else {
            tag = (String)elementTagStack.peek();

            handleProblem(PROBLEM_FATALERROR, new SAXParseException(
                "End of Document reached while expecting end tag: " + tag,
                    packet.getLocator(packet.offset)));
        }
    }

    //--------------------------------------------------------------------
    //
    // Name:			parseAttributes
    // Description:
    //	This method is responsible for parsing out the attributes and their
    //	values from a tag representation.  Populating the Attributes object
    //
    //--------------------------------------------------------------------
    private final void parseAttributes(char[] attrArray, int offset,
        int length, AttributesImpl attrList) throws SAXException
    {
        int idx, endIdx;
        char c, delim;
        String ident, value;

        // A pair is added only when its matching closing quote is found, so unquoted values are
        // dropped. The other quote kind inside a value is plain text: a="it's" gives it's. Values
        // are trimmed.
        int pos1 = offset;
        ident = null;
        value = null;
        delim = 0;

        // Parse out the attributes
        for (idx=offset, endIdx=offset+length; idx<endIdx; ++idx) {
            c = attrArray[idx];

            switch (c) {
            case '=': {
                if (delim != 0) {
                    // Inside a quoted value, '=' is plain text
                    break;
                }
                // The name is everything since the end of the previous value, trimmed. Example: "
                // b = '1'" gives "b".
                ident = (new String(attrArray, pos1, idx-pos1)).trim();

                pos1 = idx + 1;
            } break;

            case '"':
            case '\'': {
                if (ident == null) {
                    // Thrown directly, bypassing handleProblem and without a locator.
                    throw(new SAXException("Found the start of an attribute value string "
                        + "before the attribute name was found"));
                }
                if (delim == 0) {
                    // First delimiter character found
                    pos1 = idx + 1;
                    delim = c;
                }
                else if (delim == c) {
                    // Found the ending delimeter
                    value = (new String(attrArray, pos1, idx-pos1)).trim();
                    pos1 = idx + 1;

                    // Added with type CDATA and an empty URI and local name; AttributesImpl keeps
                    // duplicate names as separate entries.
                    attrList.addAttribute("", "", ident, "CDATA", value);

                    ident = null;
                    value = null;
                    delim = 0;
                }
            } break;

            default: break;
            }
        }
    }

    //--------------------------------------------------------------------
    //
    // Name:			nextPacket
    // Description	:
    //	->	packet:
    //			The Packet object to hold and return the packet data.
    //
    //	This method is responsible for gathering up all the data from the
    //	current position to the end of the tag and populated that tag
    //	data into the given packet object.  When the stream is exhausted,
    //	a false is returned else a true is returned.
    //
    //	When all the content of the in BufferedReader object has been
    //	processed, then the resulting buffers vector will be of size zero.
    //	Therefore fill must be called.  Fill is guaranteed to return at least
    //	one buffer if data is waiting to be read from the in BufferedReader.
    //
    //--------------------------------------------------------------------
    private final boolean nextPacket(ParsePacket packet)
        throws IOException, SAXException
    {
        Packet buffer, buffer2;
        char c;
        boolean iCDATA;
        int idx, idx2, pos, pos2, len, len2;
        int mark, bufIdx, dashes;

        StringBuffer sb;

        // If we exhausted our buffers then read in some more data
        if (buffers.size() == 0) {
            fill();
        }

        // check to see that we have buffers to work with now
        // if based on the fill, we didn't get any, then end of stream
        // has been reached
        if (buffers.size() == 0) {
            // fill read nothing, so the stream has ended.
            return(false);
        }

        sb = null;
        // Only the first buffer is searched for '<'; text beyond it is returned on later calls.
        buffer = (Packet)buffers.get(0);
        mark = -1;

        // Search for the '<' character
        for (idx=0; idx<buffer.length; ++idx) {
            pos = idx + buffer.offset;

            // If we find the opening tag character then break our loop
            if (buffer.chars[pos] == '<') {
                mark = pos;
                break;
            }
        }

        // If no tag character then it is all CDATA
        if (mark == -1) {
            // No '<' in this buffer, so all of it is text. The buffer goes back to the spare stack
            // while the packet still points into its array.
            packet.type = ParsePacket.TYPE_CDATA;
            packet.length = buffer.length;
            packet.offset = buffer.offset;
            packet.chars = buffer.chars;
            packet.baseLineNumber = buffer.baseLineNumber;
            packet.baseColumnNumber = buffer.baseColumnNumber;

            // Place the buffer on the available buffers stack
            spareBuffers.add(buffer);
            buffers.remove(0);

            return(true);
        }

        // If '<' is not the first character then the contents of the buffer is
        // plain CDATA
        if (mark > buffer.offset) {
            // Example: offset 0 and '<' at 5 returns 5 characters of text and leaves the buffer
            // starting at '<', so the next call takes the tag path.
            packet.type = ParsePacket.TYPE_CDATA;
            packet.length = mark - buffer.offset;
            packet.offset = buffer.offset;
            packet.chars = buffer.chars;
            packet.baseLineNumber = buffer.baseLineNumber;
            packet.baseColumnNumber = buffer.baseColumnNumber;

            // Adjust the Packet object
            buffer.length -= mark - buffer.offset;
            buffer.offset = mark;

            return(true);
        }

        // See if it is a CDATA block so we know how to
        // identify the end condition we are searching for
        // to distinquish whether or not the end is the end
        // element or end CDATA tag

        // Check to see if this next element is a comment block
        iCDATA = true;
        // Check whether the three characters after '<' are "!--". They may lie in the next buffer,
        // so more is read if the chain holds only one.
        buffer2 = (Packet)buffers.get(0);
        idx2 = mark + 1;
        for (idx=0; (iCDATA == true) && (idx<3); ++idx) {
            // Only move over to the next buffer numerically if the buffers
            // vector contains a next buffer.  Else get the next buffer
            if (idx2 >= (buffer2.offset + buffer2.length)) {
                // If we are doing the last determination then we need
                // to ensure a second packet object exists to use
                if (1 == buffers.size()) {
                    fill();

                    // If we didn't create a second buffer then we
                    // didn't read anything but EOFs
                    if (1 == buffers.size()) {
                        // The stream ended within three characters of '<'.
                        handleProblem(PROBLEM_FATALERROR, new SAXParseException(
                            "Missing '>'",
                                buffer2.getLocator(buffer2.offset+buffer2.length-1)));
                    }
                }

                buffer2 = (Packet)buffers.get(1);
                idx2 = buffer2.offset;
            }

            // Get the next character to examine
            c = buffer2.chars[idx2];

            // indicate whether or not we have a match
            iCDATA = (((idx == 0) && (c == '!')) || ((idx > 0) && (c == '-')));

            ++idx2;
        }

        // Search for the '-->' of a comment, or the '>' of any other tag
        pos2 = -1;    // End of comment marker can cross packet boundary
        bufIdx = -1;  // Buffer Index
        dashes = 0;   // Number of consecutive '-' characters seen
        // Find the terminator, reading more buffers as the scan passes the end of the chain.
        // bufIdx ends as the index of the buffer holding it.
        while (pos2 == -1) {
            ++bufIdx;
            if (bufIdx == buffers.size()) {
                fill();
                if (bufIdx == buffers.size()) {
                    // Missing our terminator --> or >
                    // This will be handled at the end of the loop
                    break;
                }
            }

            buffer = (Packet)buffers.get(bufIdx);

            // First check in the buffer
            pos = (bufIdx == 0) ? mark : buffer.offset;
            len = buffer.length - (pos - buffer.offset);
            for (; len > 0; --len, ++pos) {
                c = buffer.chars[pos];

                if (iCDATA == true) {
                    // A comment ends at the first '>' directly after two '-'. Any other character
                    // after two dashes resets the count.
                    if (dashes < 2) {
                        if (c == '-') {
                            ++dashes;
                        } else {
                            dashes = 0;
                        }
                    }
                    else {
                        if (c == '>') {
                            pos2 = pos;
                            break;
                        }
                        dashes = 0;
                    }
                }
                else {
                    if (c == '>') {
                        // An end tag is ready.  Return the look back mark
                        pos2 = pos;
                        break;
                    }
                }
            }
        }

        // If pos2 == -1 then we didn't find the ending > for
        // the tag.  That is a problem
        if (pos2 == -1) {
            // The location reported is index 0 of the first buffer, not the '<'.
            buffer = (Packet)buffers.get(0);

            // Throw an exception because we have a problem
            handleProblem(PROBLEM_FATALERROR, new SAXParseException((iCDATA == true) ?
                "Missing \"-->\"" : "Missing '>'",
                    buffer.getLocator(0)));
        }

        // If we started and finished in the same packet
        // then pull out the detail and return it
        if (bufIdx == 0) {
            packet.type = ParsePacket.TYPE_ELEMENT;
            // The length includes both '<' and '>'.
            packet.length = pos2 - mark + 1; // get the nmber of bytes
            packet.offset = mark;            // note the offset from where
            packet.chars = buffer.chars;     // access all other details
            packet.baseLineNumber = buffer.baseLineNumber;
            packet.baseColumnNumber = buffer.baseColumnNumber;

            // adjust buffer data accordingly
            if (pos2 == (buffer.offset + buffer.length)) {
                spareBuffers.add(buffer);
                buffers.remove(0);
            }
            else {
                // The buffer now starts just after '>'.
                buffer.length -= (pos2 - buffer.offset + 1);
                buffer.offset = pos2 + 1;
            }

            // If this end tag was a commented block,
            // set the packet type as a commented block
            if (iCDATA == true) {
                packet.type = ParsePacket.TYPE_ICDATA;
                // Example: "<!--hi-->" has length 9. offset+4 skips "<!--", and length-7 drops
                // that and "-->", leaving "hi".
                packet.offset += 4;
                packet.length -= 7;
            }

            return(true);
        }

        // If we got this far, then the tag crosses buffer boundaries,
        // so we have to combine buffers to make up the match
        sb = new StringBuffer(READ_SIZE *(bufIdx + 1));

        buffer = (Packet)buffers.get(0);
        if (buffer.offset == 0) {
            packet.baseLineNumber = baseLineNumber;
            packet.baseColumnNumber = baseColumnNumber;
        } else {
            // Get the locator from the current base
            PacketLocator locator = (buffer).getLocator(buffer.offset);

            packet.baseLineNumber = locator.getLineNumber();
            packet.baseColumnNumber = locator.getColumnNumber();
        }

        // For all the buffers form our new tag buffer
        while (bufIdx >= 0) {
            // Each consumed buffer is removed, so index 0 is always the next piece; bufIdx counts
            // the pieces left.
            buffer2 = (Packet)buffers.get(0);

            // If this is not the last buffer then take it whole
            // else only take what we need
            if (bufIdx > 0) {
                sb.append(buffer2.chars, buffer2.offset, buffer2.length);

                // Whole buffers go back onto the spare buffer stack
                spareBuffers.add(buffer2);
                // Remove the used buffer for the next loop
                buffers.remove(0);
            }
            else {
                // Only take what we need for the end
                len2 = pos2 - buffer2.offset + 1;
                sb.append(buffer2.chars, buffer2.offset, len2);

                if (len2 == buffer2.length) {
                    // We used the last in the buffer
                    // Get everything so place it over on the spare buffer stack
                    spareBuffers.add(buffer2);

                    // Remove the used buffer for the next loop
                    buffers.remove(0);
                }
                else {
                    // But if not we need to adjust the start of the buffer so we
                    // don't use, again, what in now in the StringBuffer
                    buffer2.length -= len2;
                    buffer2.offset = pos2 + 1;
                }
            }

            --bufIdx;
        }

        // Copy the combined characters into the packet
        packet.type = ParsePacket.TYPE_ELEMENT;
        packet.offset = 0;
        packet.length = sb.length();
        // A fresh array, so the packet does not share storage with recycled buffers.
        packet.chars = new char[packet.length];
        sb.getChars(0, packet.length, packet.chars, 0);

        // If this end tag was a commented block,
        // set the packet type as a commented block
        if (iCDATA == true) {
            packet.type = ParsePacket.TYPE_ICDATA;
            packet.offset += 4;
            packet.length -= 7;
        }

        return(true);
    }

    //--------------------------------------------------------------------
    //
    // Name:			fill
    // Description	:
    //	This method reads in up to READ_SIZE number of characters per buffer
    //	from the input stream.  Determining the line number and column number
    //	(position in a line) is determined by walking the characters.
    //
    //--------------------------------------------------------------------
    private final void fill()
        throws IOException
    {
        // Reads at most 10 buffers per call: up to 10 * 1024 = 10240 characters.
        int maxReads = 10;
        int numRead, i;
        Packet buffer;

        // keep filling the buffer chain until we fill it or we don't need to
        // add anymore
        while (maxReads > 0) {
            buffer = null;

            // If we have any spare buffers use one else create a new one
            if (spareBuffers.empty() == true) {
                buffer = new Packet();
                buffer.chars = new char[READ_SIZE];
            }
            else {
                // A recycled buffer keeps its array; offset is reset here, and length and base are
                // set below.
                buffer = (Packet)(spareBuffers.pop());
                buffer.offset = 0;
            }

            // Read up to READ_SIZE number of bytes from the stream
            numRead = in.read(buffer.chars, 0, READ_SIZE);
            if (numRead == -1) {
                // The unused buffer is returned for later reuse.
                spareBuffers.push(buffer);
                break;
            }

            buffer.length = numRead;

            // Account for the line number and column number
            buffer.baseLineNumber = baseLineNumber;
            // A buffer's base is the position just before its first character.
            buffer.baseColumnNumber = baseColumnNumber;

            // Put this new buffer at the end of the buffer chain
            buffers.add(buffer);

            // Adjust the line number and column number to account for the line count
            for (i=0; i<buffer.length; i++) {
                switch (buffer.chars[i]) {
                case '\n': {
                    ++baseLineNumber;
                    // -1 so that the next character gets column 0.
                    baseColumnNumber = -1;
                }
                break;

                default: ++baseColumnNumber;
                }
            }

            --maxReads;
        }
    }

    //--------------------------------------------------------------------
    //
    // Name:			handleProblem
    // Description	:
    //	This method either calls our error handler with the appropriate
    //	parameter or throws the exception when no handler is registered.
    //
    //--------------------------------------------------------------------
    private final void handleProblem(int type, SAXParseException e)
        throws SAXException
    {
        // DefaultHandler's fatalError throws the exception, but its warning and error return. If
        // an overriding fatalError returns, the caller carries on with its next statement. Without
        // a handler, every type is thrown.
        if (handler != null) {
            switch (type) {
            case PROBLEM_WARNING: handler.warning(e); break;
            case PROBLEM_ERROR: handler.error(e); break;
            default: handler.fatalError(e); break;
            }
        }
        else {
            throw e;
        }
    }

    ////////// Internal Classes ////////////////////////////////////////

    //--------------------------------------------------------------------
    //
    // Name:			PacketLocator
    // Description	:
    //	This class is used to provide a Locator to the ErrorHandlers so
    //	that they can identify the error more fully.
    //
    //--------------------------------------------------------------------
    private final class PacketLocator implements Locator
    {
        /**
         * Public and system ids are always empty. Line and column are computed on first request.
         */
        private String	publicId = "";
        private String	systemId = "";
        private int		lineNumber = -1;
        private int		columnNumber = -1;
        private Packet	packet = null;
        private int		offset = 0;

        private PacketLocator(Packet packet, int offset) {
            this.packet = packet;
            this.offset = offset;
        }

        public final String getPublicId() {
            return(publicId);
        }

        public final String getSystemId() {
            return(systemId);
        }

        public final int getLineNumber() {
            if (lineNumber == -1) {
                computeOffsets();
            }

            return(lineNumber);
        }

        public final int getColumnNumber() {
            if (columnNumber == -1) {
                computeOffsets();
            }

            return(columnNumber);
        }

        private final void computeOffsets() {
            int idx;
            int endIdx = packet.chars.length;

            // An out-of-range offset fails on the first getLineNumber or getColumnNumber call, not
            // when the locator is made.
            if ((offset < 0) || (offset >= endIdx)) {
                throw(new ArrayIndexOutOfBoundsException(
                    "Given offset(" + offset + ") is outwith the Packet array bounds(" +
                        endIdx + ")"));
            }

            this.lineNumber = this.packet.baseLineNumber;
            this.columnNumber = this.packet.baseColumnNumber;

            for (idx=0; idx<=offset; ++idx) {
                switch (packet.chars[idx]) {
                case '\n':
                    ++lineNumber;
                    columnNumber = -1;
                    break;

                default: ++columnNumber; break;
                }
            }
        }
    }

    //--------------------------------------------------------------------
    //
    // Name:			ParsePacket
    // Description	:
    //	This class is used to hold a given set of characters from the parsing
    //  stream.
    //
    //--------------------------------------------------------------------
    private final class ParsePacket extends Packet
    {
        // The types of packets to deal wth
        private static final int TYPE_ELEMENT = 0;  // Standard tag type
        private static final int TYPE_CDATA = 1;    // Plain character data
        private static final int TYPE_ICDATA = 2;   // CDATA covered in an XML comment <!-- -->
        private static final int TYPE_EOF = 3;      // Ran out of data

        /**
         * TYPE_EOF is only the initial value; nextPacket signals the end by returning false.
         */
        private int type = TYPE_EOF;
    }

    //--------------------------------------------------------------------
    //
    // Name:			Packet
    // Description	:
    //	This class is used to hold a given set of characters from the parsing
    //  stream.  This is to assist in tracking line and column numbers.
    //
    //--------------------------------------------------------------------
    private class Packet
    {
        /**
         * chars[offset] to chars[offset+length-1] is the unread window. The base line and column
         * describe the position just before chars[0].
         */
        protected char[]	chars = null;

        // lengths and offsets to the chars to look at
        protected int offset = 0;
        protected int length = 0;

        // holds the overall line and column number at the start
        // of the character stream in this packet
        protected int baseLineNumber = 0;
        protected int baseColumnNumber = 0;

        /**
         * offset is an index into chars, not relative to this packet's offset.
         */
        protected PacketLocator getLocator(int offset) {
            return(new PacketLocator(this, offset));
        }
    }
}
