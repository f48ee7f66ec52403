/*
 * Runnable whose run method does nothing at all.
 */
package com.lannotro.ftt;

class EmptyRunnable implements Runnable
{
    @Override
    public void run()   { }
}
