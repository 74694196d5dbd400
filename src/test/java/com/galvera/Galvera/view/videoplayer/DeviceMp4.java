/*
 * Robolectric shadows that give MediaMuxer and MediaExtractor a simple file format, plus read and
 * durationMs helpers for comparing clips. The muxer writes every record as a 20-byte header
 * (track, time in us, flags, size) followed by the payload. When a track is added, its mime is
 * stored as a record with time -1. The extractor reads the whole file in setDataSource, splits the
 * records into mimes and samples, and sorts the samples by time. It then serves them through a
 * cursor, at, that only selectTrack, seekTo and advance move; read and durationMs use an Extractor
 * without selecting any track.
 */
package com.galvera.Galvera.view.videoplayer;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

/**
 * The device's mp4 container under Robolectric: the muxer writes each track's mime and each sample
 * with its track, time and flags; the extractor reads them back as a device's does: several tracks
 * selected at once, samples in time order, every sample a sync sample in a track that flags none
 * (an mp4 track without a sync sample table).
 */
public final class DeviceMp4 {
  /**
   * Header size: int track, long time, int flags and int size make 4 + 8 + 4 + 4 bytes.
   */
  private static final int HEAD = 20;

  /**
   * The samples of a file from the last one at or before fromUs to toUs, as "track@timeUs#checksum",
   * times counted from that first sample; a track's mime as "track:mime".
   */
  public static List<String> read(String path, long fromUs, long toUs) throws IOException {
    Extractor file = new Extractor();
    file.setDataSource(path);
    long base = 0;
    // Samples are sorted by time, so base ends as the latest sample time not after fromUs, or 0 if
    // there is none; for samples at 0, 33333 and 66666 with fromUs 50000, base is 33333.
    for (long[] s : file.samples) base = s[1] <= fromUs ? s[1] : base;
    // Mime entries come first, so files with different tracks never compare equal.
    List<String> out = new ArrayList<String>(file.mimes);
    for (long[] s : file.samples) {
      // Offset and size point into the raw file bytes; hashing the payload lets the samples of two
      // files be compared without the bytes themselves.
      if (s[1] >= base && s[1] <= toUs) out.add(s[0] + "@" + (s[1] - base) + "#" + Arrays.hashCode(Arrays.copyOfRange(file.data, (int) s[3], (int) (s[3] + s[4]))));
    }
    return out;
  }

  /** The time of the file's last sample, in ms, as a device's player reports the duration. */
  public static int durationMs(String path) throws IOException {
    Extractor file = new Extractor();
    file.setDataSource(path);
    // Throws if the file holds no samples; with 90 frames 33333 us apart, the last is at 2966637
    // us, which gives 2966.
    return (int) (file.samples.get(file.samples.size() - 1)[1] / 1000);
  }

  @Implements(MediaMuxer.class)
  public static class Muxer extends ShadowMediaMuxer {
    @Implementation
    protected static int nativeAddTrack(long m, String[] keys, Object[] values) {
      int track = ShadowMediaMuxer.nativeAddTrack(m, keys, values);
      // The mime is found by its key's position in the parallel keys and values arrays.
      byte[] mime = ((String) values[Arrays.asList(keys).indexOf(MediaFormat.KEY_MIME)]).getBytes();
      // Goes through this class's own write so the mime gets the same header; time -1 is what
      // setDataSource uses to tell it from a sample.
      nativeWriteSampleData(m, track, ByteBuffer.wrap(mime), 0, mime.length, -1, 0);
      return track;
    }

    @Implementation
    protected static void nativeWriteSampleData(long m, int track, ByteBuffer b, int off, int size, long us, int flags) {
      ByteBuffer head = ByteBuffer.allocate(HEAD).putInt(track).putLong(us).putInt(flags).putInt(size);
      // The header is written as a record of its own just before the payload, so the file is a
      // flat run of header and payload pairs.
      ShadowMediaMuxer.nativeWriteSampleData(m, track, head, 0, HEAD, us, flags);
      ShadowMediaMuxer.nativeWriteSampleData(m, track, b, off, size, us, flags);
    }
  }

