package com.syrotor.marker;

/**
 * Marks an app object that listens for AppRight setting changes. It declares no methods: the
 * loaded code reaches its listener through a proxy of its own interface.
 */
public interface Marker {
}
