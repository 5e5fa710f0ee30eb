// Stand-in for the host framework's module activation listener.
package com.ralletor.baseapp;

public interface BaseModuleActivationListener
{
    void moduleActivated(BaseModule oldModule, BaseModule newModule);
}
