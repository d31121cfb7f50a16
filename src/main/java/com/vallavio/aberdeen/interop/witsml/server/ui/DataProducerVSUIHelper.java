/*
 * Ties the DataProducer kind of virtual server to its UI: a cached tree icon, the
 * ConfigureVirtualServerDataProducer properties dialog and the backend class name used to
 * recognise servers of this kind. It offers no context menu items.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.backend.DataProducerVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Implementation of a VirtualServerUIHelper for dynamic data Virtual Servers
 * 
 *
 */
public final class DataProducerVSUIHelper extends VirtualServerUIHelper
{
    

    private static final long serialVersionUID = -4763041870036686719L;
    /**
     * Loaded on first use by getCellIcon and then reused.
     */
    private Icon icon = null;

    /**
     * Constructor
     * @param caller
     */
    public DataProducerVSUIHelper(WitsmlServerManager caller)
    {
        super(caller);        
        setName("DataProducer");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getCellIcon()
    {       
        // The image is looked up relative to WitsmlServerManager's package; if loading throws,
        // icon stays null and the next call tries again.
        if (icon == null)
        {
            try
            {
                icon = new ImageIcon(WitsmlServerManager.class
                        .getResource("images/dataproducer.gif"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return icon;
    }
    
    @SuppressWarnings("unused")
	@Override
    public JMenuItem[] getMenuItems(VirtualServerNode vsn) throws Exception
    {              
        // Null means this kind adds no menu items for the node.
        return null;
    }
    
    @Override
    public JDialog getPropertiesDialog(JFrame owner) throws Exception
    {
        return new ConfigureVirtualServerDataProducer(owner);
    }
    
    @Override
    public String getVSClassname()
    {                
        return DataProducerVirtualServer.class.getName();
    }
}
