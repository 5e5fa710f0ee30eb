// Stand-in for the toolset's ValidationException: a data object refused a value.
package com.ralletor.toolset.core.data;

public class ValidationException extends Exception
{
    public ValidationException(String msg) { super(msg); }
}
