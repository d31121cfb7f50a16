package com.vallavio.aberdeen.net.model;

import com.vallavio.aberdeen.net.ServerConnection;
import com.vallavio.aberdeen.net.model.transaction.ConnectionInfo;
import com.vallavio.aberdeen.net.model.transaction.ServerInfo;
import com.vallavio.aberdeen.net.model.transaction.Transaction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/** Class that manages the caching of baseObject models. Cached models are
 * identified by their treelib version and model date.
 */
public class ModelCache {
	public static final String PRE_FILE="bomodel-";
	public static final String POST_FILE=".bom";
	private static String modelDir = null;
	
	static {
		// The default is a PGModel directory in the user's home.
		modelDir = System.getProperty("user.home") + 
					File.separator + "PGModel";
	}
	
	/** Get the directory currently being used for caching models.*/
	final public static String getModelCacheDirectory() {
		return modelDir;
	}

	/** Set the directory to use for caching models.*/	
	final public static void setModelCacheDirectory(String dir) {
		// Only affects later lookups. Models cached under the previous directory are no longer
		// found.
		modelDir = dir;
	}
	
	/** Get a print stream to print a new model to.*/
	protected static PrintStream getStream(String version, Date modelDate)
			throws IOException {
		if (modelDate == null)
			throw new NullPointerException("No model date provided");
		File dir = new File(modelDir);
		if (!dir.exists())
			dir.mkdirs();
		String name = getFileName(version, modelDate);
		return new PrintStream(new FileOutputStream(name));
	}
	
	/**
	 * Dots in the version become dashes, so version "4.2.1" maps to "bomodel-4-2-1_" + the
	 * formatted date + ".bom".
	 */
	private static String getFileName(String version, Date modelDate) {
		return modelDir + File.separator + PRE_FILE + 
			version.replaceAll("\\.","-") + "_" + 
			BaseObjectAttribute.DATE_FORMAT.format(modelDate) + POST_FILE;
	}
	/** Uses dumpModel to cache a model in the model cache directory.*/
	final public static void cacheModel(BaseObjectModel mod) 
			throws IOException {
		if (mod == null)
			throw new NullPointerException("No model provided");
		PrintStream out = null;
		try {
			out = getStream(mod.getModelVersion(), mod.getModelDate());
			// Uses the protocol dump, which lists parents before children, so constructModel can
			// read the file back.
			mod.dumpModel(out, BaseObjectModel.DUMP_TYPE_PROTOCOL);
		}finally {
			if (out != null) {
				try {
					out.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/** Remove the cached file.*/
	final public static boolean uncacheModel(String version, Date modelDate) {
		String name = getFileName(version, modelDate);
		File file = new File(name);
		return file.delete();
	}
	/** Uses uncacheModel to take a model out of the cache, if you want to 
	 * make sure that the one at cache is the latest.
	 */
	final public static boolean uncacheModel(BaseObjectModel mod) {
		return uncacheModel(mod.getModelVersion(), mod.getModelDate());
	}

//Gets the cached model for the serverConnection given, requesting the metadata from the server if it is not cached yet.
    public static BaseObjectModel createModel(ServerConnection serverConnection)
    throws IOException
    {
        if (serverConnection == null) 
            throw new NullPointerException("No ServerConnection given");
        if (!serverConnection.isAuthorised()) {
            throw new IllegalArgumentException(
                "ServerConnection has not yet connected properly");
                }
        ServerInfo si = serverConnection.getServerInfo();
        if (si == null)
            throw new NullPointerException(
                "ServerConnection has yet to ask for the servers capabilities");
                
        // Uses the cached model when one exists. Otherwise the metadata is fetched at user level 2
        // and the cache is read again.
        BaseObjectModel cachedModel = createModel
        (   si.getVersion(), si.getTreelibDate());
        if (cachedModel == null) {
            ConnectionInfo ci = serverConnection.getConnectionInfo();
            if (ci == null)
                throw new NullPointerException(
                    "ServerConnection has no ConnectionInfo");
            if (ci.getUlevel() != 2) {
                // Raises the current connection to level 2 only for the request. The previous
                // level is restored in finally, and only if the raise succeeded.
                if (si.isSu()) {
                    boolean suAttained = false;
                    int currentLevel = ci.getUlevel();
                    try {
                        Transaction t = new Transaction(serverConnection);
                        t.getConnectRequest().addSuperUser(2);
                        t.sendTransaction();
                        suAttained = true;
                        MetadataRequest mdr = new MetadataRequest
			                (serverConnection);
                    }finally {
                        if (suAttained) {
                        
                        try {
                            Transaction t = new Transaction(serverConnection);
                            t.getConnectRequest().addSuperUser(currentLevel);
                            t.sendTransaction();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    }
                }else {
                    ServerConnection sc = null;
                    try {
                        ConnectionInfo newCi = null;
                        try {
                            newCi = (ConnectionInfo)ci.clone();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        newCi.setUlevel(2);
                        sc = new ServerConnection(newCi);
                        sc.connect();
                        // The login builds this connection's model, which fetches and caches it at level 2.
                        sc.login();
                    }finally {
                        if (sc != null && sc.isConnected()) {
                            try{
                                sc.disconnect();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                MetadataRequest mdr = new MetadataRequest(serverConnection);
            }
            // Reads the file that MetadataRequest wrote. The result is still null if nothing was
            // cached.
            cachedModel = ModelCache.createModel(si.getVersion(), si.getTreelibDate());
        }
        return cachedModel;
    }



	/** Gets a cached model - if there is one. You could force the model to be in 
	 * the cache by using uncacheModel and cacheModel.
	 */
	public static BaseObjectModel createModel(String version, Date modelDate) {
		if (modelDate == null) 
			throw new NullPointerException("No model date provided");
		String name = getFileName(version, modelDate);
		FileReader file = null;
		BaseObjectModel mod = null;
		try {
			file = new FileReader(name);
			// Built with no connection, so it listens to none. Version and date come from the
			// arguments, not from the file.
			mod = new BaseObjectModel(null, file);
			mod.modelVersion = version;
			mod.modelDate = modelDate;
		}catch (FileNotFoundException fnfe) {
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (file != null) {
				try {
					file.close();
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return mod;
	}
	/** Uses cacheModel to make sure the model passed can be 
	 * recreated, if it's not in the cache. */
	public static BaseObjectModel createModel(BaseObjectModel mod) {
		if (mod == null)
			throw new NullPointerException("No model provided");
		// Returns the copy read back from the cache, never mod itself. Null means the model could
		// not be written or read back.
		BaseObjectModel bom = createModel
			(mod.modelVersion, mod.modelDate);
		if (bom == null) {
			try {
				cacheModel(mod);
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			bom = createModel(mod.modelVersion, mod.modelDate);
		} 
		return bom; 
	}
	
}