  @Implements(MediaExtractor.class)
  public static class Extractor {
    final List<String> mimes = new ArrayList<String>();
    /** track, time, flags, offset, size */
    final List<long[]> samples = new ArrayList<long[]>();
    /**
     * Only samples of these tracks are seen by seekTo, advance and the sample readers.
     */
    private final Set<Integer> selected = new HashSet<Integer>();
    /** Tracks with a sync sample table; in the others every sample is a sync sample. */
    private final Set<Integer> flagged = new HashSet<Integer>();
    /**
     * The whole file; samples point into it by offset.
     */
    byte[] data;
    /**
     * Index in samples of the current sample: -1 before any seek, and past the end once advance
     * runs out.
     */
    private int at = -1;

    @Implementation
    protected void setDataSource(String path) throws IOException {
      data = Files.readAllBytes(Paths.get(path));
      ByteBuffer in = ByteBuffer.wrap(data);
      // A trailing piece shorter than a header is ignored.
      while (in.remaining() >= HEAD) {
        int track = in.getInt();
        long us = in.getLong();
        int flags = in.getInt();
        int size = in.getInt();
        // The payload starts at the current position, right after the header.
        if (us < 0) mimes.add(track + ":" + new String(data, in.position(), size));
        else samples.add(new long[] {track, us, flags, in.position(), size});
        in.position(in.position() + size);
        // A track joins flagged as soon as one of its records carries the sync flag.
        if ((flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) flagged.add(track);
      }
      // List.sort is stable, so samples with equal times keep their file order.
      samples.sort((a, b) -> Long.compare(a[1], b[1]));
    }

    @Implementation
    protected int getTrackCount() {
      return mimes.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int i) {
      MediaFormat format = new MediaFormat();
      format.setString(MediaFormat.KEY_MIME, mimes.get(i).substring(mimes.get(i).indexOf(':') + 1));
      return format;
    }

    @Implementation
    protected void selectTrack(int i) {
      selected.add(i);
      // Every select moves the cursor back to the first sample of the selected tracks.
      seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    @Implementation
    protected void unselectTrack(int i) {
      selected.remove(i);
    }

    /** To the last sync sample of a selected track at or before us (the first sample without one). */
    @Implementation
    protected void seekTo(long us, int mode) {
      long from = -1;
      for (long[] s : samples) {
        // from stays -1 when no selected sync sample lies at or before us.
        if (selected.contains((int) s[0]) && s[1] <= us && isSync(s)) from = Math.max(from, s[1]);
      }
      // The cursor lands on the first selected sample not earlier than from; with from -1 that is
      // the first selected sample, and if no sample is selected it ends at samples.size().
      for (at = 0; at < samples.size() && !(selected.contains((int) samples.get(at)[0]) && samples.get(at)[1] >= from); at++) {}
    }

    private boolean isSync(long[] s) {
      return !flagged.contains((int) s[0]) || (s[2] & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
    }

    @Implementation
    protected boolean advance() {
      // Skips samples of unselected tracks and returns false once the end is passed.
      for (at++; at < samples.size() && !selected.contains((int) samples.get(at)[0]); at++) {}
      return at < samples.size();
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
      if (at < 0 || at >= samples.size()) return -1;
      long[] s = samples.get(at);
      // The payload is put in at offset; after flip the position is set back to offset, so the
      // remaining bytes are exactly the sample.
      buffer.clear();
      buffer.position(offset);
      buffer.put(data, (int) s[3], (int) s[4]);
      buffer.flip().position(offset);
      return (int) s[4];
    }

    @Implementation
    protected long getSampleTime() {
      return at >= 0 && at < samples.size() ? samples.get(at)[1] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
      // Flags come down to sync or 0, as isSync decides, and to -1 when there is no current
      // sample.
      return at >= 0 && at < samples.size() ? (isSync(samples.get(at)) ? MediaExtractor.SAMPLE_FLAG_SYNC : 0) : -1;
    }

    @Implementation
    protected int getSampleTrackIndex() {
      return at >= 0 && at < samples.size() ? (int) samples.get(at)[0] : -1;
    }

    @Implementation
    protected void release() {}
  }
}
