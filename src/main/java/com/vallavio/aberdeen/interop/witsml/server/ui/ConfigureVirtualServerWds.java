package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees.PNSTreeModel;
import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;
import com.vallavio.aberdeen.interop.model.InteropThreadedTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTree;
import com.vallavio.aberdeen.interop.model.selector.InteropTreeCellRenderer;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;

import java.awt.Frame;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * Provides the UI for the configuration of a VirtualServer mapped to a WDS project
 *
 */
public final class ConfigureVirtualServerWds extends ConfigureVirtualServerDialog
{

    private static final long serialVersionUID = -7218651082459457334L;
    
    //References to model instances encapsulated in the UI
    private WDSConnector connector;
    
    /**
     * Constructor
     * @param owner
     */
    public ConfigureVirtualServerWds(Frame owner)
    {
        super(owner);
    }

    @Override
    protected TreeModel createModel()
    {
        // A URI syntax error or a connector failure is printed and yields a null model.
        try
        {
            connector 
                = new WDSConnector(
                        new WDSConnectionData(
                                new URI("pns://localhost")));
            
            final InteropCompositeTreeModel model = new InteropCompositeTreeModel();
            final PNSTreeModel nc
                = new PNSTreeModel("WDS", model);
            
            model.setRootModel(nc);
            
            return model;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected JTree createTree()
    {
        // Building the tree is what runs createModel, so connector is set once the tree exists.
        JTree tree = new InteropTree(((InteropThreadedTreeModel)createModel()));
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new InteropTreeCellRenderer());
        return tree;
    }
    
    /**
     * Retrieves the new configuration settings that the user wants to apply for the selected VS.
     * 
     * @return A VirtualServer object if the user selected a WDS node of type project to map to the Virtual Server or
     * null otherwise.
     */
    @Override
    protected VirtualServer getNewVirtualServer()
    {
        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        
        //Let's test if the node is an object of type WDSDataItem
        try
        {
            // No selection gives a null node, and a non-WDSDataItem user object fails the cast;
            // both, like a non-project item rejected by the explicit throw, reach the catch and
            // show one message.
            WDSDataItem item = (WDSDataItem) node.getUserObject();
            
            //Let's make sure the selected element is a WDS project (data type 1)
            if(item.getDataType() != WDSDataItem.PROJECT)
                throw new Exception();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "Only WDS Project nodes can be mapped to a Virtual Server", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
      
        String url = null;
        
        try
        {
            // Any exception from the connector shows the URL error and leaves the VirtualServer
            // unchanged.
            url = connector.getURL(node);           
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "Unable to obtain URL for the selected node", "Unexpected Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        VirtualServer vs = getVirtualServer();
        
        // The new URL is stored directly when none is set; an identical URL is reported and
        // rejected; a different one needs confirmation.
        if(vs.getStoreUrl() != null)
        {
            if(vs.getStoreUrl().equals(url))
            {
                JOptionPane.showMessageDialog(this, "The Virtual Server is already mapped to the selected project", "Oops", JOptionPane.INFORMATION_MESSAGE );
                return null;
            }
            
            if(JOptionPane.showConfirmDialog(this, "Are you sure you want to overwrite the current configuration?", "Question", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return null;
        }
        
        // The same VirtualServer instance from getVirtualServer is changed and returned, so the
        // caller sees the new URL on it.
        vs.setStoreUrl(url);                                
        
        return vs;
    }
}
