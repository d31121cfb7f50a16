/*
 * Forwards each DBSMain operation to notifier_item.dbs_callback, always passing argument as the
 * first parameter. Every operation except shutdown first marks the item's statusFlag Active. Each
 * operation falls back to a neutral result when notifier_item is unset: null, "", an empty array
 * or nothing. Any exception from the callback is swallowed, leaving that neutral result. A local
 * sessionCount rises with getPrimaryObject and falls with releasePrimaryObject, and is copied into
 * notifier_item before each callback.
 */
package com.vallavio.pgcorba;

class DBSMainImpl extends com.vallavio.DBS.DBSMainPOA
{
/**
 * Not assigned in this class; whatever it holds is handed unchanged to every callback.
 */
Object argument = null;
notifier notifier_item = null;
int sessionCount = 0;
public DBSMainImpl()
{
}
public org.omg.CORBA.Object getPrimaryObject(String serverName, String clientName)
{
org.omg.CORBA.Object srv;
srv = null;
if (this.notifier_item == null)
{
	return(srv);
}
this.notifier_item.statusFlag = com.vallavio.MON.DataServerStatus.Active;
// Counted before the callback, so the third call passes 3, and the count stays raised even if the
// callback throws.
this.sessionCount++;
notifier_item.sessionCount = sessionCount;
try
{
	srv = this.notifier_item.dbs_callback.get_primary_object(this.argument, sessionCount);
}
catch (Exception e)
{
}
return (srv);
}
public void releasePrimaryObject(String serverName, String clientName)
{
	if (this.notifier_item == null)
{
	return;
}
	this.notifier_item.statusFlag = com.vallavio.MON.DataServerStatus.Active;
	// Keeps the count at zero or above when releases outnumber gets, e.g. a release at 0 still
	// reports 0.
	if (sessionCount > 0)
	{
		this.sessionCount--;
	}
this.notifier_item.sessionCount = sessionCount;
	try
{
	this.notifier_item.dbs_callback.release_primary_object(this.argument, sessionCount);
}
catch (Exception e)
{
}
}
public String queryServerInfo(String keyword)
{
String string;
string = null;
if (this.notifier_item == null)
{
	return("");
}
this.notifier_item.statusFlag = com.vallavio.MON.DataServerStatus.Active;
try
{
	string = this.notifier_item.dbs_callback.get_server_info(this.argument, keyword);
}
catch (Exception e)
{
}
if (string == null)
{
	string = "";
}
// When the callback yields nothing (null, empty or thrown), a "SessionCount" query in any letter
// case gets the local count, e.g. "2".
if (string.length() == 0 && keyword.equalsIgnoreCase("SessionCount"))
{
	string = String.valueOf(sessionCount);
}
return (string);
}
public void storeServerInfo(String keyword, String value)
{
if (this.notifier_item == null)
{
	return;
}
this.notifier_item.statusFlag = com.vallavio.MON.DataServerStatus.Active;
try
{
	this.notifier_item.dbs_callback.set_server_info(this.argument, keyword, value);
}
catch (Exception e)
{
}
return;
}
public String[] queryServerList(String objectKeyword, String statusKeyword)
{
String[] strings;
strings = null;
if (this.notifier_item == null)
{
	return(new String[0]);
}
this.notifier_item.statusFlag = com.vallavio.MON.DataServerStatus.Active;
try
{
	strings = this.notifier_item.dbs_callback.get_server_list(this.argument, objectKeyword, statusKeyword);
}
catch (Exception e)
{
}
if (strings == null)
{
	strings = new String[0];
}
return (strings);
}
public void storeServerList(String objectKeyword, String statusKeyword, String[] list)
{
if (this.notifier_item == null)
{
	return;
}
this.notifier_item.statusFlag = com.vallavio.MON.DataServerStatus.Active;
try
{
	this.notifier_item.dbs_callback.set_server_list(this.argument, objectKeyword, statusKeyword, list);
}
catch (Exception e)
{
}
return;
}
public void shutdown(boolean waitForCompletion)
{
if (this.notifier_item == null)
{
	return;
}
try
{
	this.notifier_item.dbs_callback.shutdown_server(this.argument);
}
catch (Exception e)
{
}
// Runs even if the callback threw, since that exception is swallowed.
PnsDBSMain.shutdown(this.notifier_item.server_ref, waitForCompletion);
}
}
