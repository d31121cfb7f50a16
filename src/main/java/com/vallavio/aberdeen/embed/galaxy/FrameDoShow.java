/*
 * Runnable that sets an AWT frame to the requested visibility, changing and logging only when its
 * current state differs.
 */
package com.vallavio.aberdeen.embed.galaxy;

import java.awt.Frame;

class FrameDoShow implements Runnable
{
	Frame frame;
	boolean show;

	FrameDoShow(Frame f, boolean b)
	{
		frame=f;
		show=b;

	}

	public void run()
	{
		boolean current=frame.isVisible();

		if (current && show==false) {
			frame.setVisible(false);
			System.out.println("FrameDoShow: setVisible=false");
		} else
		if (current==false && show==true) {
			frame.setVisible(true);
			System.out.println("FrameDoShow: setVisible=true");
		}
	}
}
