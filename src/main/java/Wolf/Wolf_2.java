package Wolf;

import Wolf.utils.Registration;
import Wolf.utils.SingleLaunchApplication;

import java.awt.Frame;

import javax.swing.JFrame;

// This version adds only the registration check to WolfDevelopment.
public class Wolf_2 extends WolfDevelopment {

	private static final long serialVersionUID = 42L; //appeases the compiler

	/**
	 * Starts with no loading dialog and no single-launch server.
	 */
	public Wolf_2() {
		this(null, null);
	}
	
	public Wolf_2(JFrame dialog, SingleLaunchApplication server) {
		super(dialog, server);
	}
	
	/**
	 * Fills the WolfDevelopment hook by passing the frame on to Registration.
	 */
	protected void checkRegistration(Frame frame) {
		Registration.checkRegistration(frame);
	}
	
}
