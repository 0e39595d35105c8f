/*
 * Starts the program to its main window and installs a security manager that records the status of
 * any exit and throws instead of exiting. It then clicks File > Quit and expects status 0.
 */
package Wolf;

import static org.junit.Assert.*;

import java.security.Permission;
import javax.swing.JFrame;
import localization.Local;
import org.junit.Test;

/**
 * File > Quit ends the program.
 */
public class QuitTest {
	static volatile Integer exitStatus;

	@Test
	public void quitEndsTheProgram() throws Exception {
		WolfBase wolf = Gui.startToMainWindow();
		// Every other permission check passes, so only exit is intercepted.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exitStatus = Integer.valueOf(status);
				throw new SecurityException("exit");
			}
		});
		try {
			Gui.menuItem((JFrame) wolf.getFrame(), Local.get("menuFile"), Local.get("menuFileQuit")).doClick();
		} catch (SecurityException e) {
		} finally {
			// Removed in finally so that no later code is blocked from exiting.
			System.setSecurityManager(null);
		}
		assertEquals(Integer.valueOf(0), exitStatus);
	}
}
