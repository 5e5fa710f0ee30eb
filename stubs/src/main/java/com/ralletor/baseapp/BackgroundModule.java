// Stand-in for the host framework's background module: a module without a view of its own.
package com.ralletor.baseapp;

public abstract class BackgroundModule extends BaseModule
{
}
