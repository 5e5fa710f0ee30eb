// Stand-in for the host framework's ModuleException: a module failed in its life cycle.
package com.ralletor.baseapp;

public class ModuleException extends Exception
{
    public ModuleException(String msg) { super(msg); }
}
