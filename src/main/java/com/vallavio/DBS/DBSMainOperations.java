/*
 * The parameter order fixed here is the order in which _DBSMainStub writes each request's
 * arguments and DBSMainPOA reads them, so reordering a parameter means changing both sides
 * together.
 */
package com.vallavio.DBS;

/**
 * Operations of DBS/DBSMain, shared by the stub and the servant. getPrimaryObject hands a client
 * the data server's primary object; the rest query and store server information and stop it.
 */
public interface DBSMainOperations
{
  org.omg.CORBA.Object getPrimaryObject(String serverName, String clientName);
  void releasePrimaryObject(String serverName, String clientName);
  String queryServerInfo(String keyword);
  void storeServerInfo(String keyword, String value);
  String[] queryServerList(String objectKeyword, String statusKeyword);
  void storeServerList(String objectKeyword, String statusKeyword, String[] list);
  void shutdown(boolean waitForCompletion);
} // interface DBSMainOperations
