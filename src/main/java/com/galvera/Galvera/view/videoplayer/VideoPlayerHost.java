/*
 * Empty marker interface, implemented by the generic video player view.
 */
package com.galvera.Galvera.view.videoplayer;

public interface VideoPlayerHost
{
}
