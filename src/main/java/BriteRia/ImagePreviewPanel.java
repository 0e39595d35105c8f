/*
 * A preview panel that stretches its WolfImage over the panel's current size. It paints only the
 * superclass background when no image is set or the image is null, and a drawing failure is
 * reported through MyException.
 */
package BriteRia;

import Wolf.utils.MyException;
import Wolf.widgits.PreviewPanel;
import Wolf.widgits.WolfImage;

import java.awt.Dimension;
import java.awt.Graphics;

public class ImagePreviewPanel
	extends PreviewPanel
	{
	
	private static final long serialVersionUID = 42L;
	
	private WolfImage image;
	
	public ImagePreviewPanel()
		{
		image = null;
		}
	
	public void paintComponent(Graphics g)
		{
		super.paintComponent(g);
		
		Dimension size = getSize();
		
		if (image != null)
			{
			if (image.getImage() != null)
				{
				try
					{
					image.getImage();
					image.drawImage(g,0,0,size.width,size.height);
					}
				catch (MyException my) { my.reportError(null); }
				}
			}
		}
	
	public void setImage(WolfImage i)
		{
		image = i;
		}
	
	}
