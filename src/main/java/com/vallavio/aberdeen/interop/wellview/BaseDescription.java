/*
 * Holds the metadata shared by object and field descriptions: an XML tag, long and short caption
 * labels, and calculated and hidden flags. Each value is a plain field that is set and returned as
 * is. Strings default to null and flags default to false.
 */
package com.vallavio.aberdeen.interop.wellview;

/**
 * Base class for descriptors. This holds fields common to all the
 * the various descriptors.
 *
 */
public class BaseDescription
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //

    public BaseDescription()
    {
    }

    /**
     * Stores the tag through setXMLTag, so a subclass that passes its tag to this constructor ends
     * up in the same state as one that calls the setter after the no-argument constructor.
     */
    public BaseDescription( String xmltag )
    {
        setXMLTag( xmltag );
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Object and Field Description
    //

    public String getXMLTag()
    {
        return xmltag;
    }

    public void setXMLTag( String xmltag )
    {
        // WellviewFileData files an object description under the tag it has when the description
        // is added, so changing the tag afterwards does not re-key that entry.
        this.xmltag = xmltag;
    }

    public String getLongCaptionLabel()
    {
        return capl;
    }

    public void setLongCaptionLabel( String capl )
    {
        this.capl = capl;
    }

    public String getShortCaptionLabel()
    {
        return caps;
    }

    public void setShortCaptionLabel( String caps )
    {
        this.caps = caps;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Optional flags, applicable to some but not all object and field definitions
    //

    public boolean isCalculated()
    {
        return calculated;
    }

    public void setCalculated( boolean calculated )
    {
        this.calculated = calculated;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden( boolean hidden )
    {
        this.hidden = hidden;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // "Data" members
    //

    private String  xmltag = null;
    private String  capl = null;
    private String  caps = null;
    private boolean calculated = false;
    private boolean hidden = false;
}
