/*
 * Checked exception for node failures, holding either a text message or a wrapped cause such as a
 * JMS or I/O error.
 */
package net.dratebex.aranea.core;

public class AraneaException
    extends Exception
{

    private static final long serialVersionUID = 1L;
    
    public AraneaException(String messag)
    {
        super(messag);
    }

    public AraneaException( Throwable cause )
    {
        super(cause);
    }

}
