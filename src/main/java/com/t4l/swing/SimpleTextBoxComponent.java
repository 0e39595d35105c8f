/*
 * Wraps a SimpleTextBox in a Swing component that sizes itself to the box's text and paints that
 * text inside its border. The constructor registers a change listener on the box, so every change
 * to the box recomputes the preferred and minimum size, and setBorder does the same. Sizing and
 * painting both widen the border insets by one pixel per side, so the two must change together.
 * The box's font render context also drives the antialiasing and fractional-metrics hints at paint
 * time.
 */
package com.t4l.swing;

import com.t4l.awt.SimpleTextBox;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SimpleTextBoxComponent extends JComponent
{
  SimpleTextBox textBox;
  float maxWidth;

  private FontRenderContext getFRC() { return textBox.getFontRenderContext(); }
  public SimpleTextBox getSimpleTextBox() { return textBox; }

  /**
   * maxWidth is the outer width budget, insets included; the text is measured against whatever
   * width the padded insets leave.
   */
  public SimpleTextBoxComponent( SimpleTextBox box, float maxWidth )
  {
    this.textBox = box;
    this.maxWidth = maxWidth;
    box.addChangeListener( new ChangeListener()
    {
      @Override
	public void stateChanged(ChangeEvent e)
      {
        resize();
      }
    } );

    resize();
  }

  public SimpleTextBoxComponent( SimpleTextBox box )
  {
    this(box, 200);
  }

  @Override
  public void setBorder( Border border )
  {
    super.setBorder(border);
    resize();
  }

  private void resize()
  {
    Border border = getBorder();
    Insets insets = new Insets(0, 0, 0, 0);
    if (border != null)
    {
      insets = border.getBorderInsets(this);
    }

    // This extra pixel per side matches the padding in paintComponent, so the drawing frame fits
    // inside the size computed here.
    insets.top++;
    insets.left++;
    insets.bottom++;
    insets.right++;

    // Example: maxWidth 200 and a border with insets of 2 give padded insets of 3, so the text may
    // use 194. A measured 150.4 by 40.2 becomes w=151 and h=41, giving a size of 157 by 47.
    float width = textBox.getWidth( getFRC(), maxWidth - insets.left - insets.right );
    float height = textBox.getHeight( getFRC(), width );
    int w = (int)(width + 1);
    int h = (int)(height + 1);
    Dimension d = new Dimension(w+insets.left+insets.right, h+insets.top+insets.bottom);
    setPreferredSize( d );
    setMinimumSize( d );
  }

  @Override
  protected void paintComponent (Graphics g)
  {
    super.paintComponent(g);

    Graphics2D g2 = (Graphics2D)g;

    FontRenderContext frc = getFRC();
    if (frc.isAntiAliased())
    {
      g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    }
    else
    {
      g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
    }
    if (frc.usesFractionalMetrics())
    {
      g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
    }
    else
    {
      g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF );
    }

    Border border = getBorder();
    Insets insets = new Insets(0, 0, 0, 0);
    if (border!=null)
    {
      insets = border.getBorderInsets( this );
    }
    insets.left++;
    insets.top++;
    insets.right++;
    insets.bottom++;
    // The box's bounds are overwritten on every paint from the component's actual size, which may
    // differ from the preferred size set in resize.
    textBox.bounds.setFrame( insets.left, insets.top, getWidth()-insets.left-insets.right, getHeight()-insets.top-insets.bottom);
    textBox.draw( g2, false);
  }
}
