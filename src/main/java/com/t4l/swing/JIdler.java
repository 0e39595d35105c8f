package com.t4l.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A small arrow that turns in a circle while some work of unknown length goes on.
 * It is still, and draws nothing, until start() is called.
 */
public class JIdler extends JComponent {
	/** How far the arrow turns on each tick, in degrees. */
	private static final int STEP = 30;

	private int angle = 0;
	private boolean running = false;
	private Timer timer;

	public JIdler() {
		setPreferredSize(new Dimension(16, 16));
		setMinimumSize(new Dimension(16, 16));
		setOpaque(false);
		timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				angle = (angle + STEP) % 360;
				repaint();
			}
		});
	}

	/**
	 * Starts turning the arrow.
	 */
	public void start() {
		running = true;
		timer.start();
		repaint();
	}

	/**
	 * Stops the arrow and hides it.
	 */
	public void stopAll() {
		running = false;
		timer.stop();
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if (!running) return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int size = Math.min(getWidth(), getHeight()) - 4;
		if (size > 0) {
			double cx = getWidth() / 2.0;
			double cy = getHeight() / 2.0;
			g2.rotate(Math.toRadians(angle), cx, cy);
			g2.setColor(Color.darkGray);
			g2.setStroke(new BasicStroke(2));
			// Three quarters of a circle with an arrow head at its open end.
			g2.draw(new Arc2D.Double(cx - size / 2.0, cy - size / 2.0, size, size, 90, 270, Arc2D.OPEN));
			GeneralPath head = new GeneralPath();
			head.moveTo((float) cx, (float) (cy - size / 2.0 - 3));
			head.lineTo((float) (cx + 4), (float) (cy - size / 2.0));
			head.lineTo((float) cx, (float) (cy - size / 2.0 + 3));
			head.closePath();
			g2.fill(head);
		}
		g2.dispose();
	}
}
