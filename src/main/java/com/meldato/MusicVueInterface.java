/*
 * Callback the player fragment registers with the music service so it can redraw when notified.
 */
package com.meldato;

public interface MusicVueInterface
{
	public abstract void statusChange();
	
}
