package com.t4l.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Retrieve strings from a resource bundle. This class provides convenience
 * methods to retrieve strings from a resource bundle. It also implements a
 * simple variable substitution system.
 * 
 */

public class Strings
{

    // * * * * CONSTRUCTORS

    /**
     * Provide an empty constructor, in case someone doesn't want to set a
     * resource bundle up for the class right off the bat
     */
    public Strings ()
    {
    }

    /**
     * Construct an object given a ResourceBundle object. The bundle's locale
     * will be used as the initial locale.
     */
    public Strings (ResourceBundle res)
    {
        this.res = res;
        // The locale is taken from the bundle before initialize, so the check in get finds the
        // same locale and keeps this bundle.
        this.locale = res.getLocale ();
        initialize ();
    }

    /**
     * Construct an object given a ResourceBundle object and a Locale.
     */
    public Strings (ResourceBundle res, Locale locale)
    {
        this.res = res;
        // If this locale differs from the one the bundle reports, the first get inside
        // initialize reloads the bundle's own base name for it.
        this.locale = locale;
        initialize ();
    }

    // * * * * EXTERNALLY AVAILABLE METHODS

    /*******************************************************************************
     * Load variable names from resource bundle. This method assumes that the
     * resource bundle has an entry for "argumentKeys", which is a whitespace
     * separated list of argument tokens. For example, to substitute numeric
     * arguments, you could use a list like this: "^1 ^2 ^3 ... ^9". Be sure to
     * see to it that the actual argument strings don't contain these
     * substrings. If no "argumentKeys" entry is found, the default is to use
     * the list above.
     ******************************************************************************/
    private void initialize ()
    {

        // The token list is read through get, so a differing locale already swaps the bundle here.
        // A missing entry, a non-String value or no bundle all yield null and the default tokens.
        String keys = get ("argumentKeys");
        if (keys == null)
            keys = "^1 ^2 ^3 ^4 ^5 ^6 ^7 ^8 ^9";

        // Parse it up, and turn it into the argumentKey array
        StringTokenizer t = new StringTokenizer (keys);
        int ctr = 0;

        // The list may hold at most nine tokens, the length of argumentKey. Entries past a shorter
        // list keep the tokens from an earlier call.
        while ( t.hasMoreTokens () )
            argumentKey[ ctr++ ] = t.nextToken ();
    }

    /**
     * Return the current locale.
     */
    public Locale getLocale ()
    {

        return (locale);
    }

    /*******************************************************************************
     * Change the locale associated with this object.
     ******************************************************************************/
    public void setLocale (Locale locale)
    {

        this.locale = locale;
        // Only the locale changes here. When a bundle is set, the get inside initialize reloads it
        // for the new locale.
        initialize ();
    }

    /**
     * Gets the resourceBundle for this object.
     */
    public ResourceBundle getResourceBundle ()
    {

        return (res);
    }

    /**
     * Sets the resourceBundle for this object.
     */
    public void setResourceBundle (ResourceBundle res)
    {

        this.res = res;
        this.locale = res.getLocale ();
        initialize ();
    }

    /**
     * Set the name of the resource bundle, and use the default locale. This
     * method is useful for switching resource bundles on the fly.
     */
    public void setResourceBundle (String path)
    {
        // On failure the previous bundle, locale and tokens are all kept.
        try
        {
            res = ResourceBundle.getBundle (path);
        }
        catch ( MissingResourceException e )
        {
            System.out.println ( "Unable to load resource file at " + path );
            System.out.println ( e.toString () );
            return;
        }
        this.locale = res.getLocale ();
        initialize ();
    }

    /*******************************************************************************
     * Get a literal string from the resource bundle. This is a convenience
     * <b>synonym</b> method, and it just turns around and calls <b>get</b>.
     * 
     * @param key
     *            the key to the string in the bundle
     * @return <b>String</b> the string, if found in the bundle, or null
     ******************************************************************************/
    public String getString (String key)
    {
        return ( get ( key ) );
    }

