/*
 * Serves as the base for responders that answer WITSML requests from an IDEAS store. The
 * constructor opens one connection, kept in icd and iconn for subclasses to use, and shutdown
 * closes it. The getUOM helpers read a uom attribute and treat a blank one as absent.
 * makeCommonData builds an outgoing commonData element from an object's attributes, and
 * processCommonData writes an incoming commonData element back onto an object and reports whether
 * anything was set. The versioned flag chooses the element names and the spelling of itemState
 * values.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.ideas;

import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.NamedObject;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;

import java.net.URI;
import java.util.Date;

public abstract class IdeasResponder implements ObjectResponder {

    /**
     * Connection state shared with subclasses; both stay null until the constructor has connected,
     * which is why shutdown checks before disconnecting.
     */
    protected IdeasConnectionData icd = null;
    protected IdeasConnector      iconn = null;

    public IdeasResponder(final String url) {
        try {
            // If the URL fails to parse or the connection cannot be established, construction
            // fails, so no responder without a connection is created and cached.
            icd = new IdeasConnectionData(new URI(url));
            iconn = new IdeasConnector(icd);
            iconn.establishConnection();
        } catch (Exception e) {
            throw new IllegalStateException("Could not connect to the IDEAS server", e);
        }

    }

    /**
     * close connection while server shutdown
     */
    public void shutdown() {
        if (iconn != null) {
            iconn.disconnect();
        }
    }

    /**
     * Returns the uom attribute as it stands, untrimmed, or null when the part is null, the
     * attribute is missing or it holds only whitespace: uom="m" gives "m", while uom="  " gives
     * null.
     */
    public static final String getUOM(final WITSMLDocumentPart part) {
        String result = null;
        if (part != null) {
            result = part.getAttribute("uom");
            if (result != null && result.trim().length() == 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Any exception from the child lookup is swallowed, so a missing child named name yields null,
     * the same as a child without a uom.
     */
    public static final String getUOM(final WITSMLDocumentPart part,
            final String name) {
        String result = null;
        if (part != null) {
            try {
                result = getUOM(part.getPart(name));
            } catch (final Exception e) {
            }
        }
        return result;
    }

    /**
     * Children are added in a fixed order: the source name, then a timestamp when unversioned,
     * then the change date and itemState for data objects, then comments for named objects.
     */
    protected WITSMLDocumentPart makeCommonData(final BaseObject bo,
            final boolean versioned) throws Exception {
        WITSMLDocumentPart part = new WITSMLDocumentPart("commonData");
        part.addPart(new WITSMLDocumentPart(versioned ? "sourceName"
                : "nameSource", "Paradigm WITSML Server"));
        // dTimStamp carries the time of building the response, not a value stored on the object.
        if (!versioned) {
            part.addPart(new WITSMLDocumentPart("dTimStamp", WITSMLTools
                    .getWITSMLDate(System.currentTimeMillis())));
        }
        if (bo instanceof DataObject) {
            part.addPart(new WITSMLDocumentPart("dTimLastChange", WITSMLTools
                    .getWITSMLDate(bo.getDateAttribute("Made"))));
            // Only Kind values 2, 3 and 4 produce an itemState; for example, Kind 4 gives "actual"
            // when versioned and "Actual" otherwise, and any other Kind adds no itemState.
            switch (bo.getIntegerAttribute("Kind")) {
                case 2:
                // Plan
                    part.addPart(new WITSMLDocumentPart("itemState",
                            versioned ? "plan" : "Plan"));
                    break;
                case 3:
                // Model
                    part.addPart(new WITSMLDocumentPart("itemState",
                            versioned ? "model" : "Model"));
                    break;
                case 4:
                // Actual
                    part.addPart(new WITSMLDocumentPart("itemState",
                            versioned ? "actual" : "Actual"));
                    break;
                default:
                    break;
            }
        }
        if (bo instanceof NamedObject) {
            part.addPart(new WITSMLDocumentPart("comments", bo
                    .getStringAttribute("Note")));
        }
        return part;
    }

    /**
     * Returns true when at least one attribute was set and false when source has no commonData or
     * nothing in it applied.
     */
    protected final boolean processCommonData(final BaseObject bo,
            final WITSMLDocumentPart source, final boolean versioned,
            final boolean ignoreItemState) throws Exception {
        boolean dirty = false;
        if (source.hasPart("commonData")) {
            WITSMLDocumentPart part = source.getPart("commonData");
            if (bo instanceof DataObject) {
                // Proceed with Data Object semantics
                if (part.hasPart("dTimLastChange")) {
                    long made = WITSMLTools.getTimestamp(part.getPart(
                            "dTimLastChange").getTextdata());
                    // A result of -1 is taken as no usable timestamp, so Made keeps its old value
                    // and dirty is not raised.
                    if (made != -1L) {
                        bo.setDateAttribute("Made", new Date(made));
                        dirty = true;
                    }
                }
                // Matching ignores case, so both "Plan" and "plan" are accepted; unknown text
                // leaves Kind and dirty unchanged, and ignoreItemState lets the caller skip this
                // step entirely.
                if (!ignoreItemState && part.hasPart("itemState")) {
                    String state = part.getPart("itemState").getTextdata();
                    if (state.equalsIgnoreCase("actual")) {
                        bo.setIntegerAttribute("Kind", DataObject.KIND_ACTUAL);
                        dirty = true;
                    } else {
                        if (state.equalsIgnoreCase("plan")) {
                            bo.setIntegerAttribute("Kind", DataObject.KIND_PLANNED);
                            dirty = true;
                        } else {
                            if (state.equalsIgnoreCase("model")) {
                                bo.setIntegerAttribute("Kind", DataObject.KIND_SIMULATED);
                                dirty = true;
                            }
                        }
                    }
                }
            }
            // This is checked separately from the data object branch; even an empty comments text
            // overwrites Note and marks the object dirty.
            if (bo instanceof NamedObject && part.hasPart("comments")) {
                bo.setStringAttribute("Note", part.getPart("comments")
                        .getTextdata());
                dirty = true;
            }
        }
        return dirty;
    }

}
