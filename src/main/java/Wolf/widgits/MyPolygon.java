/*
 * A Polygon whose addPoint folds a vertex into the previous one when it extends the last edge in
 * the same direction. setOval and setRoundRect append a stepped ellipse outline through that
 * addPoint, and setSize rescales vertices within the bounding box. remove splices another polygon
 * in as a hole through a bridge, and union joins two outlines at a nearby vertex pair.
 */
package Wolf.widgits;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

public class MyPolygon extends Polygon implements Cloneable
{
    private static final long serialVersionUID = 42L;


    public MyPolygon()
    {
        super();
    }


    public MyPolygon(int [] xpoints, int [] ypoints, int npoints)
    {
        super(xpoints, ypoints, npoints);
    }
    
    
    /**
     * Elements must be Points; unlike the array constructor, this goes through the merging
     * addPoint.
     */
    public MyPolygon(Vector points)
    {
        for (int i=0; i<points.size(); i++)
          addPoint(((Point)points.elementAt(i)).x, ((Point)points.elementAt(i)).y);
    }


    public void addPoint(int x, int y)
    {
        if (npoints >= 2)
        {
            int x1 = xpoints[npoints - 1] - xpoints[npoints - 2];
            int y1 = ypoints[npoints - 1] - ypoints[npoints - 2];
            
            int x2 = x - xpoints[npoints - 1];
            int y2 = y - ypoints[npoints - 1];
            
            // A zero cross product means the points are collinear, and matching signs mean the new
            // point lies beyond the last one, not back along the edge. With (0,0),(2,0), adding
            // (5,0) moves the last point there, while adding (1,0) appends it.
            if (y1 * x2 == y2 * x1 && sign(y1) == sign(y2) && sign(x1) == sign(x2))
            {
                xpoints[npoints - 1] = x;
                ypoints[npoints - 1] = y;
                return;
            }
        }
        super.addPoint(x, y);
    }


    public Object clone()
    {return new MyPolygon(xpoints, ypoints, npoints);}


    /**
     * p's topmost vertex (first on ties) is bridged to the nearest vertex of this polygon that
     * lies no lower. p needs at least one vertex, and if no such vertex of this polygon exists
     * nothing changes.
     */
    public void remove(MyPolygon p)
    {
        int y = Integer.MAX_VALUE, k = -1;

        for (int i = 0; i < p.npoints; i++)
        {
            if (p.ypoints[i] < y)
              {k = i; y = p.ypoints[i];}
        }
        int x = p.xpoints[k];

        int j = -1, dist = Integer.MAX_VALUE;
        for (int i = 0; i < npoints; i++)
        {
            if (ypoints[i] <= y)
            {
                int idist = (ypoints[i]-y)*(ypoints[i]-y)+
                             (xpoints[i]-x)*(xpoints[i]-x);

                if (idist < dist)
                  {j = i; dist = idist;}
            }
        }
        if (j >= 0)
        {
            // The ring is this[0..j], p[k..end], p[0..k], this[j..end]; j and k repeat to close
            // the bridge, filling exactly npoints+p.npoints+2 slots.
            int [] nypoints = new int [npoints + p.npoints + 2];
            int [] nxpoints = new int [nypoints.length];

            int n = 0;
            for (int i =  0; i <= j ; i++)
              {nypoints[n] = ypoints[i]; nxpoints[n] = xpoints[i]; n++;}

            for (int i = k; i < p.npoints; i++)
              {nypoints[n] = p.ypoints[i]; nxpoints[n] = p.xpoints[i]; n++;}

            for (int i = 0; i <= k; i++)
              {nypoints[n] = p.ypoints[i]; nxpoints[n] = p.xpoints[i]; n++;}
            
            for (int i = j; i < npoints; i++)
              {nypoints[n] = ypoints[i]; nxpoints[n] = xpoints[i]; n++;}

            xpoints = nxpoints;  ypoints = nypoints;  npoints = xpoints.length;
        }
    }
    
    
    /**
     * Appends to any existing points. From the top point, each step moves right or down by the
     * error term, tracing the top-right quarter: a 4 by 4 oval at the origin gives
     * (2,0),(3,0),(3,1),(4,1),(4,2).
     */
    public void setOval(int left, int top, int width, int height)
    {
        int cx = left+width/2;
        int cy = top+height/2;
        int rx = width/2;
        int ry = height/2;

        int x, y, yt, xchange, ychange, ellipseError, twoASquare, twoBSquare;
        
        y = ry;
        xchange = ry*ry;
        ychange = rx*rx*(2*ry - 1);
        ellipseError = 0;
        
        twoASquare = 2*rx*rx;
        twoBSquare = 2*ry*ry;
        
        x = cx;
        yt = cy - y;
        addPoint(x, yt);
        
        if (rx < ry)
        {
            ellipseError += ychange;
            ychange -= twoASquare;
            y--;
            yt++;
            addPoint(x, yt);
        }
        
        while (y > 0)
        {
            if (ellipseError >= 0)
            {
                ellipseError -= xchange;
                xchange += twoBSquare;
                x++;
            }
            else
            {
                ellipseError += ychange;
                ychange -= twoASquare;
                y--;
                yt++;
            }
            addPoint(x, yt);
        }
        
        // Walking backwards keeps the outline continuous: mirroring about cy finishes the right
        // half, then mirroring about cx adds the left half.
        for (int i = npoints - 1; i >= 0; i--) addPoint(xpoints[i], 2*cy - ypoints[i]);
        for (int i = npoints - 1; i >= 0; i--) addPoint(2*cx - xpoints[i], ypoints[i]);
    }
    
    
    public void setRoundRect(int left, int top, int width, int height, int arcWidth, int arcHeight)
    {
        setOval(left, top, arcWidth, arcHeight);

        // Relies on setOval's point order on an empty polygon: the first half is the right side
        // and the middle half is the bottom.
        for (int i = 0; i < npoints/2; i++) xpoints[i] += width-arcWidth;
        for (int i = npoints/4; i < npoints*3/4; i++) ypoints[i] += height-arcHeight;
    }


