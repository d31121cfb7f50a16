/*
 * Static helpers that resize a frame and set its visibility on the Swing event thread.
 */
package com.vallavio.aberdeen.embed.galaxy;

import java.awt.Frame;

import javax.swing.SwingUtilities;

public class FrameUtilities
{
	/**
	 * A visible frame is hidden while its bounds are set and validated, then shown again; a hidden
	 * frame stays hidden.
	 */
	public static void resizeFrame(Frame f, int x, int y, int w, int h)
	{
	    boolean bIsVisible = f.isVisible();
	    if (bIsVisible) 
        {
            System.out.println("resizeFrame: setVisible=false");
            f.setVisible(false);
        }
        
		f.setBounds(x,y,w,h);
        f.validate();

        if (bIsVisible) 
        {
            System.out.println("resizeFrame: setVisible=true");
            f.setVisible(true);
        }
	}

    public static void resizeFrameQuiet(Frame f, int x, int y, int w, int h)
	{
        f.setBounds(x, y, w, h);
        f.validate();
		// This "Quiet" version does not toggle visibility
	}
	
	/**
	 * invokeLater returns at once, so the visibility change happens after the caller continues.
	 */
	public static void showFrame(Frame f, boolean b)
	{
	    //NOTE: these must always be run on the swing thread
		SwingUtilities.invokeLater(new FrameDoShow(f,b));
	}

}
