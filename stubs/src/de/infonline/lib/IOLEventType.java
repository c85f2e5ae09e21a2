/*
 * Stand-in for the event types of the INFOnline (IVW) measurement library, which no public
 * registry serves: only the types the app logs.
 */
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared,
    ViewDisappeared
}
