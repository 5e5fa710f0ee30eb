// Stand-in for the host framework's assertions.
package com.ralletor.util;

public class Assert
{
    public static void assertTrue(boolean condition, String message)
    {
        if (!condition)
            throw new IllegalStateException(message);
    }
}
