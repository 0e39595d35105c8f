package Wolf.transitions;

import Wolf.actions.TransitionAction;
import Wolf.scraps.ScrapInputFrame;
import Wolf.site.SiteBase;

import javax.swing.JPanel;

/**
 * A transition that can be set up in the action editor. toString() gives its name in the
 * transition combo box.
 */
public interface TransitionEditorInterface extends TransitionInterface {

	/**
	 * Takes the settings from the panel.
	 * @return true if the panel may close
	 */
	public boolean closePanel();

	/**
	 * Copies the settings to a scrap, as a frame tagged with key().
	 * @param out the scrap
	 */
	public void copyObject(StringBuffer out);

	/**
	 * Gets the panel that edits the settings.
	 * @param site the project
	 * @return the panel
	 */
	public JPanel getPanel(SiteBase site);

	/**
	 * Reads the settings from a scrap frame written by copyObject.
	 * @param in the frame
	 */
	public void pasteObject(ScrapInputFrame in);

	/**
	 * Sets the action that holds the transition; its editor is enabled when the settings change.
	 * @param owner the action
	 */
	public void setOwner(TransitionAction owner);

	/**
	 * Shows the settings in the panel.
	 */
	public void setValues();
}
