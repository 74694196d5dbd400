/*
 * Keeps one EglCore per parent EGL context in a static map, each holding an EGL display, a context
 * that shares objects with that parent, and a window surface over an Android Surface. create
 * builds and stores an instance only when the parent has no entry yet, and forContext looks it up.
 * destroy unbinds the instance if it is current on the calling thread, destroys its EGL objects,
 * releases the Surface and drops the map entry.
 */
package com.galvera.Galvera.encoding;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.galvera.Galvera.communication.GalveraNativeBridge;

import java.util.HashMap;

public final class EglCore
{
	EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	EGLContext eglContext = EGL14.EGL_NO_CONTEXT;  	
	EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private Surface outputSurface = null;
	
	private static HashMap<EGLContext, EglCore> contexts = null;
	
	private EglCore(EGLContext parentContext, Surface surface)
	{
		// A null surface ends construction here with a NullPointerException, before any EGL call.
		if (surface == null) { throw null; }
		
		outputSurface = surface;
		
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY); 
		if (eglDisplay == EGL14.EGL_NO_DISPLAY) { throw new RuntimeException("unable to get EGL14 display"); }

		// The bridge supplies both values, falling back to 4 and 2 when no value is set.
		int eglRenderableType = GalveraNativeBridge.getInt("egl-renderable-type", 4);
		int eglClientVersion = GalveraNativeBridge.getInt("egl-client-version", 2);
		
		// EGL_RECORDABLE_ANDROID asks for a config whose surface can feed a video encoder.
		int[] eglAttribs = {
			EGL14.EGL_RED_SIZE, 8,
			EGL14.EGL_GREEN_SIZE, 8,
			EGL14.EGL_BLUE_SIZE, 8,
			EGL14.EGL_RENDERABLE_TYPE, eglRenderableType,
			EGLExt.EGL_RECORDABLE_ANDROID, 1,
			EGL14.EGL_NONE };
		
		EGLConfig eglConfig = null;
		// Only one config is requested, so the first match the driver returns is used.
		EGLConfig[] eglConfigs = new EGLConfig[1];
		
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(eglDisplay, eglAttribs, 0, eglConfigs, 0, eglConfigs.length, numConfigs, 0) || numConfigs[0] == 0) { throw new RuntimeException("unable to find EGL config"); }
		eglConfig = eglConfigs[0];

	    int[] contextAttribs = {
	    	EGL14.EGL_CONTEXT_CLIENT_VERSION, eglClientVersion,
	    	EGL14.EGL_NONE };
	    
	    // Passing the parent as the share context lets this context use the parent's textures and
	    // buffers.
	    eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, parentContext, contextAttribs, 0);					
		if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) { throw new RuntimeException("null context"); }
				
		int[] surfaceAttribs = { EGL14.EGL_NONE };				
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, outputSurface, surfaceAttribs, 0);
		if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) { throw new RuntimeException("surface was null"); }
	}
	
	public static EglCore forContext(EGLContext context)
	{
		// Returns null before the first create and for any context with no entry.
		return contexts != null ? contexts.get(context) : null;
	}
	
	public static boolean create(EGLContext parentContext, Surface surface) 
	{
		if (contexts == null) { contexts = new HashMap<EGLContext, EglCore>(); }
		// When an entry already exists, nothing is built, the given surface is left untouched and
		// false is returned.
		if (contexts.get(parentContext) == null)
		{
			contexts.put(parentContext, new EglCore(parentContext, surface));
			return true;
		};
		return false;
	}
	
	public static void destroy(EGLContext context)
	{
		// Unknown contexts are ignored, so a repeated destroy does nothing.
		if (contexts == null || contexts.get(context) == null) { return; }
		EglCore eglHelper = contexts.get(context);
		if (eglHelper.eglDisplay != EGL14.EGL_NO_DISPLAY)
		{
			EGLContext currentContext = EGL14.eglGetCurrentContext();
			EGLSurface currentReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
			EGLSurface currentDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
			
	        // The context or surface must not be current when destroyed, so it is unbound first
	        // whenever the calling thread uses it.
	        if (currentContext != eglHelper.eglContext) 
	        {
	            // Make sure our EGLSurface is not current before destroying it.
	            if (currentDrawSurface == eglHelper.eglSurface || currentReadSurface == eglHelper.eglSurface)
	            {
		            EGL14.eglMakeCurrent(eglHelper.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	            }
	        } 
	        else 
	        {
	            // Make sure our EGLContext is not current before destroying it.
	            EGL14.eglMakeCurrent(eglHelper.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	        }
	        EGL14.eglDestroySurface(eglHelper.eglDisplay, eglHelper.eglSurface);
	        EGL14.eglDestroyContext(eglHelper.eglDisplay, eglHelper.eglContext);
		}
		// The Surface is released even when the display was already reset.
		eglHelper.outputSurface.release();
		eglHelper.eglDisplay = EGL14.EGL_NO_DISPLAY;
		eglHelper.eglContext = EGL14.EGL_NO_CONTEXT;
		eglHelper.eglSurface = EGL14.EGL_NO_SURFACE;
		eglHelper.outputSurface = null;
		contexts.remove(context);
	}
}
