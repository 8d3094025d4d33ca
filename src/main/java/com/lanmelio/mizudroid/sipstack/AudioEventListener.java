/*
 * Declares no methods; AudioRouteManager keeps one as its listener, and clearListener resets it to
 * null.
 */
package com.lanmelio.mizudroid.sipstack;

public interface AudioEventListener {
}
