package Paint;

import java.awt.Graphics;

/**
 * Pixel-based drawing routines for lines, ovals and rectangles of a given line width.
 */
public class PaintGraphics {

    public PaintGraphics() {
        super();
    }

    public static void drawLine(Graphics g, int lw, int x1, int y1, int x2, int y2) {
        // Swap the endpoints so that x1 <= x2, and for vertical lines also y1 <= y2; every branch
        // below steps only in the positive x or y direction.
        if (((x1 == x2) && (y1 > y2)) || (x1 > x2)) {      // order the coordinates
            int t = x1;
            x1 = x2;
            x2 = t;
            t = y1;
            y1 = y2;
            y2 = t;
        }

        if (x1 != x2) {                                       // non vertical lines
            int d, incr1, incr2, y, incrp, x;

            // This is Bresenham's midpoint method with a square pen of side lw. For example, (0,0)
            // to (4,2) gives dy=2 and dx=4, so d=0, incr1=4 and incr2=-4.
            int dy = Math.abs(y2 - y1);
            int dx = (x2 - x1);

            if (dy <= dx) {                                   // slope <= 45 degrees
                d = 2 * dy - dx;
                incr1 = 2 * dy;
                incr2 = 2 * (dy - dx);

                if (y2 < y1) {
                    incrp = -1;
                } else {
                    incrp = 1;
                }

                y = y1;
                g.fillRect(x1, y, lw, lw);                    // draw first square
                // From here on, lw is the offset from a pen square's top-left corner to its far
                // edge (lw-1). Each step draws only the newly exposed edge of the moved square,
                // because the rest overlaps the previous square.
                lw--;

                for (x = x1; x < x2; ) {                        // draw the middle squares
                    x++;
                    if (d < 0) {
                        d += incr1;
                    } else {
                        // A diagonal step also exposes a horizontal row of the square: the top row
                        // when moving up and the bottom row when moving down.
                        y += incrp;
                        // lw is adjusted for
                        // diagonal lines
                        if (lw > 0) {
                            // turned or slanted
                            // lines
                            if (incrp < 0) {
                                g.drawLine(x, y, x + lw - 1, y);
                            } else {
                                g.drawLine(x, y + lw, x + lw - 1, y + lw);
                            }
                        }
                        d += incr2;
                    }
                    g.drawLine(x + lw, y, x + lw, y + lw);      // draw the square

                }
            } else {                                          // slope > 45 degrees

                // Steep lines are stepped along y, so the endpoints are swapped again to make y1
                // <= y2. x may then decrease, which incrp handles.
                if (y2 < y1) {
                    int t = y2;
                    y2 = y1;
                    y1 = t;
                    t = x2;
                    x2 = x1;
                    x1 = t;
                }
                d = 2 * dx - dy;
                incr1 = 2 * dx;
                incr2 = 2 * (dx - dy);

                x = x1;
                g.fillRect(x, y1, lw, lw);    // draw first square
                lw--;

                if (x2 < x1) {
                    incrp = -1;
                } else {
                    incrp = 1;
                }

                for (y = y1; y < y2; ) {// draw middle squares
                    y++;
                    // adjustments for diagonal lines
                    if (d < 0) {
                        d += incr1;
                    } else {
                        x += incrp;
                        if (lw > 0) {
                            if (incrp < 0) {
                                g.drawLine(x, y, x, y - 1 + lw);
                            } else {
                                g.drawLine(x + lw, y, x + lw, y - 1 + lw);
                            }
                        }
                        d += incr2;
                    }
                    g.drawLine(x, y + lw, x + lw, y + lw);      // draw square
                }
            }
        } else {                                              // vertical line

            if (y2 < y1) {
                int t = y2;
                y2 = y1;
                y1 = t;
            }
            // Each of the lw columns runs down to y2 + lw - 1 so that the last pen square is fully
            // covered, matching the square-pen ends of the sloped branches.
            for (int i = 0; i < lw; i++) {
                g.drawLine((x1 + i), y1, (x1 + i), y2 + lw - 1);
            }

        }
    }