    public void setSize(int width, int height)
    {
        getBounds();
        
        for (int i = 0; i < npoints; i++)
        {
            // Offsets from the left edge scale by width over the old width, with Math.max guarding
            // zero width. Left 10, old width 20 and new width 10 map x 30 to 20, and any overshoot
            // is clamped to the new edge.
            int n = bounds.x-width*(bounds.x-xpoints[i])/Math.max(1, bounds.width);
            if (n - bounds.x > width) n = bounds.x + width;
            xpoints[i] = n;
            
            n  = bounds.y-height*(bounds.y-ypoints[i])/Math.max(1, bounds.height);
            if (n - bounds.y > height) n = bounds.y + height;
            ypoints[i] = n;
        }
        bounds.width = width;
        bounds.height = height;
    }
    
    
    private int sign(int x)
    {
        if (x < 0) return -1;
          else if (x == 0) return 0;
            else return 1;
    }
    

    /**
     * Starting from both first vertices, this alternately moves to this polygon's vertex nearest
     * p's current one and to p's vertex nearest that, until the squared distance stops shrinking.
     * The pair found is locally closest, and both polygons need a vertex.
     */
    public MyPolygon union(MyPolygon p)
    {
        boolean done = false;
        int thisIndex = 0;
        int otherIndex = 0;
        int dist2 = (xpoints[thisIndex] - p.xpoints[otherIndex]) * (xpoints[thisIndex] - p.xpoints[otherIndex]) +
                      (ypoints[thisIndex] - p.ypoints[otherIndex]) * (ypoints[thisIndex] - p.ypoints[otherIndex]);
        while (!done)
        {
            done = true;
            for (int i = 0; i < npoints; i++)
            {
                int newDist2 = (xpoints[i] - p.xpoints[otherIndex]) * (xpoints[i] - p.xpoints[otherIndex]) +
                          (ypoints[i] - p.ypoints[otherIndex]) * (ypoints[i] - p.ypoints[otherIndex]);
                if (newDist2 < dist2)
                {
                    done = false;
                    dist2 = newDist2;
                    thisIndex = i;
                }
            }
            for (int i = 0; i < p.npoints; i++)
            {
                int newDist2 = (xpoints[thisIndex] - p.xpoints[i]) * (xpoints[thisIndex] - p.xpoints[i]) +
                          (ypoints[thisIndex] - p.ypoints[i]) * (ypoints[thisIndex] - p.ypoints[i]);
                if (newDist2 < dist2)
                {
                    done = false;
                    dist2 = newDist2;
                    otherIndex = i;
                }
            }
        }
        // Each ring runs from its chosen vertex round to itself, so the junction vertices repeat
        // and link the two outlines; neither input changes.
        MyPolygon result = new MyPolygon();
        for (int i = thisIndex; i < npoints; i++) result.addPoint(xpoints[i], ypoints[i]);
        for (int i = 0; i <= thisIndex; i++) result.addPoint(xpoints[i], ypoints[i]);
        for (int i = otherIndex; i < p.npoints; i++) result.addPoint(p.xpoints[i], p.ypoints[i]);
        for (int i = 0; i <= otherIndex; i++) result.addPoint(p.xpoints[i], p.ypoints[i]);
        return result;
    }
}
