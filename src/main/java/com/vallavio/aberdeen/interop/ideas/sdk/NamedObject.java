package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;


/**
* Base class for wrapping data objects which have a "Name" attribute.
 */
public class NamedObject extends DataObject 
{
	/**
	 * Gets the name for the object from its "Name" attribute.
	 * If the attribute cannot be read, returns the name from the superclass instead.
	 */
	public String getName()
	{
		// The name is cached after the first successful read. On failure nothing is cached, so the
		// next call tries again.
		if (name == null)
		{
			try
			{
				name = getStringAttribute("Name");
			}
			catch (IdeasException ex)
			{
				return super.getName();
			}
		}
		return name;
	}
	
	/**
	 *	Performs super.setAttributes(attributes) then takes the name from the Name attribute, if given.
	 */
	public void setAttributes(Map attributes)
			throws IdeasException
	{
		super.setAttributes(attributes);
		// The Name value must be a String. Without it, any cached name is kept.
		String newName = (String) attributes.get("Name");
		if (newName != null)
			name = newName;
	}
	
	/**
	 * Finds a relationship entity by the given refRelRoleKey - returns null if one is not found
	 * @param refRelRole the related cooked key i.e. "RefRelationshipRole.Role.JointInterest"
	 * @return LegalEntity object or null if not found
	 */
	public LegalEntity determineRelationshipOfType( String refRelRole ) throws IdeasException
	{
		if( null == refRelRole )
			throw new NullPointerException( "No refRelRole cooked key given" );
		
		Collection rl = getSetAttribute("RelationshipList", NO_LOCK);		
		if( null != rl && rl.size() > 0 )
		{
			// The cooked key is only looked up when there are relationships to compare.
			long key = ((IdeasKeyProvider)session).getCookedKey( refRelRole );		
			
			for( Iterator iter = rl.iterator(); iter.hasNext(); )
			{
				BaseObject relationship = (BaseObject)iter.next();
				BaseObject role = relationship.getPointerAttribute( "RefRelationshipRole", NO_LOCK );
				
				// The first relationship whose role key matches wins, and its LegalEntity is
				// returned.
				if( role.getKey() == key )
					return (LegalEntity)relationship.getPointerAttribute( "LegalEntity", NO_LOCK );
			}
		}
		
		return null;
	}
	
	/**
	 * A helper to set up a relationship between the object and the given LegalEntity with the relationship role of the given refRelRoleKey - returns the Relationship.
	 * An existing relationship with that role is reused, otherwise a new one is created.
	 * @param legalentity
	 * @param refROlRoleKey
	 * @return a created  or existing Relationship object 
	 * @throws IdeasException
	 */
	public BaseObject addRelationshipOfType( LegalEntity legalentity, String refROlRoleKey ) throws IdeasException
	{
		if( null == legalentity )
			throw new NullPointerException( "No LegalEntity given" );
		if( null == refROlRoleKey )
			throw new NullPointerException( "No refRelRole cooked key given" );
		BaseObject relat = null;
		boolean newrelat = false;
		
		Collection rl = getSetAttribute("RelationshipList", NO_LOCK);		
		if( null != rl && rl.size() > 0 )
		{
			long key = ((IdeasKeyProvider)session).getCookedKey( refROlRoleKey );
			
			for( Iterator iter = rl.iterator(); iter.hasNext(); )
			{
				BaseObject x = (BaseObject)iter.next();
				BaseObject role = x.getPointerAttribute( "RefRelationshipRole", NO_LOCK );
				
				if( role.getKey() == key )
				{
					relat = x;
					break;
				}
			}
		}
		
		if( null == relat )
		{
			newrelat = true;
			// No relationship with this role exists, so exactly one new relationship object is
			// created through the session.
			long[] objs = ((BaseObjectProvider)session).newObjects( "relationship", 1 );
			relat = BaseObject.newInstance( session, objs[0] );
		}
		
		if( !relat.isOpen() )
			relat.open( true );
			
		// The LegalEntity is always set, so a reused relationship is pointed at the given entity.
		relat.setAttribute( "LegalEntity", (BaseObject)legalentity );
		
		// Only a new relationship needs linking back to this object and its role set; an existing one
		// was found in this object's list.
		if( newrelat )
		{
			relat.setAttribute( "NamedObject", (BaseObject)this );
			relat.setAttribute( "RefRelationshipRole", BaseObject.newInstance( session, ((IdeasKeyProvider)session).getCookedKey( refROlRoleKey ) ) );
		}
		
		return relat;
	}
}