    /**
     * Outlines an ellipse whose bounding box is exactly w by h pixels starting at (left, top),
     * with a ring lw pixels thick. A zero width or height draws nothing.
     */
    public static void drawOval(Graphics g, int lw, int left, int top, int w, int h) {

        if ((w == 0) || (h == 0)) {
            return;
        }

        // o_a, o_b correspond directly to the equation of the same name defining the ellipse
        int o_a = w / 2;
        // Two centres let even sizes mirror about a half-pixel centre. For w = 6: o_a = 3, cxl =
        // left+3 and cxr = left+2, so cxl - 3 = left and cxr + 3 = left+5, the last column. For
        // odd w both centres coincide.
        int cxl = left + o_a; // center x left
        int cxr;
        if (odd(w)) {
            cxr = cxl; // center x right
        } else {
            cxr = cxl - 1;
        }

        int o_b = h / 2;
        int cyt = top + o_b; // center y top
        int cyb; // center y bottom
        if (odd(h)) {
            cyb = cyt;
        } else {
            cyb = cyt - 1;
        }

        int o_x = 0;
        int o_y = o_b;
        // This is the midpoint decision value at (1, b - 1/2), scaled by 4 to stay in integers.
        int o_dl = 4 * o_b * (o_b - o_a * o_a) + o_a * o_a;

        // When the ring is at least half the width or height, no hole is left, so the solid
        // ellipse is drawn instead.
        if (lw * 2 >= h || lw * 2 >= w) { // lw occupies whole rectangle
            fillOval(g, left, top, w, h);
            return;
        }

        // separate case for single pixel width case
        if (lw == 1) {
            // Region 1 runs while the curve's slope magnitude is below 1 and steps x each time.
            // Region 2 then steps y until it reaches the horizontal axis.
            plot(g, cxl - o_x, cyt - o_y);
            plot(g, cxr + o_x, cyt - o_y);
            plot(g, cxl - o_x, cyb + o_y);
            plot(g, cxr + o_x, cyb + o_y);

            // region 1
            while (o_a * o_a * (2 * o_y - 1) > 2 * o_b * o_b * (o_x + 1)) {
                if (o_dl < 0) {
                    o_dl += 4 * o_b * o_b * (2 * o_x + 3);
                    o_x++;
                } else {
                    o_dl += 4 * (o_b * o_b * (2 * o_x + 3) + o_a * o_a * (2 - 2 * o_y));
                    o_x++;
                    o_y--;
                }
                plot(g, cxl - o_x, cyt - o_y);
                plot(g, cxr + o_x, cyt - o_y);
                plot(g, cxl - o_x, cyb + o_y);
                plot(g, cxr + o_x, cyb + o_y);
            }

            // region 2
            o_dl = o_b * o_b * (2 * o_x + 1) * (2 * o_x + 1)
                    + 4 * o_a * o_a * ((o_y - 1) * (o_y - 1) - o_b * o_b);
            // The decision value was restarted at the midpoint (x + 1/2, y - 1), again scaled by
            // 4, because region 2 steps along y.
            while (o_y > 0) {
                if (o_dl < 0) {
                    o_dl += 4 * (o_b * o_b * (2 * o_x + 2) + o_a * o_a * (3 - 2 * o_y));
                    o_x++;
                    o_y--;
                } else {
                    o_dl += 4 * o_a * o_a * (3 - 2 * o_y);
                    o_y--;
                }
                plot(g, cxl - o_x, cyt - o_y);
                plot(g, cxr + o_x, cyt - o_y);
                plot(g, cxl - o_x, cyb + o_y);
                plot(g, cxr + o_x, cyb + o_y);
            }

            // separate loop needed when top and bottom are identical
            // and oval is one-pixel thick
            if (cyt == cyb) {
                // For odd heights both centres share the middle row; its outermost pixels are
                // placed exactly o_a from the centres.
                plot(g, cxl - o_a, cyt);
                plot(g, cxr + o_a, cyt);
            }

            return;
        }

        // i_a, i_b so equations apply identically for outer and inner ovals
        // i_dl corresponds directly with o_dl in region 1 on outer oval

        int i_a = o_a - lw;
        // The inner ellipse is smaller by lw on each semi-axis and gains one column back for odd
        // widths only. This lets the inner and outer curves be stepped by the same equations.
        if (odd(w)) {
            i_a++;
        }
        int i_b = o_b - lw;
        int i_x = 0;
        int i_px = 0, o_px = 0; // previous x positions, since line segments are created 2 at a time
        int i_y = i_b;
        int i_dl = 4 * i_b * (i_b - i_a * i_a) + i_a * i_a;

        // Each ellipse switches from region 1 to region 2 independently, so each keeps its own
        // flag.
        boolean o_region1 = true, i_region1 = true;

        scanLine(g, cxl - o_x, cxr + o_x, cyt - o_y); // plot top
        scanLine(g, cxl - o_x, cxr + o_x, cyb + o_y); // plot bottom

        // Each pass advances the outer ellipse by exactly one scanline and then fills the row just
        // finished.
        while (o_y > 0) {
            // draw outer ellipse until next scanline y decreases
            // move to next scanline
            for (int lasty = o_y; lasty == o_y; ) {
                // The loop repeats until o_y changes. The region-switch step leaves o_y unchanged,
                // so the loop runs again after it. o_px keeps the x reached on the finished row.
                if (o_region1) {
                    if (o_a * o_a * (2 * o_y - 1) > 2 * o_b * o_b * (o_x + 1)) {
                        if (o_dl < 0) {
                            o_dl += 4 * o_b * o_b * (2 * o_x + 3);
                            o_px = o_x;
                            o_x++;
                        } else {
                            o_dl += 4 * (o_b * o_b * (2 * o_x + 3) + o_a * o_a * (2 - 2 * o_y));
                            o_px = o_x;
                            o_x++;
                            o_y--;
                        }
                    } else {
                        o_region1 = false;
                        o_dl = o_b * o_b * (2 * o_x + 1) * (2 * o_x + 1)
                                + 4 * o_a * o_a * ((o_y - 1) * (o_y - 1) - o_b * o_b);
                    }
                }
                if (!o_region1) {
                    if (o_dl < 0) {
                        o_dl += 4 * (o_b * o_b * (2 * o_x + 2) + o_a * o_a * (3 - 2 * o_y));
                        o_px = o_x;
                        o_x++;
                        o_y--;
                    } else {
                        o_dl += 4 * o_a * o_a * (3 - 2 * o_y);
                        o_px = o_x;
                        o_y--;
                    }
                }
            }
            // check whether the inner oval has been reached on this scanline
            if (o_y < i_b) {
                // advance to next inner to generate matching segments in the right quadrants
                for (int lasty = i_y; lasty == i_y; ) {
                    if (i_region1) {
                        if (i_a * i_a * (2 * i_y - 1) > 2 * i_b * i_b * (i_x + 1)) {
                            if (i_dl < 0) {
                                i_dl += 4 * i_b * i_b * (2 * i_x + 3);
                                i_px = i_x;
                                i_x++;
                            } else {
                                i_dl += 4 * (i_b * i_b * (2 * i_x + 3) + i_a * i_a * (2 - 2 * i_y));
                                i_px = i_x;
                                i_x++;
                                i_y--;
                            }
                        } else {
                            i_region1 = false;
                            i_dl = i_b * i_b * (2 * i_x + 1) * (2 * i_x + 1)
                                    + 4 * i_a * i_a * ((i_y - 1) * (i_y - 1) - i_b * i_b);
                        }
                    }
                    if (!i_region1) {
                        if (i_dl < 0) {
                            i_dl += 4 * (i_b * i_b * (2 * i_x + 2) + i_a * i_a * (3 - 2 * i_y));
                            i_px = i_x;
                            i_x++;
                            i_y--;
                        } else {
                            i_dl += 4 * i_a * i_a * (3 - 2 * i_y);
                            i_px = i_x;
                            i_y--;
                        }
                    }
                }

                // o_y has already moved to the next row, so it is raised by one to draw the
                // finished row and restored afterwards. Within the inner ellipse's height, each
                // half of the row gets a segment from the outer to the inner curve, leaving the
                // hole.
                o_y++;
                i_y++;
                scanLine(g, cxl - o_px, cxr - i_px, cyt - o_y);
                scanLine(g, cxl + i_px, cxr + o_px, cyt - o_y); // horizontal sym
                scanLine(g, cxl - o_px, cxr - i_px, cyb + o_y);
                scanLine(g, cxl + i_px, cxr + o_px, cyb + o_y); // horizontal sym
                o_y--;
                i_y--;
            } else {
                // Rows above the inner ellipse's top lie wholly in the ring, so the full width is
                // drawn.
                o_y++;
                scanLine(g, cxl - o_px, cxr + o_px, cyt - o_y); // top
                scanLine(g, cxl - o_px, cxr + o_px, cyb + o_y); // bottom
                o_y--;
            }
        }
        // middle scanline when top and bottom centers coincide
        if (cyt == cyb) {
            // Uses the x values left from the last scanline, for the middle row that exists only
            // for odd heights.
            scanLine(g, cxl - o_px, cxr - i_px, cyt);
            scanLine(g, cxl + i_px, cxr + o_px, cyt); // horizontal symmetry
        }
    }

