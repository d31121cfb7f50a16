package com.vallavio.aberdeen.interop.wellview;

/**
 * This class is used to described the field objects.
 *
 */
public class FieldDescription extends BaseDescription
{
    /**
     * Constructor
     */
    public FieldDescription()
    {
    }

    /**
     * Constructor
     * @param xmltag The xml tag name
     */
    public FieldDescription( String xmltag )
    {
        super( xmltag );
    }

    /**
     * Return the unit code for the object. This can be null.
     */
    public String getUnitCode()
    {
        // A null code makes Instance store the field's value as the raw string.
        return unitcode;
    }

    /**
     * Set the unit code
     * @param code
     */
    public void setUnitCode( String code )
    {
        unitcode = code;
    }

	/**
	 * Codes starting with "angle-l" are kept as strings, "yes-no" and "yes-blank" become Boolean,
	 * and any other code is parsed as a number.
	 */
	private String unitcode = null;
}
