package com.t4l.html;

import com.t4l.io.ResourceManager;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Basic interface for any HTML exporters in the system.
 */
public interface HTMLExporter
{
    /** Property name used to store canvas scaling mode. */
    public static final String KEY_CANVAS_SCALE = "html.canvas.scale";

    /** Constant for the 'Tile canvas fill' mode. */
    public static final int TILE_CANVAS_FILL = 0;
    /** Constant for the 'Scale canvas fill' mode. */
    public static final int SCALE_CANVAS_FILL = 1;

    /**
     * The way that the canvas should be displayed in relation to the app size; defaults to TILE_CANVAS_FILL.
     */
    public static int CANVAS_FILL_MODE = TILE_CANVAS_FILL;

    /**
     * HTML and canvas correspond in size.
     */
    public static int SCALE_TO_FIT = 3;

    /**
     * HTML scaled to the canvas width.
     */
    public static int SCALE_TO_WIDTH = 4;

    /**
     * Canvas displayed in the browser at the same size as on the canvas.
     */
    public static int NO_SCALING = 5;

    /**
     * The main HTML exporter routine. Exports the relevant canvas data into the given writer.
     * 
     * @param output
     *            the buffered writer to write the data to.
     * @param page
     *            the name of the page we will be creating
     * @param resources
     *            the collection of resources for the page
     * @param javascript
     *            the collection of javascript for the page
     * @param stylesheets
     *            the collection of stylesheets for the page
     * @param screenDimension
     *            size of the canvas
     */
    void exportHTML(final BufferedWriter output, String page, ResourceManager resources, JavaScriptManager javascript, StyleSheetManager stylesheets,
            Dimension screenDimension) throws IOException;

    /**
     * Returns the name of the exporter routine.
     * 
     * @return the name.
     */
    String getName();
}
