// Stand-in for the host framework's language manager: no bundle of its own, so a key is its own text.
package com.ralletor.afw.multilingual;

public class MultiLingualManager
{
    public static String translate(String key)
    {
        return key;
    }
}
