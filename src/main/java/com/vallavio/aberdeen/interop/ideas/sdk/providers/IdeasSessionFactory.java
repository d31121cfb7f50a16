/*
 * Chooses a session by protocol string. "embed" returns the one shared embedded session, which
 * must already be attached, while "tcp" builds a new Java session and connects it before returning
 * it. Any other protocol, or a missing embedded session, raises IdeasException.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.java.JavaIdeasSession;

public class IdeasSessionFactory {
  public static final String PROTOCOL_EMBED = "embed";
  public static final String PROTOCOL_TCP = "tcp";
  
  public static IdeasSession createSession(String host, String service, String protocol) throws IdeasException {
    if (protocol.equals(PROTOCOL_EMBED)) {
      if (EmbedIdeasSession.singleton == null) {
        throw new IdeasException("No emebeded IDEAS DLL has been attached!");
      }
      
      return EmbedIdeasSession.singleton;
    } else if (protocol.equals(PROTOCOL_TCP)) {
      IdeasSession session = new JavaIdeasSession();
      session.connect(host, service, protocol);
      return session;
    } else {
      throw new IdeasException("Unknown protocol: " + protocol);
    }
  }
}
