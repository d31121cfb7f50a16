/*
 * Lets the user map a virtual server to an IDEAS server node chosen from a tree. createTree builds
 * the tree by calling createModel, which wraps an IDEASServerTreeModel in a composite model and
 * fills it from an XML preferences file. dispose writes that model's state back to the same file
 * before the window closes. getNewVirtualServer reads the selected node, asks its
 * IdeasConnectionData for a URL and stores it on the dialog's VirtualServer after checking it
 * against the current mapping. The imodel field is the state shared between tree creation and
 * dispose.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees.IDEASServerTreeModel;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees.TreeModelPersistence;
import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;
import com.vallavio.aberdeen.interop.model.InteropThreadedTreeModel;
import com.vallavio.aberdeen.interop.model.selector.InteropTreeCellRenderer;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.IdeasTree;

import java.awt.Frame;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.apache.log4j.Level;

/**
 * Provides the UI for the configuration of a VirtualServer mapped to an Ideas URL
 *
 */
public final class ConfigureVirtualServerIDEAS extends ConfigureVirtualServerDialog
{

    private static final long serialVersionUID = -3937698979288382467L;

	//References to model instances encapsulated in the UI
    private IDEASServerTreeModel imodel;
    
    /**
     * Constructor
     * @param owner
     */
    public ConfigureVirtualServerIDEAS(Frame owner)
    {
        super(owner);
    }
    
    @Override
    protected TreeModel createModel()
    {
        try
        {
            final InteropCompositeTreeModel model = new InteropCompositeTreeModel();
             // Assigned before restoring, so dispose still has a model to save even if the stored
             // state cannot be read.
             imodel = new IDEASServerTreeModel("IDEAS", model );
            // A missing, unreadable or malformed preferences file is swallowed here, leaving an
            // empty IDEAS tree rather than no tree at all.
            try{
            	restoreNodes(imodel );            	
            } catch (Exception e){
            	// Just ignore
            }
            model.setRootModel( imodel );
            return model;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public void dispose(){
    	// Saves first; a save failure is only printed, so the dialog still closes.
    	try{
	    	saveNodes(imodel);
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
    	super.dispose();
    }        
    
    /**
     * Retrieves the new configuration settings that the user wants to apply for the selected VS.
     * 
     * @return A VirtualServer object if the user selected a Ideas node to map to the Virtual Server or
     * null otherwise.
     */
    @Override
    protected VirtualServer getNewVirtualServer()
    {
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
    	
    	IdeasConnectionData icd = null;
    	
    	//Let's test if the node holds an Ideas server connection
    	try {
    		// No selection makes node null, and a non-IDEAS node fails the cast; both exceptions
    		// land in the catch and show the same error.
    		icd = (IdeasConnectionData) node.getUserObject();
    	} catch (Exception e){
    		JOptionPane.showMessageDialog(this, "Only Ideas Server nodes can be mapped to a Virtual Server", "Error", JOptionPane.ERROR_MESSAGE);
    		return null;
    	}    	
      
        String url = null;
        
        try{
        	// A node whose user object is null passes the cast above as a null reference and fails
        	// here instead, showing the URL error.
        	url = icd.getURL(node);        	        	        	         	
        } catch (Exception e){
        	JOptionPane.showMessageDialog(this, "Unable to obtain URL for the selected node", "Unexpected Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        

        VirtualServer vs = getVirtualServer();
        
        // An unmapped server takes the new URL without asking; a mapped one is left alone if the
        // URL is unchanged, and otherwise the user is asked before it is overwritten.
        if(vs.getStoreUrl() != null)
        {
            if(vs.getStoreUrl().equals(url))
            {
                JOptionPane.showMessageDialog(this, "The Virtual Server is already mapped to the selected server", "Oops", JOptionPane.INFORMATION_MESSAGE );
                return null;
            }
            
            if(JOptionPane.showConfirmDialog(this, "Are you sure you want to overwrite the current configuration?", "Question", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return null;
        }      
        vs.setStoreUrl(url);                                
        
        return vs;
    }

    @Override
    protected JTree createTree(){
        // createModel is called here, so each tree built also resets imodel to a fresh model
        // restored from disk.
        JTree tree = new IdeasTree(((InteropThreadedTreeModel)createModel()));
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new InteropTreeCellRenderer());
        return tree;
    }
    
    /**
     * Get the persistence file with the expected format
     * @param create if true, the file will be automatically created (if it does not exist)
     * @return The persistence file with the expected format
     */
    private File getPersistenceFile(boolean create)
    {
        // Preference file expected somewhere in the filesystem
        String f = System.getProperty(this.getClass().getName() + ".preferenceFile");
        // Example: with no property set and a user home of /home/u, this gives
        // /home/u/WitsmlServerManager/IdeasServers.pref.
        if (f == null || f.length()==0)
            f = System.getProperty("user.home")
                    + File.separator
                    + "WitsmlServerManager"
                    + File.separator
                    + "IdeasServers.pref";

        File r = new File(f);
        // A relative property value is resolved under the WitsmlServerManager folder in the user
        // home rather than the working directory, so "ideas.pref" becomes
        // <home>/WitsmlServerManager/ideas.pref.
        if (!r.isAbsolute())
        {
            String fBak = System.getProperty("user.home")
            + File.separator
            + "WitsmlServerManager"
            + File.separator
            + f;
            r = new File(fBak);
        }

        // Returns null for a missing file when create is false, or when creation fails or throws;
        // callers treat null as no file.
        if (!r.exists())
            try
            {
                if( create )
                    return r.createNewFile() ? r : null;
                else
                    return null;
            }
            catch (Exception e) {
            	// Just ignore, return null
            	e.printStackTrace();
            	return null;
            }

        return r;
    }
    
    //Retrieves from persistent storage the information about the Ideas Nodes available in the server
    private void restoreNodes(TreeModelPersistence tm) throws Exception{
    	// Options to persist tree data
        File file = getPersistenceFile(false);
        // A missing file is logged at INFO level and leaves the model untouched.
        if( file == null )
        	InteropLogger.logMessage(getClass(), Level.INFO, "No IdeasServers.pref file was found", null);
        else{
        	XMLDecoder decoder = null;
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> treeState = null;
        	try{
        		decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
        		// The unchecked cast expects the HashMap written by saveNodes; any other object
        		// type throws ClassCastException out to createModel, where it is ignored.
        		treeState = (HashMap<String, Object>) decoder.readObject();
        	}finally{
        		// Closing in finally releases the file even when readObject throws.
        		if(decoder != null)
        			decoder.close();
        	}
            if(treeState != null)
            	tm.readState(treeState);
        }
    }
    
    //Saves the information about the Nodes contained in the given tree model in a persistent storage
    private void saveNodes(TreeModelPersistence tm) throws Exception{
    	// Options to persist tree data
        File file = getPersistenceFile(true);
        if( file == null )
        	throw new Exception( "Failed to create IdeasServers.pref file" );
        
        // The model fills this map itself, and restoreNodes can only read back values that
        // XMLEncoder was able to write.
        HashMap<String, Object> treeState = new HashMap<String, Object>();
        
        tm.writeState(treeState);        

        XMLEncoder encoder = null;        
        
        try{
        	// FileOutputStream truncates the file, so each save replaces the whole stored state.
        	encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
        	encoder.writeObject(treeState);
        }finally{
        	if(encoder != null)
        		encoder.close();
        }
    }

}
