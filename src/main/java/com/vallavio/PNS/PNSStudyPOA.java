/*
 * Server-side skeleton that turns incoming PNSStudy requests into calls on the PNSStudyOperations
 * methods. A static table maps each operation name to an index. _invoke looks up the name, reads
 * the arguments from the request stream in wire order and calls the matching abstract method on
 * this servant. It then writes either a normal reply with the result or, when PNSError is thrown,
 * an exception reply carrying that error. Subclasses supply the operation bodies, while
 * _all_interfaces and _this identify the servant and expose it as a PNSStudy object.
 */
package com.vallavio.PNS;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * PNSStudy Interface.  This API allows for the main access methods to
 a study.
 */
public abstract class PNSStudyPOA extends Servant
        implements PNSStudyOperations, InvokeHandler
{

        /**
         * Maps each operation name to its dispatch index. The static block fills it once, and
         * after that _invoke only reads it. Because the Hashtable is raw, each value must be cast
         * back to Integer when it is looked up.
         */
        private static java.util.Hashtable _methods = new java.util.Hashtable();

        static
        {
	                // Indices come from idx++ in insertion order, so openStudy gets 0 and
	                // getPNSAddress gets 36. Each number must equal the case label for the same
	                // operation in _invoke, so inserting, removing or reordering a put shifts
	                // every later operation onto the wrong case.
	                int idx = 0;

		                        _methods.put("openStudy", new java.lang.Integer(idx++));
		                        _methods.put("closeStudy", new java.lang.Integer(idx++));
		                        _methods.put("newStudy", new java.lang.Integer(idx++));
		                        _methods.put("removeStudy", new java.lang.Integer(idx++));
		                        _methods.put("publishService", new java.lang.Integer(idx++));
		                        _methods.put("addAccess", new java.lang.Integer(idx++));
		                        _methods.put("removeAccess", new java.lang.Integer(idx++));
		                        _methods.put("addAppData", new java.lang.Integer(idx++));
		                        _methods.put("removeAppData", new java.lang.Integer(idx++));
		                        _methods.put("addModel", new java.lang.Integer(idx++));
		                        _methods.put("removeModel", new java.lang.Integer(idx++));
		                        _methods.put("queryStudy", new java.lang.Integer(idx++));
		                        _methods.put("listStudies", new java.lang.Integer(idx++));
		                        _methods.put("listSkeletonStudies", new java.lang.Integer(idx++));
		                        _methods.put("listLocalStudies", new java.lang.Integer(idx++));
		                        _methods.put("listActiveServers", new java.lang.Integer(idx++));
		                        _methods.put("listServerSelect", new java.lang.Integer(idx++));
		                        _methods.put("queryReadyStatus", new java.lang.Integer(idx++));
		                        _methods.put("listServerDefinitions", new java.lang.Integer(idx++));
		                        _methods.put("addServerDefinition", new java.lang.Integer(idx++));
		                        _methods.put("removeServerDefinition", new java.lang.Integer(idx++));
		                        _methods.put("listAppDefinitions", new java.lang.Integer(idx++));
		                        _methods.put("addAppDefinition", new java.lang.Integer(idx++));
		                        _methods.put("removeAppDefinition", new java.lang.Integer(idx++));
		                        _methods.put("listAccessGroups", new java.lang.Integer(idx++));
		                        _methods.put("addAccessGroup", new java.lang.Integer(idx++));
		                        _methods.put("removeAccessGroup", new java.lang.Integer(idx++));
		                        _methods.put("listActiveHosts", new java.lang.Integer(idx++));
		                        _methods.put("syncStudyDB", new java.lang.Integer(idx++));
		                        _methods.put("enableNotification", new java.lang.Integer(idx++));
		                        _methods.put("disableNotification", new java.lang.Integer(idx++));
		                        _methods.put("adminUser", new java.lang.Integer(idx++));
		                        _methods.put("expandStudy", new java.lang.Integer(idx++));
		                        _methods.put("storeExpandedStudy", new java.lang.Integer(idx++));
		                        _methods.put("removeExpandedStudy", new java.lang.Integer(idx++));
		                        _methods.put("getVersion", new java.lang.Integer(idx++));
		                        // The last entry gives 37 operations, numbered 0 through 36, one
		                        // for each method declared in PNSStudyOperations.
		                        _methods.put("getPNSAddress", new java.lang.Integer(idx++));

	}

        /**
         * The ORB calls this for each request on the servant, passing the operation name, the
         * argument stream and a handler that builds the reply; the method returns the stream
         * holding that reply. Only PNSError is caught, so any other exception thrown while reading
         * arguments or running an operation propagates out of this method.
         */
        public OutputStream _invoke(String $method, InputStream in, ResponseHandler $rh)
        {
                // Stays null until a case creates a reply stream. Every case assigns it on both
                // the success path and the PNSError path.
                OutputStream out = null;
                // An operation name that is not in the table yields null here and is rejected with
                // BAD_OPERATION before any argument is read.
                java.lang.Integer __method = (java.lang.Integer)_methods.get($method);
                if (__method == null)
                        throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

                // Each case reads its arguments in exactly the order the client marshalled them,
                // because the stream carries no field names. A single extra or missing read would
                // misalign every value after it.
                switch (__method.intValue())
                {

/**
* openStudy
* Open the study
*/
                case 0: // PNS/PNSStudy/openStudy
                {
                        // Seven strings are read, then two NameValue lists. Arguments bind by
                        // position, so the strings read into project, groupName, debuggerName and
                        // domain become openStudy's password, hostName, studyhost and protocol
                        // parameters.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String project = in.read_string();
                                String groupName = in.read_string();
                                String debuggerName = in.read_string();
                                String domain = in.read_string();
                                String sessionId = in.read_string();
                                NameValue[] startupParameters = NameValueListHelper.read(in);
                                NameValue[] runtimeParameters = NameValueListHelper.read(in);
                                ServerInfo $result = null;
                                $result = this.openStudy(studyName, userName, project, groupName, debuggerName, domain, sessionId, startupParameters, runtimeParameters);
                                // The reply is created only after the operation returns. A
                                // PNSError thrown by the call therefore never leaves a
                                // half-written normal reply, and the catch builds an exception
                                // reply instead.
                                out = $rh.createReply();
                                ServerInfoHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                // The exception reply carries the PNSError marshalled by
                                // PNSErrorHelper, so the client receives it as a declared user
                                // exception rather than a system error.
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* closeStudy
* Close the study
*/
                case 1: // PNS/PNSStudy/closeStudy
                {
                        // Four strings bind by position to closeStudy's studyName, userName,
                        // password and sessionId. There is no result, so the normal reply carries
                        // no body.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String project = in.read_string();
                                String domain = in.read_string();
                                this.closeStudy(studyName, userName, project, domain);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* newStudy
* Add a new study instance
*/
                case 2: // PNS/PNSStudy/newStudy
                {
                        // The StudyData struct is read first, and the string after it becomes
                        // newStudy's options argument.
                        try {
                                StudyData study = StudyDataHelper.read(in);
                                String userName = in.read_string();
                                this.newStudy(study, userName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeStudy
* Remove the study
*/
                case 3: // PNS/PNSStudy/removeStudy
                {
                        // Three strings are read; the one held in project is passed as
                        // removeStudy's password.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String project = in.read_string();
                                this.removeStudy(studyName, userName, project);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* publishService
* Publish the new service instance
*/
                case 4: // PNS/PNSStudy/publishService
                {
                        // The same ServerInfoHelper reads the argument and writes the result, so
                        // the returned ServerInfo travels in the same layout as the one that was
                        // sent.
                        try {
                                ServerInfo info = ServerInfoHelper.read(in);
                                ServerInfo $result = null;
                                $result = this.publishService(info);
                                out = $rh.createReply();
                                ServerInfoHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* addAccess
* Add access to the study
*/
                case 5: // PNS/PNSStudy/addAccess
                {
                        // The third string is passed as the student argument and the fourth, held
                        // in studyOwner, as the password.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String studentName = in.read_string();
                                String studyOwner = in.read_string();
                                this.addAccess(studyName, userName, studentName, studyOwner);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeAccess
* Remove access to the study
*/
                case 6: // PNS/PNSStudy/removeAccess
                {
                        // This has the same shape as addAccess: the value held in studyType goes
                        // to the student parameter and studyOwner goes to password.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String studyType = in.read_string();
                                String studyOwner = in.read_string();
                                this.removeAccess(studyName, userName, studyType, studyOwner);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* addAppData
* Add application data to study instance
*/
                case 7: // PNS/PNSStudy/addAppData
                {
                        // Three strings bind to studyName, feature and model, followed by an
                        // AppData struct read with AppDataHelper.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String project = in.read_string();
                                AppData data = AppDataHelper.read(in);
                                this.addAppData(studyName, userName, project, data);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeAppData
* Remove application data from the study instance
*/
                case 8: // PNS/PNSStudy/removeAppData
                {
                        // Four strings are read; the last, held in appName, is passed as
                        // removeAppData's password.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String project = in.read_string();
                                String appName = in.read_string();
                                this.removeAppData(studyName, userName, project, appName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* addModel
* Add model data to the study instance
*/
                case 9: // PNS/PNSStudy/addModel
                {
                        // Three strings are followed by a ServerData struct, whose seven fields
                        // ServerDataHelper reads in one step as the data argument.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String project = in.read_string();
                                ServerData data = ServerDataHelper.read(in);
                                this.addModel(studyName, userName, project, data);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeModel
* Remove model data from the study instance
*/
                case 10: // PNS/PNSStudy/removeModel
                {
                        // Four strings are read; the value held in modelName is passed as
                        // removeModel's password.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String project = in.read_string();
                                String modelName = in.read_string();
                                this.removeModel(studyName, userName, project, modelName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* queryStudy
* Return the submitted study
*/
                case 11: // PNS/PNSStudy/queryStudy
                {
                        // The user name is read before the study name, the reverse of most other
                        // cases, which matches queryStudy's parameter order. The result goes out
                        // as a single StudyData.
                        try {
                                String userName = in.read_string();
                                String studyName = in.read_string();
                                StudyData $result = null;
                                $result = this.queryStudy(userName, studyName);
                                out = $rh.createReply();
                                StudyDataHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listStudies
* List the studies for the given user
*/
                case 12: // PNS/PNSStudy/listStudies
                {
                        // Five strings are read and then a boolean. The values held in
                        // studynamePath and dataset feed listStudies' studyhost and studyKey
                        // parameters, and the result is written as a list through StudyListHelper.
                        try {
                                String userName = in.read_string();
                                String projectName = in.read_string();
                                String studyName = in.read_string();
                                String studynamePath = in.read_string();
                                String dataset = in.read_string();
                                boolean fetch = in.read_boolean();
                                StudyData[] $result = null;
                                $result = this.listStudies(userName, projectName, studyName, studynamePath, dataset, fetch);
                                out = $rh.createReply();
                                StudyListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listSkeletonStudies
* List the skeleton studies for the given user
*/
                case 13: // PNS/PNSStudy/listSkeletonStudies
                {
                        // The values held in filter and sort are passed as listSkeletonStudies'
                        // path and skeltype; the boolean fetch comes last on the wire.
                        try {
                                String userName = in.read_string();
                                String projectName = in.read_string();
                                String filter = in.read_string();
                                String sort = in.read_string();
                                boolean fetch = in.read_boolean();
                                StudyData[] $result = null;
                                $result = this.listSkeletonStudies(userName, projectName, filter, sort, fetch);
                                out = $rh.createReply();
                                StudyListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listLocalStudies
* Process the submitted study list
*/
                case 14: // PNS/PNSStudy/listLocalStudies
                {
                        // There is no try block because listLocalStudies declares no PNSError. Any
                        // exception raised while reading, running or writing here leaves _invoke
                        // unhandled.
                        StudyData[] studyList = StudyListHelper.read(in);
                        StudyData[] $result = null;
                        $result = this.listLocalStudies(studyList);
                        out = $rh.createReply();
                        StudyListHelper.write(out, $result);
                        break;
                }

/**
* listActiveServers
* List the active servers
*/
                case 15: // PNS/PNSStudy/listActiveServers
                {
                        // The boolean read into closed is passed positionally as
                        // listActiveServers' active flag.
                        try {
                                String userName = in.read_string();
                                String feature = in.read_string();
                                String model = in.read_string();
                                boolean closed = in.read_boolean();
                                ServerInfo[] $result = null;
                                $result = this.listActiveServers(userName, feature, model, closed);
                                out = $rh.createReply();
                                ServerInfoListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listServerSelect
* List the selected servers
*/
                case 16: // PNS/PNSStudy/listServerSelect
                {
                        // Five strings are read; the one held in dataset goes to datasetname and
                        // host goes to studyhost.
                        try {
                                String userName = in.read_string();
                                String feature = in.read_string();
                                String model = in.read_string();
                                String dataset = in.read_string();
                                String host = in.read_string();
                                ServerInfo[] $result = null;
                                $result = this.listServerSelect(userName, feature, model, dataset, host);
                                out = $rh.createReply();
                                ServerInfoListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* queryReadyStatus
* Query the ready status of the servers
*/
                case 17: // PNS/PNSStudy/queryReadyStatus
                {
                        // The three strings read as studyName, serverName and modelName bind to
                        // queryReadyStatus' userName, eventName and uid. The String result is
                        // written directly with write_string.
                        try {
                                String studyName = in.read_string();
                                String serverName = in.read_string();
                                String modelName = in.read_string();
                                String $result = null;
                                $result = this.queryReadyStatus(studyName, serverName, modelName);
                                out = $rh.createReply();
                                out.write_string($result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listServerDefinitions
* List the server definitions
*/
                case 18: // PNS/PNSStudy/listServerDefinitions
                {
                        // A single user string is read, and the returned array is written as a
                        // sequence by ServerDefinitionListHelper.
                        try {
                                String userName = in.read_string();
                                ServerDefinition[] $result = null;
                                $result = this.listServerDefinitions(userName);
                                out = $rh.createReply();
                                ServerDefinitionListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* addServerDefinition
* Add or adjust a server definition
*/
                case 19: // PNS/PNSStudy/addServerDefinition
                {
                        // The value held in moduleName becomes the info argument, followed by a
                        // ServerDefinition struct.
                        try {
                                String userName = in.read_string();
                                String moduleName = in.read_string();
                                ServerDefinition definition = ServerDefinitionHelper.read(in);
                                this.addServerDefinition(userName, moduleName, definition);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeServerDefinition
* Remove a server definition
*/
                case 20: // PNS/PNSStudy/removeServerDefinition
                {
                        // Seven strings are read in order. moduleName feeds info, and the
                        // remaining five identify the definition by feature, model, revision,
                        // description and dataset.
                        try {
                                String userName = in.read_string();
                                String moduleName = in.read_string();
                                String feature = in.read_string();
                                String model = in.read_string();
                                String revision = in.read_string();
                                String description = in.read_string();
                                String datasetName = in.read_string();
                                this.removeServerDefinition(userName, moduleName, feature, model, revision, description, datasetName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listAppDefinitions
* List the application definitions
*/
                case 21: // PNS/PNSStudy/listAppDefinitions
                {
                        // A single user string is read, and the returned AppDefinition array is
                        // written as a sequence.
                        try {
                                String userName = in.read_string();
                                AppDefinition[] $result = null;
                                $result = this.listAppDefinitions(userName);
                                out = $rh.createReply();
                                AppDefinitionListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* addAppDefinition
* Add or adjust an application definition
*/
                case 22: // PNS/PNSStudy/addAppDefinition
                {
                        // The value held in studyName is passed as addAppDefinition's info
                        // argument, and an AppDefinition struct follows it.
                        try {
                                String userName = in.read_string();
                                String studyName = in.read_string();
                                AppDefinition data = AppDefinitionHelper.read(in);
                                this.addAppDefinition(userName, studyName, data);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeAppDefinition
* Remove an application definition
*/
                case 23: // PNS/PNSStudy/removeAppDefinition
                {
                        // Three strings bind positionally to removeAppDefinition's user, info and
                        // app parameters.
                        try {
                                String studyName = in.read_string();
                                String feature = in.read_string();
                                String appName = in.read_string();
                                this.removeAppDefinition(studyName, feature, appName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listAccessGroups
* List all user access groups
*/
                case 24: // PNS/PNSStudy/listAccessGroups
                {
                        // A single user string is read, and the returned GroupData array is
                        // written with GroupListHelper.
                        try {
                                String userName = in.read_string();
                                GroupData[] $result = null;
                                $result = this.listAccessGroups(userName);
                                out = $rh.createReply();
                                GroupListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* addAccessGroup
* Add an access group
*/
                case 25: // PNS/PNSStudy/addAccessGroup
                {
                        // The first two strings bind to addAccessGroup's user and info, and a
                        // GroupData struct follows them.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                GroupData userGroup = GroupDataHelper.read(in);
                                this.addAccessGroup(studyName, userName, userGroup);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeAccessGroup
* Remove an access group
*/
                case 26: // PNS/PNSStudy/removeAccessGroup
                {
                        // The third string, held in userGroup, is passed as the groupname to
                        // remove.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String userGroup = in.read_string();
                                this.removeAccessGroup(studyName, userName, userGroup);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* listActiveHosts
* List the active hosts
*/
                case 27: // PNS/PNSStudy/listActiveHosts
                {
                        // The single string read into groupName is passed as listActiveHosts' host
                        // argument.
                        try {
                                String groupName = in.read_string();
                                HostData[] $result = null;
                                $result = this.listActiveHosts(groupName);
                                out = $rh.createReply();
                                HostListHelper.write(out, $result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* syncStudyDB
* Synchronize the study database
*/
                case 28: // PNS/PNSStudy/syncStudyDB
                {
                        // syncStudyDB, enableNotification and disableNotification each read one
                        // string, held locally as userName, and pass it as their studyName
                        // argument.
                        try {
                                String userName = in.read_string();
                                this.syncStudyDB(userName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* enableNotification
* Enable background notification
*/
                case 29: // PNS/PNSStudy/enableNotification
                {
                        try {
                                String userName = in.read_string();
                                this.enableNotification(userName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* disableNotification
* Disable background notification
*/
                case 30: // PNS/PNSStudy/disableNotification
                {
                        try {
                                String userName = in.read_string();
                                this.disableNotification(userName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* adminUser
* Determine if the user has admin privileges
*/
                case 31: // PNS/PNSStudy/adminUser
                {
                        // The false default is always overwritten, because adminUser either
                        // returns a value or throws; the result is written with write_boolean.
                        try {
                                String userName = in.read_string();
                                boolean $result = false;
                                $result = this.adminUser(userName);
                                out = $rh.createReply();
                                out.write_boolean($result);
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* expandStudy
* Expand an active study
*/
                case 32: // PNS/PNSStudy/expandStudy
                {
                        // Five strings are read, then two lists. Bound by position, userName,
                        // hostname, feature and model become expandStudy's feature, model, action
                        // and data arguments.
                        try {
                                String studyName = in.read_string();
                                String userName = in.read_string();
                                String hostname = in.read_string();
                                String feature = in.read_string();
                                String model = in.read_string();
                                NameValue[] startupParameters = NameValueListHelper.read(in);
                                NameValue[] runtimeParameters = NameValueListHelper.read(in);
                                this.expandStudy(studyName, userName, hostname, feature, model, startupParameters, runtimeParameters);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* storeExpandedStudy
* Store the expanded study information
*/
                case 33: // PNS/PNSStudy/storeExpandedStudy
                {
                        try {
                                // The whole argument is one ExpandData sequence read by
                                // ExpandListHelper, so an empty list arrives as a zero-length
                                // array.
                                ExpandData[] expand_list = ExpandListHelper.read(in);
                                this.storeExpandedStudy(expand_list);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* removeExpandedStudy
* Remove an expanded study
*/
                case 34: // PNS/PNSStudy/removeExpandedStudy
                {
                        // Five strings bind by position, so moduleName becomes the studyName
                        // argument, model becomes feature, ipaddr becomes model, hostname becomes
                        // ipaddr and studyName becomes hostname.
                        try {
                                String moduleName = in.read_string();
                                String model = in.read_string();
                                String ipaddr = in.read_string();
                                String hostname = in.read_string();
                                String studyName = in.read_string();
                                this.removeExpandedStudy(moduleName, model, ipaddr, hostname, studyName);
                                out = $rh.createReply();
                        } catch (PNSError $ex) {
                                out = $rh.createExceptionReply();
                                PNSErrorHelper.write(out, $ex);
                        }
                        break;
                }

/**
* getVersion
* Returns the version
*/
                case 35: // PNS/PNSStudy/getVersion
                {
                        // There are no arguments to read and no PNSError to catch; the version
                        // string is written straight into the reply.
                        String $result = null;
                        $result = this.getVersion();
                        out = $rh.createReply();
                        out.write_string($result);
                        break;
                }

/**
* getPNSAddress
* Returns the PNS address
*/
                case 36: // PNS/PNSStudy/getPNSAddress
                {
                        // Like getVersion, this reads nothing and writes the returned address
                        // string directly.
                        String $result = null;
                        $result = this.getPNSAddress();
                        out = $rh.createReply();
                        out.write_string($result);
                        break;
                }

                // This is reached only if the table holds an index that has no case. The request
                // is rejected the same way as an unknown name.
                default:
                        throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
                }

                // Every case assigns out before its break, so the ORB always receives either a
                // normal reply or an exception reply.
                return out;
        } // _invoke

// Type-specific CORBA::Object operations
        private static String[] __ids = {
                "IDL:PNS/PNSStudy:1.0"};

        /**
         * Reports the single PNSStudy repository id, whatever the POA or object id. The array is
         * cloned so that a caller changing the returned array cannot alter the shared static list.
         */
        public String[] _all_interfaces(POA poa, byte[] objectId)
        {
                return (String[])__ids.clone();
        }

        /**
         * Narrows the reference obtained from _this_object to the PNSStudy type through
         * PNSStudyHelper, so callers get the typed interface.
         */
        public PNSStudy _this()
        {
                return PNSStudyHelper.narrow(super._this_object());
        }

        public PNSStudy _this(org.omg.CORBA.ORB orb)
        {
                // Behaves like _this() but passes the given ORB to _this_object before narrowing.
                return PNSStudyHelper.narrow(super._this_object(orb));
        }


} // class PNSStudyPOA
