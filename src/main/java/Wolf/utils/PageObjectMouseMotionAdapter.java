/*
 * Same pattern for motion: drag and move events are forwarded together with the PageObject bound
 * at construction.
 */
package Wolf.utils;

import Wolf.pageObjects.PageObject;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public abstract class PageObjectMouseMotionAdapter extends MouseMotionAdapter
{
	private PageObject obj;
	
	public PageObjectMouseMotionAdapter(PageObject obj)
	{
		this.obj=obj;
	}
	
	public void mouseDragged(MouseEvent e)
	{
		this.mouseDragged(e, obj);
	}

	public abstract void mouseDragged(MouseEvent e, PageObject obj);
	
	public void mouseMoved(MouseEvent e)
	{
		this.mouseMoved(e, obj);
	}

	public abstract void mouseMoved(MouseEvent e, PageObject obj);
}
