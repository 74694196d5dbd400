/*
 * Wraps a MediaCodec encoder for video (type 0) or audio (type 1), built from bridge settings.
 * initialize builds and saves a format and configure creates the codec and applies it. In surface
 * mode, createSurface binds an EglCore to the codec's input surface and start waits for it before
 * starting the codec. Each frame then goes through getInputBuffer, getInputIndex and queueInput,
 * and flush sends end of stream. In surface mode, frames are presented through EGL swaps rather
 * than queued buffers, and lastTimestamp gates every submission.
 */
package com.galvera.Galvera.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLExt;
import android.view.Surface;

import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.device.GalveraLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class MediaEncoder
{
	int trackIndex = 0;
	public int type = -1;
	public boolean ready = false;
	MediaCodec codec = null;
	MediaCodec.BufferInfo bufferInfo = null;
	private ByteBuffer[] inputBuffers = null;
	ByteBuffer[] outputBuffers = null;
	public int inputIndex = -1;
	MediaFormat format = null;
	private MediaFormat savedFormat = null;
	private MediaCodecInfo codecInfo = null;
	private String mimeType = null;
	/**
	 * -1 means no input has been submitted since start; lastTimestamp is also the lower bound that
	 * queueInput enforces.
	 */
	public long firstTimestamp = -1;
	public long lastTimestamp = -1;
	long pendingTimestamp = -1;
	public long timestampOffset = 0;
	public boolean eosSignaled = false;
	public boolean flushed = false;
	boolean keyFrameSeen = false;
	
	/**
	 * A weak reference does not keep the owner alive.
	 */
	private WeakReference<EncoderMuxer> owner = null;
	private Object lock = new Object();

	private boolean usesSurface = false;
	private EglCore eglHelper = null;
	private ByteBuffer surfaceBuffer = null;
	
	public MediaEncoder(EncoderMuxer owner)
	{	
		if (this.owner == null && owner != null)
		{
			this.owner = new WeakReference<EncoderMuxer>(owner);
		}
	}
	
	private void updateTimestamp(long timeStamp)
	{
		if (firstTimestamp == -1) { firstTimestamp = timeStamp; }
		lastTimestamp = timeStamp;
	}
	
	/**
	 * Input is accepted only if its timestamp is greater than lastTimestamp: after start,
	 * lastTimestamp is -1, so 0 is accepted and a second 0 is dropped.
	 */
	public final void queueInput(int index, int size, long timeStamp, int flags)
	{
		if (codec != null && !eosSignaled)
		{
			synchronized (lock)
			{
				try
				{
					if (lastTimestamp < timeStamp)
					{
						if (usesSurface)
						{
							if (eglHelper == null) { return; }
							// The timestamp is in microseconds and this call takes nanoseconds, so
							// 33,333 becomes 33,333,000.
							EGLExt.eglPresentationTimeANDROID(eglHelper.eglDisplay, eglHelper.eglSurface, 1000 * timeStamp);
							// Only a flags value equal to END_OF_STREAM ends the stream; any other
							// value presents the drawn frame with a swap.
							if (flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) { codec.signalEndOfInputStream(); }
							else { EGL14.eglSwapBuffers(eglHelper.eglDisplay, eglHelper.eglSurface); }
						}
						else { codec.queueInputBuffer(index, 0, size, timeStamp, flags); }
						// Runs only after the submit succeeds, so a failing call leaves the
						// timestamps unchanged.
						updateTimestamp(timeStamp);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	public final boolean configure()
	{
		try
		{
			// An existing codec is reused, and the saved format is applied to it again.
			if (codec == null) { codec = MediaCodec.createByCodecName(codecInfo.getName()); }
			format = savedFormat;
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			if (usesSurface)
			{
				// Raised here and cleared again by createSurface.
				GalveraNativeBridge.setBoolean("ready-for-surface", true);
			}
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public final boolean initialize(int type)
	{
		// Any type other than 0 or 1 is rejected, leaving the type field unchanged.
		if (type == 0)
		{		
			this.type = type;
			usesSurface = GalveraNativeBridge.getBoolean("encoder-has-surface", false);
			
			
			CodecInfo videoCodec = CodecInfo.videoCodec;
			
			MediaCodecInfo codecInfo = null; 
			if (videoCodec == null || (codecInfo = videoCodec.mediaCodecInfo) == null)
			{
				GalveraLog.warning("Unable to find an appropriate codec for video");
				return false;
			}
			
			this.codecInfo = codecInfo;
			mimeType = videoCodec.mimeType;
		
			// Create a video format for encoder: video resolution, colorformat, bitrate, framerate
			
			int width = GalveraNativeBridge.getInt("width", 0);
			int height = GalveraNativeBridge.getInt("height", 0);
			
			// Width and height default to 0 when the bridge has no value.
			format = MediaFormat.createVideoFormat(mimeType, width, height);
		
			// set colorformat
			int colorFormat = GalveraNativeBridge.getInt("color-format", 0);
    		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

			// set bitrate
    		int bitRate = GalveraNativeBridge.getInt("bitrate", 3072000);
    		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

    		// set framerate
    		int frameRate = GalveraNativeBridge.getInt("frame-rate", 30);
    		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

    		// set I-frame interval
    		int keyframeInterval = GalveraNativeBridge.getInt("i-frame-interval", 1);
    		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
    		
			// set stride
			int stride = GalveraNativeBridge.getInt("stride", 0);
    		format.setInteger(MediaFormat.KEY_STRIDE, stride);

			// set slice-height
			int sliceHeight = GalveraNativeBridge.getInt("slice-height", 0);
    		format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, sliceHeight);
		}
		else if (type == 1)
		{
			this.type = type;
			
			CodecInfo audioCodec = CodecInfo.audioCodec;
			
			MediaCodecInfo codecInfo = null; 
			if (audioCodec == null || (codecInfo = audioCodec.mediaCodecInfo) == null)
			{
				GalveraLog.warning("Unable to find an appropriate codec for audio");
				return false;
			}
			
			this.codecInfo = codecInfo;
			mimeType = audioCodec.mimeType;
		
			// Create a audio format for encoder: mime-type, sample-rate, channel-count
    		
			int sampleRate = GalveraNativeBridge.getInt("sample-rate", 44100);
			int channelCount = GalveraNativeBridge.getInt("channel-count", 2);
			format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
			// The audio profile, 64000 bps bitrate and 16384-byte input size are fixed and are not
			// read from the bridge.
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
		}
		else { return false; }

		GalveraLog.info("Initialized: type=" + this.type + " codec=" + codecInfo.getName() + " format=" + format);
		
		// Kept so that configure can apply the same format again.
		savedFormat = format;
		return true;
	}
	
	public final boolean evaluateSurface()
	{
		try
		{
			if (usesSurface)
			{
				// The surface is handed to the bridge under a key that is removed again at once,
				// then released.
				Surface surface = codec.createInputSurface();
				if (surface != null)
				{
					GalveraNativeBridge.setObject("evaluate-surface", surface);
					GalveraNativeBridge.removeKey("evaluate-surface");
					surface.release();
				}
			}
			return true;
		}
		catch(Exception e)
		{
			GalveraLog.error("Error configuring surface " + type + " MediaCodec: " + e.getCause() + ", " + e.getMessage());
			return false;
		}
	}
	
	public final boolean createSurface()
	{
		try
		{
			if (usesSurface)
			{
				// Must run on a thread with a current EGL context: that context becomes the map
				// key and the share parent, and any EglCore already stored under it is replaced.
				Surface surface = codec.createInputSurface();
				EGLContext context = EGL14.eglGetCurrentContext();
				if (EglCore.forContext(context) != null) { EglCore.destroy(context); }
				EglCore.create(context, surface);
				eglHelper = EglCore.forContext(context);
				// A 512-byte direct buffer that getInputBuffer returns in surface mode.
				surfaceBuffer = ByteBuffer.allocateDirect(512);
				GalveraNativeBridge.setBoolean("ready-for-surface", false);
			}
			return true;
		}
		catch(Exception e)
		{
			GalveraLog.error("Error creating surface " + type + " MediaCodec: " + e.getCause() + ", " + e.getMessage());
			return false;
		}
	}
	
	public final boolean start()
	{
		if (usesSurface) 
		{ 
			int retryCount = 0;
			// Waits up to 100 × 15 ms = 1.5 s for eglHelper, then starts the codec whether or not
			// it is set.
			while (eglHelper == null && retryCount < 100) 
			{
				++retryCount;
			    try { Thread.sleep(15); } catch (InterruptedException ie) { break; }
			}
		}
		
		try
		{
			codec.start();
		}
		catch (Exception e)
		{
			return false;
		}
		inputBuffers = codec.getInputBuffers();
		outputBuffers = null;
		try { outputBuffers = codec.getOutputBuffers(); } catch(Exception e) { return false; }
		bufferInfo = new MediaCodec.BufferInfo();
		eosSignaled = false;
		flushed = false;
		keyFrameSeen = false;
		firstTimestamp = -1;
		// With firstTimestamp already -1, this leaves both timestamps at -1, so the next timestamp
		// of 0 or more is accepted.
		updateTimestamp(-1);
		pendingTimestamp = -1;
		return true;
	}
	
	public final boolean flush()
	{
		// Returns true and does nothing when there is no codec, no input since start, or end of
		// stream has already been sent.
		if (codec == null || lastTimestamp == -1 || eosSignaled) { return true; }
		try
		{
			if (usesSurface) { inputIndex = 0; }
			else { inputIndex = codec.dequeueInputBuffer(10000); }
		}
		catch (Exception e)
		{
			return false;
		}
		
		if (inputIndex >= 0)
		{
			try
			{
				// The end-of-stream stamp lies 100,000 µs past the last one so that queueInput
				// accepts it: 2,000,000 becomes 2,100,000.
				queueInput(inputIndex, 0, lastTimestamp + 100000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				eosSignaled = true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return true;
	}
	
	public final boolean release()
	{
		if (codec != null)
		{
			codec.release();
			codec = null;
		}
		// Only the reference is dropped; the EglCore stays in its map until EglCore.destroy is
		// called for its context.
		if (eglHelper != null) { eglHelper = null; }
		if (surfaceBuffer != null) { surfaceBuffer = null; }
		return true;
	}
	
	public final ByteBuffer getInputBuffer()
	{
		try
		{
			if (usesSurface) 
			{
				if (eglHelper == null) { return null; }
				// Making the encoder surface current sends the caller's GL drawing into the
				// encoder.
				if (!EGL14.eglMakeCurrent(eglHelper.eglDisplay, eglHelper.eglSurface, eglHelper.eglSurface, eglHelper.eglContext))
				{
					throw new RuntimeException("eglMakeCurrent failed");
				}
				// Surface input needs no real buffer; hand out a placeholder
				return surfaceBuffer;
			} 
			// An index still held from an earlier call is reused; otherwise it waits up to 10 ms,
			// and returns null if no buffer is free.
			if (inputIndex < 0) { inputIndex = codec.dequeueInputBuffer(10000); }
			if (inputIndex >= 0) 
			{ 
				ByteBuffer buffer = inputBuffers[inputIndex];
				// Resets position and limit so that the caller writes from the start of the
				// buffer.
				buffer.clear();
				return buffer;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	public final int getInputIndex()
	{ 
		// Surface mode has no codec buffers, so 0 is reported for queueInput.
		if (usesSurface) { inputIndex = 0; }
		return inputIndex; 
	}
}
