package basic.mbinterface;

import Wolf.site.SiteBase;

//==========================================================================================
/**Represents the value of a Wolf Basic PROJECT class variable.
 *
 * @see		basic.mbinterface.MBSiteClass
 * @see		Wolf.site.SiteBase
*/
public class MBSiteObject extends MBObject
{
    /**
     * Create a new MBSiteObject.
     *
     * @param mbwc the PROJECT class of this object
     * @param superObject the superclass object, may be null
     * @param base the site (not stored)
     */
    public MBSiteObject(final MBSiteClass mbwc,final MBObject superObject,final SiteBase base)
    {
        // No site reference is kept, because the PROJECT functions fetch the current site from the
        // applet each time.
        super(mbwc,superObject);
    }

    /**
     * Has no effect, since this object holds no site.
     */
    public void setSite(SiteBase base)
    { }
}
