/*
 * Declares the five GDA manager operations that the _GDAMgrStub client proxy and GDAMgrPOA
 * servants both implement. Every operation may throw GDAError, and every operation except
 * beginSession takes an int sessionId.
 */
package com.vallavio.GDA;

/**
 * Operations of the GDA manager, the primary object of a GDA data server (such as the CSS units
 * server, model "PGDBcss"). A client opens a session, keeps it alive with ping, lists entities
 * below a parent and runs named actions, then ends the session.
 */
public interface GDAMgrOperations
{
    int beginSession(AttributeData[] infos) throws GDAError;

    void endSession(int sessionId) throws GDAError;

    void ping(int sessionId) throws GDAError;

    AttributeInfoList listEntity(EntityId parent, int sessionId, String entityCode, String[] props,
                                 ContextData[] context, Constraint[] constraints) throws GDAError;

    AttributeData[] doAction(EntityId parent, int sessionId, String action, ContextData[] context) throws GDAError;
}
