/*
 * Adds categorisation handling to BaseObject, read from the object's CategorisationList set
 * attribute. Each categorisation points to a Category, and each category points to a
 * ParentCategory. The two determine methods find the categorisation whose category's parent has
 * the key the session gives for a category type name, and return that category's code or key.
 * addCategorisation reuses or creates the categorisation for the given category's parent and
 * points it at that category. A category whose edit status is STATUS_INCOMPLETE_LOAD is loaded
 * before its ParentCategory is read.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;

import java.util.Collection;
import java.util.Iterator;

public class DataObject extends BaseObject
{

	public static final int KIND_UNKNOWN = 0;
	public static final int KIND_REQUIRED = 1;
	public static final int KIND_PLANNED = 2;
	public static final int KIND_SIMULATED = 3;
	public static final int KIND_ACTUAL = 4;
	
  public static final int DEPTH_TRUE_VERTICAL = 'T';
  public static final int DEPTH_ALONG_HOLE = 'M';
    
  
  
  /**
   * Scans the categorisations in collection order and returns the Code of the first category whose
   * parent key equals the cooked key of categoryType. Returns an empty string when there are no
   * categorisations or none match.
   */
  public java.lang.String determineCategorisationFromType( String categoryType ) throws IdeasException {
    Collection cats = getSetAttribute( "CategorisationList", NO_LOCK );
    if( cats != null ) {
      if( cats.size() > 0 ) {
        long intersectionType = ((IdeasKeyProvider)session).getCookedKey( categoryType );
        BaseObject catLink, category;
        BaseObject parent;
        for( Iterator i=cats.iterator(); i.hasNext(); ) {
          catLink  = (BaseObject)i.next();
          category = catLink.getPointerAttribute( "Category", NO_LOCK );
          long[] array = new long[] { category.getKey() };
          if( ((BaseObjectProvider)session).getEditStatus( array )[ 0 ] == BaseObject.STATUS_INCOMPLETE_LOAD ) {
            ((BaseObjectProvider)session).loadObjects( array, NO_LOCK );
          }
          parent = category.getPointerAttribute( "ParentCategory", NO_LOCK );
          if( parent.objectKey == intersectionType ) {
            return( category.getStringAttribute( "Code" ) );
          }
        }
      }
    }
    return( "" );
  }
  

  /**
   * Same search as determineCategorisationFromType, but returns the matching category's key, or 0
   * when nothing matches.
   */
  public long determineCategorisationKeyFromType( String categoryType ) throws IdeasException {
    Collection cats = getSetAttribute( "CategorisationList", NO_LOCK );
    if( cats != null ) {
      if( cats.size() > 0 ) {
        BaseObject categorisation;
        BaseObject category, parent;
        long intersectionType = ((IdeasKeyProvider)session).getCookedKey( categoryType );
        for( Iterator i=cats.iterator(); i.hasNext(); ) {
          categorisation  = (BaseObject)i.next();
          category = categorisation.getPointerAttribute( "Category", NO_LOCK );
					long key = category.getKey();
					long[] array = new long[] { key };
					int[] status = ((BaseObjectProvider)session).getEditStatus( array );
					if( status[ 0 ] == BaseObject.STATUS_INCOMPLETE_LOAD ) {
						((BaseObjectProvider)session).loadObjects( array, NO_LOCK );
					}
          
          parent = category.getPointerAttribute( "ParentCategory", NO_LOCK );
          if( parent.objectKey == intersectionType ) {
            return( category.getKey() );
          }
        }
      }
    }
    return( 0 );
  }
  
  
  /**
   * Looks for a categorisation whose category has the same parent as the given category and
   * switches it to the new category. When none is found it creates a new categorisation, so this
   * method adds at most one per parent. The categorisation is opened first because setAttribute
   * throws on a closed object, and it is returned still open.
   */
  public BaseObject addCategorisation( BaseObject category ) throws IdeasException {
    if( category == null ) throw new java.lang.NullPointerException("No category given");
    BaseObject intersectionType = category.getPointerAttribute( "ParentCategory", NO_LOCK );
    Collection cats = getSetAttribute( "CategorisationList", NO_LOCK );
    BaseObject topsChain = null;
    if( cats != null ) {
      if( cats.size() > 0 ) {
        BaseObject tc;
        for( Iterator i=cats.iterator(); i.hasNext(); ) {
          tc = (BaseObject)i.next();
          long[] array = new long[] { tc.getPointerAttribute("Category", NO_LOCK).getKey() };
          if( ((BaseObjectProvider)session).getEditStatus( array )[ 0 ] == BaseObject.STATUS_INCOMPLETE_LOAD ) {
            ((BaseObjectProvider)session).loadObjects( array, NO_LOCK );
          }
          // equals compares keys, so two parents held as different instances still match when they
          // are the same stored object.
          if( tc.getPointerAttribute("Category", NO_LOCK).getPointerAttribute( "ParentCategory", NO_LOCK )
              .equals( intersectionType ) ) {
            topsChain = tc;
            break;
          }
        }
      }
    }
    // No categorisation for this parent category yet, so create one
    boolean created = false;
    if( topsChain == null ) {
      long[] keys = ((BaseObjectProvider)session).newObjects( "categorisation", 1 );
      topsChain = BaseObject.newInstance( session, keys[0] );
      created = true;
    }
    if( !topsChain.isOpen() ) {
      topsChain.open( true );
    }
    topsChain.setAttribute( "Category", category );
    // An existing categorisation came from this object's own list, so only a new one needs its
    // DataObject pointer set.
    if( created ) {
      topsChain.setAttribute( "DataObject", this );
    }
    return( topsChain );
  }
  
 
}
