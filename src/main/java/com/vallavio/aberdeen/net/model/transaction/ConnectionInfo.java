/*
 * Holds one set of login details as a mutable bean. The password, message and key setters turn
 * null into an empty string, matching the initial values of those fields. Host, user and group
 * stay null and port and level stay 0 until set.
 */
package com.vallavio.aberdeen.net.model.transaction;

/**
 * The details of one connection to an IDEAS server: where it is, who logs in and at what
 * level, and the application's message and key sent with the login.
 */
public class ConnectionInfo implements Cloneable
{
	private String host;
	private int port;
	private String user;
	private String group;
	private String password = "";
	private String appMsg = "";
	private String appKey = "";
	private int ulevel;

	public ConnectionInfo()
	{
	}

	public String getHost() {return host;}
	public void setHost(String host) {this.host = host;}

	public int getPort() {return port;}
	public void setPort(int port) {this.port = port;}

	public String getUser() {return user;}
	public void setUser(String user) {this.user = user;}

	public String getGroup() {return group;}
	public void setGroup(String group) {this.group = group;}

	/** Never null: ConnectRequest reads its length. */
	public String getPassword() {return password;}
	public void setPassword(String password) {this.password = (password == null) ? "" : password;}

	public String getAppMsg() {return appMsg;}
	public void setAppMsg(String appMsg) {this.appMsg = (appMsg == null) ? "" : appMsg;}

	public String getAppKey() {return appKey;}
	public void setAppKey(String appKey) {this.appKey = (appKey == null) ? "" : appKey;}

	public int getUlevel() {return ulevel;}
	public void setUlevel(int ulevel) {this.ulevel = ulevel;}

	/**
	 * Uses Object.clone, so the copy shares the same immutable String objects and copies the int
	 * fields by value.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
