/*
 * BaseObject variant whose attributes go through the session as an editable provider instead of
 * the base object provider. Instances are built directly from a session and key rather than
 * through newInstance. long[] values read back become collections of such objects, and values
 * written are passed on unconverted. It takes no part in tree children, and its name defaults to
 * its editable type.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.EditableProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.Vector;

public class EditableObject extends BaseObject
{
	public final static String SET_CONTENTS = "__SetContents__";
	
  public EditableObject( IdeasSession session, long key ) {
    setup( session, key );
  }



	/**
	 * Hides BaseObject.newInstances: each key gets a new EditableObject in key order, without the
	 * session lookup that newInstance makes.
	 */
	public static Collection newInstances( IdeasSession session, long[] keys ) throws IdeasException {
    Collection objects = new Vector( keys.length );
    for( int i=0; i<keys.length; i++ ) {
      objects.add( new EditableObject( session, keys[i] ) );
    }
    return( objects );
  }

	

  /**
   * Returns null when the provider throws, and getName then returns null as well.
   */
  public String getType() {
		try {
		return( ((EditableProvider)session).getEditableType( objectKey ) );
		} catch( IdeasException e ) {
			return( null );
		}
  }


  /**
   * Only long[] values are converted, into a Vector of EditableObjects in array order with
   * duplicates kept; a single Long stays a Long.
   */
  public void getAttributes( Map attrList, int lockState ) throws IdeasException {
		((EditableProvider)session).getEditableAttributes( objectKey, attrList, lockState );
    for( Iterator i=attrList.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry pair = (Map.Entry)i.next();
      Object value = pair.getValue();
      if( value instanceof long[] ) {
        long[] longArray = (long[])value;
				pair.setValue( newInstances( session, longArray ) );
      } 
    }
    return;
  }

 
  /**
   * Still requires open(), but BaseObject values are not turned into keys here.
   */
  public void setAttributes( Map attrList ) throws IdeasException {
    if( !isOpen() ) {
      throw new IdeasException("Object must be open, ie write locked before calling setAttributes() !!");
    }
    
		((EditableProvider)session).setEditableAttributes( objectKey, attrList );
    return;
  }




  protected SortedSet determineChildren( IdeasTreeModel model, TreeCellMetaData parentNode ) {
    return( null );
  }


  protected void makeChildren( AbstractList sourceList, Collection objList, int lockState ) {
    return;
  }

	
  public String getName() {
    if( name == null ) { name = getType(); }
    return name;
  }

	
}
