/*
 * A movie control strip: a play/pause button and a frame slider, placed at fixed pixels on a
 * transparent panel and bound to one MovieComponent. Button clicks play or pause the movie, and
 * slider drags seek it. The movie's start and done callbacks set the playing flag that the button
 * reads when it draws its glyph. frameChange keeps the slider in step with playback.
 */
package Wolf.widgits;

import Wolf.site.SiteBase;
import Wolf.utils.MovieDoneListener;
import Wolf.utils.MyException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import localization.Local;
import localization.LocalizationKeys;

public class MovieController extends JPanel implements LocalizationKeys
{
    private static final long serialVersionUID = 42L;
    private static int preferedHeight = 23, preferedWidth = 148;
    private MovieComponent movie;
    /**
     * Changed only by the movie's start and done listeners, never by a click, so the glyph shows
     * what the movie reports.
     */
    private boolean playing = false;
    private SiteBase site;
    
    private JSlider frameSlider = new JSlider();
    private JButton playButton = new PlayButton(this);
    
    public MovieController(SiteBase site, MovieComponent movie)
    {
        // Null layout: children are placed by explicit coordinates, with the button at x 0 to 18
        // and the slider at x 20 to 148.
        super(null);
        
        this.site = site;
        this.movie = movie;
        
        setSize(preferedWidth, preferedHeight);
        setOpaque(false);
        
        playButton.setLocation(0, 4);
        playButton.setToolTipText(Local.get("mscMovieControllerToolTip"));
        playButton.setSize(18, 18);
        playButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {playButtonActionPerformed(e);}
        });
        add(playButton);
        
        frameSlider.setLocation(20, 4);
        frameSlider.setSize(128, 18);
        frameSlider.setMinorTickSpacing(17);
        frameSlider.setOpaque(false);
        frameSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {}
        });
        // Only drags seek the movie; values set through frameChange do not move it.
        frameSlider.addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseDragged(MouseEvent e)
            {frameSliderActionPerformed();}
            
            public void mouseMoved(MouseEvent e)
            {}
        });
        add(frameSlider);
        
        movie.addStartListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {playing = true; playButton.repaint();}   
        });
        
        movie.addDoneListener(new MovieDoneListener()
        {
            public void movieDone(boolean done)
            {playing = false; playButton.repaint();}
        });
    }
    
    public void frameChange(int frame, int frames)
    {
        frameSlider.setMaximum(frames);
        frameSlider.setValue(frame);
    }
    
    private void frameSliderActionPerformed()
    {
        // A movie of unknown length has a maximum of 0, and is left where it is.
        if (frameSlider.getMaximum() == 0)
            return;
        // Computed in long so that duration times slider value cannot overflow int; duration 1000,
        // value 32 and maximum 128 give frame 250.
        try
        {movie.setFrame((int)((long)movie.getDuration() * frameSlider.getValue() / frameSlider.getMaximum()));}
        catch (MyException me)
        {me.reportError();}
    }
    
    public int getPreferedHeight()
    {return preferedHeight;}
    
    public int getPreferedWidth()
    {return preferedWidth;}
    
    /**
     * Empty, so the panel draws nothing behind its two children.
     */
    protected void paintComponent(Graphics g)
    {
        
    }
    
    public void playButtonActionPerformed(ActionEvent e)
    {
        try
        {
            // The click acts only while the site's tool equals 1.
            if (site.getTool() == 1)
            {
                if (playing)
                    movie.pause();
                else
                    movie.play(false);
            }
        }
        catch (MyException me)
        {me.reportError();}
    }
    
    /**
     * Draws a play or pause glyph over the normal button face, chosen from the controller's
     * playing flag at paint time.
     */
    private static class PlayButton extends JButton
    {
        private static final long serialVersionUID = 42L;
        final MovieController controller;
        
        private PlayButton(MovieController controller)
        {this.controller = controller;}
        
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            
            g.setColor(Color.black);
            if (!controller.playing)
            {
                // Five columns at x 6 to 10, each a pixel shorter at both ends (y 4 to 12 down to
                // 8 to 8), form a right-pointing triangle.
                for (int i = 0; i < 5; i++)
                    g.drawLine(6 + i, 4 + i, 6 + i, 12  - i);
            }
            else
            {
                // Two bars, each two pixels wide, form the pause glyph.
                g.drawLine(6, 4, 6, 11);
                g.drawLine(7, 4, 7, 11);
                g.drawLine(9, 4, 9, 11);
                g.drawLine(10, 4, 10, 11);
            }
        }
    }
}
