/*
 * Lifecycle calls a method panel receives: startup with a query transaction, then shutdown.
 */
package com.vallavio.aberdeen.interop.tools.query;

public interface MethodPanel
{
    public abstract void methodPanelStartup(QueryTransaction transaction);
    
    public abstract void methodPanelShutdown();
}
