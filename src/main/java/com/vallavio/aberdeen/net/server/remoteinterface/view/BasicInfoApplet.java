package com.vallavio.aberdeen.net.server.remoteinterface.view;

import com.vallavio.aberdeen.net.server.remoteinterface.Interface;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JApplet;

public class BasicInfoApplet extends JApplet {


    private static final long serialVersionUID = 3761124920901252147L;
    private BasicInfoView infoViewPanel;
    /** Creates new form BasicInfoApplet */
    public BasicInfoApplet() {
        initComponents();
    }

    /**
     * Runs after the constructor, so the content pane already has its single-cell layout when the
     * view is added.
     */
    public void init() {
        Interface remoteInterface = discoverInterface();

        // Set background colours from property.
        Color backgroundColour = remoteInterface.getColorProperty("background.colour");
        // Both the applet and its content pane get the colour, since the pane is drawn over the
        // applet.
        this.setBackground(backgroundColour);
        this.getContentPane().setBackground(backgroundColour);

        // Put info view on form.
        infoViewPanel = new BasicInfoView(remoteInterface);
        getContentPane().add(infoViewPanel);
    }

    private Interface discoverInterface() {
        return Interface.getInterface(this);
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // A 1x1 grid makes the one view added in init fill the whole content pane.
        getContentPane().setLayout(new GridLayout(1, 1));

    }

}