    /**
     * Get a literal string from the resource bundle.
     * @param key
     *            the key to the string in the bundle
     * @return <b>String</b> the string, if found in the bundle, or null
     */
    public String get ( String key )
    {
        if ( res == null )
            return null;

        // If the locale differs from the bundle's one, reload the
        // bundle's base name for it, falling back to the default locale
        if ( res.getBaseBundleName () != null && !Objects.equals ( locale, res.getLocale () ) )
        {
            // Locales are compared by value, so a distinct but equal Locale object keeps the
            // bundle. A bundle that was not loaded by name has no base name and is kept.
            try
            {
                res = ResourceBundle.getBundle ( res.getBaseBundleName (), locale );
            }
            catch ( MissingResourceException e )
            {
                // If this default lookup also fails, its MissingResourceException propagates out
                // of get.
                res = ResourceBundle.getBundle ( res.getBaseBundleName () );
            }
            // After a fallback the stored locale becomes the bundle's, so getLocale may differ
            // from what setLocale was given.
            locale = res.getLocale ();
        }

        try
        {
            // A missing key throws MissingResourceException and a non-String value throws
            // ClassCastException; both become null.
            return ( (String) res.getObject ( key ) );
        }
        catch ( Exception e )
        {
            return ( null );
        }
    }

    /**
     * Get a formatted string from the resource bundle.
     * 
     * @param key
     *            the key to the string in the bundle
     * @return <b>String</b> the string, if found in the bundle, or null
     */
    public String get (String key, String arg1, String arg2, String arg3)
    {
        // A null argument is substituted as the text "null".
        return ( get ( key, new String[] { arg1, arg2, arg3, } ) );
    }

    /**
     * Get a formatted string from the resource bundle.
     * 
     * @param key
     *            the key to the string in the bundle
     * @return <b>String</b> the string, if found in the bundle, or null
     */
    public String get (String key, String arg1, String arg2, String arg3,
                    String arg4)
    {
        return ( get ( key, new String[] { arg1, arg2, arg3, arg4, } ) );
    }

    /**
     * Get a formatted string from the resource bundle.
     * 
     * @param key
     *            the key to the string in the bundle
     * @param arguments
     *            String array containing argument strings to substitute
     * @return <b>String</b> the string, if found in the resource bundle, or
     *         null
     */
    public String get (String key, String[] arguments)
    {
        if ( res == null )
            return ( null );

        // First get the string
        String myString = get ( key );
        // A missing key gives null before any substitution. Below, every occurrence of
        // argumentKey[n] is replaced by arguments[n], in order: "Saved ^1 of ^2" with {"3", "5"}
        // gives "Saved 3 of 5". arguments must not outnumber the loaded tokens. The search resumes
        // at i plus the argument's length in the rewritten string, and later tokens scan text already
        // substituted, so an argument holding a later token is rewritten again.
        if ( myString == null )
            return ( null );

        // Then do the substitutions
        for ( int argIndex = 0; argIndex < arguments.length; argIndex++ )
            for ( int i = myString.indexOf ( argumentKey[ argIndex ] ); i != -1; i = myString
                            .indexOf ( argumentKey[ argIndex ],
                                            i + ( "" + arguments[ argIndex ] ).length () ) )
                myString = myString.substring ( 0, i ) + arguments[ argIndex ]
                                + myString.substring ( i
                                                + argumentKey[ argIndex ].length () );

        return ( myString );
    }

    /**
     * Typed convenience overloads for getting formatted strings.
     */
    public String get (String key, String arg)
    {
        // Every typed overload turns its values into text by string concatenation: a null String
        // becomes "null", and 2.5f becomes "2.5".
        return ( get ( key, new String[] { "" + arg } ) );
    }

    public String get (String key, String arg1, String arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, String arg1, int arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, String arg1, float arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, String arg1, double arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, String arg1, char arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, int arg)
    {
        return ( get ( key, new String[] { "" + arg } ) );
    }

    public String get (String key, int arg1, String arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, int arg1, int arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, int arg1, float arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, int arg1, double arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, int arg1, char arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, float arg)
    {
        return ( get ( key, new String[] { "" + arg } ) );
    }

    public String get (String key, float arg1, String arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, float arg1, int arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, float arg1, float arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, float arg1, double arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, float arg1, char arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, double arg)
    {
        return ( get ( key, new String[] { "" + arg } ) );
    }

    public String get (String key, double arg1, String arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, double arg1, int arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, double arg1, float arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, double arg1, double arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, double arg1, char arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, char arg)
    {
        return ( get ( key, new String[] { "" + arg } ) );
    }

    public String get (String key, char arg1, String arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, char arg1, int arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, char arg1, float arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, char arg1, double arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    public String get (String key, char arg1, char arg2)
    {
        return ( get ( key, new String[] { "" + arg1, "" + arg2 } ) );
    }

    // * * * * INSTANCE VARIABLES

    /** Current locale of this set of strings. */
    Locale locale;

    /** Resources used by this object */
    ResourceBundle res;

    /** Tokens replaced by the arguments, indexed by argument position. */
    private String[] argumentKey = new String[9];

}
