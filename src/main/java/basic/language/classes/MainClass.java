/*
 * Declares the BASIC class named MAIN; its constructor does nothing.
 */
package basic.language.classes;

import basic.language.BASICClass;

public class MainClass extends BASICClass
{

    public MainClass ()
    {
    }

    public String
    getName ()
    {
        return "MAIN";
    }

}
