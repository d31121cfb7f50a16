/*
 * Holds one record of a described object: its field values keyed by tag, typed by each field's
 * unit code, and an id taken from the description's primary field. setFieldData sends the primary
 * field to setId, which moves this instance from its old id to the new one in its
 * WellviewObjectDescription. Other fields go through doSetFieldData, which turns the text into a
 * String, Boolean or Double. getId falls back to the description's tag when no primary value is
 * set.
 */
package com.vallavio.aberdeen.interop.wellview;

import java.text.DecimalFormat;
import java.util.HashMap;

public class Instance
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // Data Types
    //

	private WellviewObjectDescription objdesc = null;
    /**
     * Each value is a String, Boolean or Double, depending on the field's unit; an absent key
     * means the field is empty.
     */
    private HashMap fieldData = new HashMap();	// Collection of Object -- String, Double, Boolean

    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //

    public Instance( WellviewObjectDescription objdesc )
    {
		// objdesc must be assigned before setId runs, because setId reads it through getId and
		// registers this instance with it.
		this.objdesc = objdesc;
        setId( objdesc.getXMLTag() );
    }

    public Instance( WellviewObjectDescription   objdesc, String id )
    {
		this.objdesc = objdesc;
        setId( id );
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Field Data
    //

    public Object getFieldData( String tag )
    {
        return fieldData.get( tag );
    }

    public void setFieldData( String tag, String data ) throws WellviewException
    {
        FieldDescription primaryFieldDescription = getObjectDescription().getPrimaryFieldDescription();

        if (primaryFieldDescription != null && tag.equals( primaryFieldDescription.getXMLTag() ))
            setId( data );
        else
            doSetFieldData( tag, data );
    }

    private void doSetFieldData( String tag, String data ) throws WellviewException
    {
		FieldDescription fieldDescription = objdesc.getFieldDescription( tag );
		if (fieldDescription == null)
			throw new WellviewException( "Object does not have a field called \"" + tag + "\"." );

        // Null or empty text clears the field instead of storing an empty value, so getFieldData
        // then returns null.
        if (data == null || data.length() == 0)
        {
            fieldData.remove( tag );
            return;
        }

        String unit = fieldDescription.getUnitCode();
        if (unit == null || unit.startsWith( "angle-l" ))
        {
            // date, str, txt, title, key, wellvolume or string...

            fieldData.put( tag, data );
			return;
        }

        // Check for boolean
        if (unit.equals( "yes-no" ) || unit.equals( "yes-blank" ))
        {
            // Boolean(String) gives true only for "true" in any letter case, so values such as
            // "yes" or "1" become false.
            fieldData.put( tag, new Boolean( data ) );
            return;
        }

        // Assume a number
        try
        {
            // The shared DecimalFormat parses a leading number in the default locale, so "1,234.5"
            // becomes 1234.5 where the comma is the grouping sign. Text with no leading number
            // fails and is reported as a WellviewException.
            Double dval = new Double( fmt.parse( data ).doubleValue() );
            fieldData.put( tag, dval );
        }
        catch (Exception pe)
        {
            throw new WellviewException( "Bad decimal format" + " tag=\"" + tag + "\"" + " value=\"" + data + "\"" );
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Get related values
    //

    public WellviewObjectDescription getObjectDescription()
    {
        return objdesc;
    }

    public String getId()
    {
        FieldDescription primaryFieldDescription = getObjectDescription().getPrimaryFieldDescription();

        Object w = null;
        if (primaryFieldDescription != null)
            w = getFieldData( primaryFieldDescription.getXMLTag() );
        if (w == null)
            return objdesc.getXMLTag();
        return (String) w;
    }

    public void setId( String id )
    {
        // The old id must be read before the primary field changes, because getId derives it from
        // that field. Failures in the remove, store and add steps are ignored.
        String oldId = getId();
        if (oldId != null && objdesc.getInstance( oldId ) != null)
            try
            {
                objdesc.removeInstance( this );
            }
            catch (Exception e)
            {
            }

        FieldDescription primaryFieldDescription = getObjectDescription().getPrimaryFieldDescription();
        if (primaryFieldDescription != null)
            try
            {
                doSetFieldData( primaryFieldDescription.getXMLTag(), id );
            }
            catch (Exception e)
            {
            }

        if (id != null)
            try
            {
                objdesc.addInstance( this );
            }
            catch (Exception e)
            {
            }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Data
    //

    static DecimalFormat fmt = null;
    static
    {
        fmt = (DecimalFormat) null;
        fmt = new DecimalFormat();
        fmt.setGroupingSize( 3 );
    }
}
