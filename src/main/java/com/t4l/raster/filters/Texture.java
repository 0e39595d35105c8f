package com.t4l.raster.filters;

import com.sun.glf.goodies.DirectionalLight;
import com.sun.glf.goodies.ElevationMap;
import com.sun.glf.goodies.LightOp;
import com.sun.glf.goodies.LitSurface;
import com.sun.glf.goodies.LitSurfaceType;
import com.t4l.image.ImageUtilities;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;

/**
 * This filter allows the rendering of lighting and shading effects onto the
 * target image using a user defined texture map. The relief features of the
 * texture map are used to calculate the angle of incidence of light over those
 * features.
 *
 * A default texture is bundled with this filter, but a custom texture may be
 * specified by URL.
 *
 */
public class Texture extends ImageFilter {

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static float DEFAULT_AMOUNT = 0.5f;

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static float DEFAULT_ANGLE = 0.0f; // RAD = DEG X ((2X3.14)/360)

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static URL DEFAULT_TEXTURE;

    /**
     * Holds this class's Class object for the resource lookup below.
     */
    static Class cachedClass;

    static {
	Class c = cachedClass;
	if (c == null) {
	    try {
		c = Class.forName("com.t4l.raster.filters.Texture");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	    cachedClass = c;
	}
	// Resolved once at class load, relative to this class's package, under
	// com/t4l/raster/filters/resources/textures/.
	DEFAULT_TEXTURE = c.getResource("resources/textures/bricks2.png");
    }

    /**
     * The amount of texture applied. This value is user defined.
     */
    float amount;

    /**
     * The angle of the light being projected onto the target image.
     */
    float angle;

    /**
     * The texture being used to apply lighting to the target image.
     */
    URL texture;

    /**
     * Get the String uniquely identifying this Object.
     *
     * @return value of name.
     */
    public String getName() {
        return  "fxTexture";
    }

    /**
     * Constructor default constructor establishes default filter settings.
     */
    public Texture() {
        this(DEFAULT_AMOUNT, DEFAULT_ANGLE, DEFAULT_TEXTURE);
    }

    /**
     * Constructor allows creation of a Texture Filter with specific settings.
     *
     * @param amount is the amount or intensity of the texture relief.
     * @param angle is the angle of incidence for the light being projected on
     * the texture.
     * @param texture is the URL of the texture being used to add the
     * effect.
     */
    public Texture(float amount, float angle, URL texture) {
        this.amount = amount;
        this.angle = angle;
        this.texture = texture;
    }

    /**
     * Set the value of amount.
     *
     * @param amount value of amount.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * Get the value of amount.
     *
     * @return value of amount.
     */
    public float getAmount() {
        return  amount;
    }

    /**
     * Get the value of angle.
     *
     * @return value of angle.
     */
    public float getAngle() {
        return  angle;
    }

    /**
     * Set the value of angle.
     *
     * @param angle value of angle.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Get the value of texture.
     *
     * @return value of texture.
     */
    public URL getTexture() {
        return  texture;
    }

    /**
     * Set the value of texture.
     *
     * @param texture value of texture.
     */
    public void setTexture(URL texture) {
        this.texture = texture;
    }

    /**
     * @param bi the data.
     * @param preview the image to filter
     * @param rect
     * @param maginification 1.0 means 1:1.
     * @return true if the data was filtered, false otherwise.
     */
    public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification) {
        float originalAmount = amount;

        // The preview runs with amount scaled by magnification, and the user's value is restored
        // right after.
        amount *= maginification;

        filter(preview);
        amount = originalAmount;
        return  true;
    }

    /**
     * Filter the image according to the criteria specified.
     *
     * @param bi the image to filter.
     */
    public void filter(BufferedImage bi) {
	
	
        // Maps amount to elevation height: 0 gives 1, 0.5 gives 5, and 1 gives 10.
        int height = (int) (amount * 9) + 1;
        // The angle is in radians, offset by 1.5π. An angle of 0 gives the light vector (0, 1, 1).
        double lightangle = angle - Math.PI*1.5;

	// A null texture is replaced by the default and kept in the field, so getTexture() then
	// returns the default.
	if (texture == null) texture = DEFAULT_TEXTURE;
	BufferedImage texImage = ImageUtilities.createBufferedImage(texture);
	// If the chosen texture cannot be loaded, the bundled default is used instead.
	if (texImage == null) {
	    texImage = ImageUtilities.createBufferedImage(DEFAULT_TEXTURE);
	}

        // Define a directional light and surface
        int lightIntensity = 2;
        double[] lightVector = {Math.cos(lightangle), Math.sin(lightangle), 1};
        DirectionalLight dl = new DirectionalLight(lightVector, lightIntensity, Color.white);
        ElevationMap map = new ElevationMap(texImage, true, height);
        LitSurfaceType surface = LitSurfaceType.NORMAL;
        LitSurface litSurface = new LitSurface(0.0, surface, map);
        litSurface.addLight(dl);

        // Perform the light operations
        LightOp lightOp = new LightOp(litSurface);
        // Source and destination are the same image, so bi is changed in place.
        lightOp.filter(bi, bi);

        // The texture image is handed back to ImageUtilities once lighting is done.
        ImageUtilities.checkinImage(texImage);
    }

    /**
     * Return an instance of a Texture with the same preset values.
     *
     * @return an instance of a Texture with the same preset values.
     */
    public Object clone() throws CloneNotSupportedException {
        Texture clonee = new Texture(amount, angle, texture);

        return  clonee;
    }
}
