/*
 * Nudges a dialog sideways on a Swing timer for a fixed time, then returns it to where it started.
 * start records the position and start time that each timer tick and stop read, so stop relies on
 * start having run first.
 */
package com.tortelix.viewer.login;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.Timer;

public class DialogShaker
{
	public static final int shakeAmplitude = 10;
	public static final double shakePeriod = 50d;
	public static final int shakeDuration = 500;
	private JDialog dialog;
	private Point originalLocation;
	private long startTime;
	private Timer timer;
	private static final double halfPi = Math.PI / 2d;
	public static final int frameDelay = 5;

	public DialogShaker(JDialog theDialog)
	{
		dialog = theDialog;
	}

	public void start()
	{
		if (timer != null && timer.isRunning())
		{
			stop();
		}
		originalLocation = dialog.getLocation();
		startTime = System.currentTimeMillis();
		timer = new Timer(frameDelay, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				long elapsed = System.currentTimeMillis() - startTime;
				// t is the fraction of the current 50 ms period, so the offset climbs from 0
				// toward 10 px and snaps back each period; at 25 ms elapsed, t is 0.5 and x shifts
				// right by about 7.
				double t = (elapsed % shakePeriod) / shakePeriod;
				double shake = shakeAmplitude * Math.sin(t * halfPi);
				int theX = (int) (shake + originalLocation.x);
				int theY = originalLocation.y;
				dialog.setLocation(theX, theY);
				dialog.repaint();
				if (elapsed >= shakeDuration)
				{
					stop();
				}
			}
		});
		timer.start();
	}

	public void stop()
	{
		timer.stop();
		dialog.setLocation(originalLocation);
		dialog.repaint();
	}

}
