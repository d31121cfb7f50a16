/*
 * A TopsChain whose getType always returns the fixed name dipsChain; construction is passed on to
 * TopsChain.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;

public class DipsChain extends TopsChain
{

  public DipsChain( IdeasSession session ) {
    super( session );
  }


  public String getType() {
    return( "dipsChain" );
  }



 
}
