package Wolf.actions;

import Wolf.site.SiteBase;

import BriteRia.ActionEditor;

import javax.swing.JPanel;

/**************************************************************************
*    This is the interface implemented by all action editors.            *
**************************************************************************/

public interface ProjectActionEditor extends ProjectAction
{
    //  Methods............................................................................................................

    public boolean closePanel();
    /* User wants to close the panel.
    */

    public JPanel getPanel(SiteBase site, ActionEditor dialog);
    /* Get the top level panel that is used to add the action to a form.
    */
}
