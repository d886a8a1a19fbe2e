/*
 * A single callback that hands the implementer a title string when a section is attached.
 */
package com.evvetro.listeners;

public interface OnTitleChangeListener
{
    public void onSectionAttached(String title);
}
