package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;

/**
 * Synthetic object to handle the fact that installations are really collections of various objects and not just an installation
 */

public class InstallationObject extends PositionedObject
	implements OperatorControlled
{
	
	
	/**
	 * Open an Installation by walking its position information.
	 * @param loadChildren whether to load the full information rather than the minimum
	 * @see BaseObject#open(boolean)
	 */	
	public boolean open(boolean loadChildren)
	{
		try
		{
			// The walk is checked on the session before it is used. The session must be a
			// WalkProvider.
			Walks.checkWalk(session, "PositionInfo");
			// Walk depth is 2 when loading children and 0 otherwise. The object counts as open
			// only if the walk returns something.
			open = ((WalkProvider)session).walk(new long[] {objectKey}, "PositionInfo", loadChildren == true ? 2 : 0) != null; 
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure leaves the object closed.
			open = false;
		}
		return open;		
	}

	/** 
	 * Obtains the parent Field, if any, of the Installation.
	 * @return the parent Field or null
	 */	
	public Field getField() throws IdeasException
	{
		return (Field)getPointerAttribute("Field", NO_LOCK);
	}

	/** 
	 * Obtains the parent Block, if any, of the Installation.
	 * @return the parent Block or null
	 */		
	public BaseObject getBlock() throws IdeasException
	{
		return getPointerAttribute("Block", NO_LOCK);
	}

	/**
	 * Determines the Operator for the Installation.
	 * @see com.vallavio.aberdeen.interop.ideas.sdk.OperatorControlled#determineOperator()
	 */
	public com.vallavio.aberdeen.interop.ideas.sdk.Operator determineOperator() throws IdeasException
	{
		return DetermineOperatorProc.determineOperator(this);
	}	

}