    /**
     * Draws lw-thick bands inside the inclusive box from (x, y) to (x + w, y + h), since
     * Graphics.drawLine includes both endpoints.
     */
    public static void drawRect(Graphics g, int lw, int x, int y, int w, int h) {

        int x2 = x + w;
        int y2 = y + h;
        int s; // width of loop w/ respect to h and w

        // if w or h is less lw, then the ends of the rectangle
        // should be the width of the box
        if (h < lw) {
            // The top band is min(h, lw) rows. The bottom band is lw rows, or h - lw rows when the
            // bands would meet, and nothing when that is not positive. For h = 10 and lw = 3: top
            // rows y..y+2, bottom rows y+8..y+10, and the sides span y+3..y+7.
            s = h;
        } else {
            s = lw;
        }
        for (int i = 0; i < s; i++) {
            g.drawLine(x, y + i, x2, y + i);     // top
        }
        if (h < lw + lw) {
            s = h - lw;
        } else {
            s = lw;
        }
        for (int i = 0; i < s; i++) {
            g.drawLine(x, y2 - i, x2, y2 - i);   // bottom
        }

        y += lw;
        y2 -= lw;

        // Once the bands meet or cross, no room is left for the sides.
        if (y > y2) {
            return;
        }

        if (w < lw) {
            s = w;
        } else {
            s = lw;
        }
        for (int i = 0; i < s; i++) {
            g.drawLine(x + i, y, x + i, y2);     // left side
        }
        if (w < lw + lw) {
            s = w - lw;
        } else {
            s = lw;
        }
        for (int i = 0; i < s; i++) {
            g.drawLine(x2 - i, y, x2 - i, y2);   // right side
        }
    }

