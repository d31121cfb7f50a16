/*
 * Declares the operations of the PNSStudy remote service: opening, closing, creating and removing
 * studies, granting and removing access, attaching application and model data, listing studies,
 * servers, definitions, groups and hosts, and expanding studies. PNSStudyPOA implements this
 * interface as an abstract skeleton and turns each incoming request into a call on one of these
 * methods, so a concrete servant must supply every one of them. All methods except
 * listLocalStudies, getVersion and getPNSAddress declare PNSError, which the skeleton sends back
 * to the caller as an exception reply.
 */
package com.vallavio.PNS;

/**
 * Parameter order here is the contract with the skeleton, which passes the values it reads from
 * the request stream positionally. Renaming a parameter is harmless, but reordering two of the
 * same type silently changes which wire field each one receives.
 */
public interface PNSStudyOperations
{
  /**
   * Returns a ServerInfo that the skeleton writes back with ServerInfoHelper. The two NameValue
   * arrays arrive as separately marshalled lists, startup parameters before runtime parameters.
   */
  ServerInfo openStudy(String studyName, String userName, String password, String hostName, String studyhost, String protocol, String sessionId, NameValue[] startupParameters, NameValue[] runtimeParameters) throws com.vallavio.PNS.PNSError;
  void closeStudy(String studyName, String userName, String password, String sessionId) throws com.vallavio.PNS.PNSError;
  void newStudy(StudyData study, String options) throws com.vallavio.PNS.PNSError;
  void removeStudy(String studyName, String userName, String password) throws com.vallavio.PNS.PNSError;
  ServerInfo publishService(ServerInfo info) throws com.vallavio.PNS.PNSError;
  void addAccess(String studyName, String userName, String student, String password) throws com.vallavio.PNS.PNSError;
  void removeAccess(String studyName, String userName, String student, String password) throws com.vallavio.PNS.PNSError;
  void addAppData(String studyName, String feature, String model, AppData data) throws com.vallavio.PNS.PNSError;
  void removeAppData(String studyName, String feature, String model, String password) throws com.vallavio.PNS.PNSError;
  void addModel(String studyName, String feature, String model, ServerData data) throws com.vallavio.PNS.PNSError;
  void removeModel(String studyName, String feature, String model, String password) throws com.vallavio.PNS.PNSError;
  StudyData queryStudy(String userName, String studyName) throws com.vallavio.PNS.PNSError;
  StudyData[] listStudies(String userName, String projectName, String studyName, String studyhost, String studyKey, boolean fetch) throws com.vallavio.PNS.PNSError;
  StudyData[] listSkeletonStudies(String userName, String projectName, String path, String skeltype, boolean fetch) throws com.vallavio.PNS.PNSError;
  /**
   * Takes and returns a study list but declares no checked exception, so the skeleton calls it
   * outside any try block and a failure escapes from _invoke instead of becoming a PNSError reply.
   */
  StudyData[] listLocalStudies(StudyData[] studies);
  ServerInfo[] listActiveServers(String userName, String feature, String model, boolean active) throws com.vallavio.PNS.PNSError;
  ServerInfo[] listServerSelect(String userName, String feature, String model, String datasetname, String studyhost) throws com.vallavio.PNS.PNSError;
  String queryReadyStatus(String userName, String eventName, String uid) throws com.vallavio.PNS.PNSError;
  ServerDefinition[] listServerDefinitions(String user) throws com.vallavio.PNS.PNSError;
  void addServerDefinition(String user, String info, ServerDefinition data) throws com.vallavio.PNS.PNSError;
  void removeServerDefinition(String user, String info, String feature, String model, String revision, String description, String dataset) throws com.vallavio.PNS.PNSError;
  AppDefinition[] listAppDefinitions(String user) throws com.vallavio.PNS.PNSError;
  void addAppDefinition(String user, String info, AppDefinition app) throws com.vallavio.PNS.PNSError;
  void removeAppDefinition(String user, String info, String app) throws com.vallavio.PNS.PNSError;
  GroupData[] listAccessGroups(String user) throws com.vallavio.PNS.PNSError;
  void addAccessGroup(String user, String info, GroupData group) throws com.vallavio.PNS.PNSError;
  void removeAccessGroup(String user, String info, String groupname) throws com.vallavio.PNS.PNSError;
  HostData[] listActiveHosts(String host) throws com.vallavio.PNS.PNSError;
  void syncStudyDB(String studyName) throws com.vallavio.PNS.PNSError;
  void enableNotification(String studyName) throws com.vallavio.PNS.PNSError;
  void disableNotification(String studyName) throws com.vallavio.PNS.PNSError;
  boolean adminUser(String user) throws com.vallavio.PNS.PNSError;
  void expandStudy(String studyName, String feature, String model, String action, String data, NameValue[] startupParameters, NameValue[] runtimeParameters) throws com.vallavio.PNS.PNSError;
  void storeExpandedStudy(ExpandData[] expand_list) throws com.vallavio.PNS.PNSError;
  void removeExpandedStudy(String studyName, String feature, String model, String ipaddr, String hostname) throws com.vallavio.PNS.PNSError;
  /**
   * getVersion and getPNSAddress take no arguments and declare no PNSError; the skeleton writes
   * their String results straight into the reply.
   */
  String getVersion();
  String getPNSAddress();
} // interface PNSStudyOperations
