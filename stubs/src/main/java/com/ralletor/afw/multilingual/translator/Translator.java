// Stand-in for the host framework's translator: reads the ResourceBundle named after the class.
package com.ralletor.afw.multilingual.translator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Translator
{
    private ResourceBundle bundle;

    private Translator(Class<?> c)
    {
        try
        {
            bundle = ResourceBundle.getBundle(c.getName());
        }
        catch (MissingResourceException e)
        {
            bundle = null;
        }
    }

    public static Translator getInstanceFor(Class<?> c)
    {
        return new Translator(c);
    }

    public String translate(String key)
    {
        return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    /** Replaces the %word% placeholders of the text in order with the arguments. */
    public String translate(String key, String[] args)
    {
        String text = translate(key);
        for (String arg : args)
            text = text.replaceFirst("%[^%\\s]+%", java.util.regex.Matcher.quoteReplacement(arg));
        return text;
    }
}