    /**
     * Fills the same w by h ellipse as drawOval, with one horizontal span per step, mirrored to
     * the top and bottom halves.
     */
    public static void fillOval(Graphics g, int left, int top, int w, int h) {
        if ((w == 0) || (h == 0)) {
            return;
        }

        // o_a, o_b correspond directly to the equation of the same name defining the ellipse
        int o_a = w / 2;
        int cxl = left + o_a; // center x left
        int cxr;
        if (odd(w)) {
            cxr = cxl; // center x right
        } else {
            cxr = cxl - 1;
        }
        int o_b = h / 2;
        int cyt = top + o_b; // center y top
        int cyb;
        if (odd(h)) {
            cyb = cyt; // center y bottom
        } else {
            cyb = cyt - 1;
        }

        int o_x = 0;
        int o_y = o_b;
        int o_dl = 4 * o_b * (o_b - o_a * o_a) + o_a * o_a;

        g.drawLine(cxl - o_x, cyt - o_y, cxr + o_x, cyt - o_y); // plot top
        g.drawLine(cxl - o_x, cyb + o_y, cxr + o_x, cyb + o_y); // plot bottom

        // region 1
        while (o_a * o_a * (2 * o_y - 1) > 2 * o_b * o_b * (o_x + 1)) {
            if (o_dl < 0) {
                o_dl += 4 * o_b * o_b * (2 * o_x + 3);
                o_x++;
            } else {
                o_dl += 4 * (o_b * o_b * (2 * o_x + 3) + o_a * o_a * (2 - 2 * o_y));
                o_x++;
                o_y--;
            }
            g.drawLine(cxl - o_x, cyt - o_y, cxr + o_x, cyt - o_y);
            g.drawLine(cxl - o_x, cyb + o_y, cxr + o_x, cyb + o_y);
        }

        // region 2
        o_dl = o_b * o_b * (2 * o_x + 1) * (2 * o_x + 1) + 4 * o_a * o_a * ((o_y - 1) * (o_y - 1) - o_b * o_b);
        while (o_y > 0) {
            if (o_dl < 0) {
                o_dl += 4 * (o_b * o_b * (2 * o_x + 2) + o_a * o_a * (3 - 2 * o_y));
                o_x++;
                o_y--;
            } else {
                o_dl += 4 * o_a * o_a * (3 - 2 * o_y);
                o_y--;
            }
            g.drawLine(cxl - o_x, cyt - o_y, cxr + o_x, cyt - o_y);
            g.drawLine(cxl - o_x, cyb + o_y, cxr + o_x, cyb + o_y);
        }

        // middle scanline when top and bottom centers coincide
        if (cyt == cyb) {
            g.drawLine(cxl - o_x, cyt, cxr + o_x, cyt);
        }
    }

    /**
     * Returns true if the specified number is odd
     *
     * @param x Number to test
     * @return True if x is odd
     */
    public static boolean odd(int x) {
        // The bit test also gives the right answer for negative numbers, where x % 2 would be -1.
        if ((x & 1) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draws a single pixel
     *
     * @param g Graphics to draw on
     * @param x x coordinate
     * @param y y coordinate
     */
    public static void plot(Graphics g, int x, int y) {
        // A zero-length drawLine sets exactly one pixel.
        g.drawLine(x, y, x, y);
    }

    public static void scanLine(Graphics g, int l, int r, int y) {
        // Both ends are inclusive, and l may exceed r, as with the two centres of an even width at
        // x offset 0.
        g.drawLine(l, y, r, y);
    }

}
