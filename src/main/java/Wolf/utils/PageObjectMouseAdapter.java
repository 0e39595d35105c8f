/*
 * Binds a mouse listener to one PageObject fixed at construction. Each click, enter, exit, press
 * and release event is forwarded to an abstract overload that also receives that object, so
 * subclass handlers get it directly.
 */
package Wolf.utils;

import Wolf.pageObjects.PageObject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PageObjectMouseAdapter extends MouseAdapter
{
	private PageObject obj;
	
	public PageObjectMouseAdapter(PageObject obj)
	{
		this.obj=obj;
	}
	
	public void mouseClicked(MouseEvent e)
	{
		this.mouseClicked(e, obj);
	}

	public abstract void mouseClicked(MouseEvent e, PageObject obj);
	
	public void mouseEntered(MouseEvent e)
	{
		this.mouseEntered(e, obj);
	}

	public abstract void mouseEntered(MouseEvent e, PageObject obj);
	
	public void mouseExited(MouseEvent e)
	{
		this.mouseExited(e, obj);
	}

	public abstract void mouseExited(MouseEvent e, PageObject obj);
	
	public void mousePressed(MouseEvent e)
	{
		this.mousePressed(e, obj);
	}
	
	public abstract void mousePressed(MouseEvent e, PageObject obj);
	
	public void mouseReleased(MouseEvent e)
	{
		this.mouseReleased(e, obj);
	}

	public abstract void mouseReleased(MouseEvent e, PageObject obj);
}
