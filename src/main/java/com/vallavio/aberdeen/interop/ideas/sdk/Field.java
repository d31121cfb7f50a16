package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;

public class Field extends NamedObject implements OperatorControlled
{

    /** attempts to open and walk the object with the specified access */
    public boolean open(boolean modifiable)
    {
        try
        {
        	// An exception from the check or the walk leaves the field closed.
        	Walks.checkWalk(session, "FieldWalk");
        	
        	// Walk mode 2 when modifiable, otherwise 0; a non-null result means opened.
        	open = ((WalkProvider)session).walk(new long[] {objectKey}, "FieldWalk", modifiable ? 2 : 0) != null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            open = false;
        }
        return open;
    }
    
    /** gets the object that specifies the location of this field */
    public BaseObject getLocation() throws IdeasException
    {
        return getPointerAttribute("Location", NO_LOCK);
    }
    
    /** determines this field's operator */
	public Operator determineOperator() throws IdeasException {
		// The lookup is delegated so other operator-controlled objects share it.
		return DetermineOperatorProc.determineOperator(this);
	}
}
