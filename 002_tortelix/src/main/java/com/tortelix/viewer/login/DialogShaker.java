package com.tortelix.viewer.login;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Class to animate JDialog location by shaking it left and right with a
 * sinusoidal movement.
 * 
 */

public class DialogShaker {

	/**
	 * amplitude, in pixels, of movement
	 */
	public static final int amplitude = 10;

	/**
	 * movement period, in milli-seconds
	 */
	public static final double period = 50;

	/**
	 * animation duration, in milli-seconds
	 */
	public static final int duration = 500;

	/**
	 * timer tick period in milliseconds
	 */
	public static final int frameDelay = 5;

	/**
	 * half PI
	 */
	private static final double HALF_PI = Math.PI / 2.0;

	/**
	 * target JDialog
	 */
	private JDialog dialog;

	/**
	 * original dialog location
	 */
	private Point origin;

	/**
	 * animation start time
	 */
	private long startTime;

	/**
	 * animation time
	 */
	private Timer timer;

	/**
	 * Construct a DialogShaker to animate the specified JDialog.
	 * 
	 * @param dialog
	 *            JDialog to animate
	 */
	public DialogShaker(JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * start animation
	 */
	public void start() {
		if (timer != null && timer.isRunning()) {
			stop();
		}
		// save original coordinates for oscillation
		origin = dialog.getLocation();
		// Elapsed time is measured from here, so the shake restarts from zero on each start call.
		startTime = System.currentTimeMillis();

		// start timer
		timer = new Timer(frameDelay, new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// update movement
				long currentTime = System.currentTimeMillis();
				// The fraction runs 0 to 1 in each 50 ms period. At 25 ms it is 0.5, the sine of
				// pi/4 is about 0.707, and the dialog sits about 7 pixels right of origin.
				long elapsed = currentTime - startTime;

				// fraction of period elapsed
				double fraction = (elapsed % period) / period;

				// update coordinates
				double delta = amplitude * Math.sin(HALF_PI * fraction);
				// The offset stays between 0 and 10 pixels, to the right only, and falls back to
				// origin at the start of each period.
				int x = (int) (origin.x + delta);
				int y = origin.y;
				dialog.setLocation(x, y);
				dialog.repaint();

				// cancel timer after duration
				if (elapsed >= duration) {
					// At 500 ms, after about ten periods, stop puts the dialog back at its saved
					// origin.
					stop();
				}
			}

		});

		timer.start();
	}

	/**
	 * stop animation
	 */
	public void stop() {
		timer.stop();
		dialog.setLocation(origin);
		dialog.repaint();
	}

}
