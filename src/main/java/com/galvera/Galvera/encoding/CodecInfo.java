/*
 * Finds the device's hardware encoders for AVC video, MPEG-4 video and AAC audio, records the
 * limits each one supports, and chooses one video and one audio encoder for the native layer.
 * queryCodecs must run first: it uses findCodecs to list the matching encoders, turns each into a
 * CodecInfo through createCodecInfo, stores them in the static lists and sends their names and
 * color formats to the native bridge as JSON. applyEncoderHints then reads those lists, prefers a
 * codec named in the stored hint settings, and otherwise falls back to the first usable entry. It
 * then sends the chosen video codec's color formats, maximum size and surface flag to the native
 * bridge.
 */
package com.galvera.Galvera.encoding;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.GalveraSettings;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.GalveraUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance describes one encoder for one MIME type. Video entries carry limits taken from the
 * encoder's highest profile level; audio entries carry only the codec handle and MIME type.
 */
public final class CodecInfo {
    /**
     * The three lists are filled by queryCodecs, in the order MediaCodecList reports the encoders.
     * Each list stays null until a query finds at least one matching encoder.
     */
    public static ArrayList<CodecInfo> avcCodecs;
    public static ArrayList<CodecInfo> mpeg4Codecs;
    public static ArrayList<CodecInfo> aacCodecs;
    /**
     * Selected by applyEncoderHints and reset to null at the start of each call, so they are only
     * meaningful after that method has run.
     */
    public static CodecInfo videoCodec;
    public static CodecInfo audioCodec;

    public MediaCodecInfo mediaCodecInfo = null;
    public String mimeType = null;
    /**
     * The -1 defaults remain for audio entries, because only the video path of createCodecInfo
     * sets the size limits.
     */
    public int maxWidth = -1, maxHeight = -1;
    public double frameRate = 0;
    /**
     * Stored in bits per second, which is the kbps value from the level table multiplied by 1000.
     */
    public int bitrate = 0;
    public int[] colorFormats = null;
    public boolean surfaceSupported = false;

    /**
     * Returns null when a video codec has no capabilities for the MIME type, or when the video
     * MIME type is neither AVC nor MPEG-4. Any non-video MIME type returns right after the handle
     * and type are set, with no capability lookup.
     */
    private  static CodecInfo createCodecInfo(MediaCodecInfo mci, String mime) {
        CodecInfo ci = new CodecInfo();
        ci.mediaCodecInfo = mci;
        ci.mimeType = mime;
        // The test is a substring match, so any MIME type containing "video" takes the capability
        // path.
        if (mime.contains("video")) {
            MediaCodecInfo.CodecCapabilities caps = getCapabilities(mci, mime);
            if (caps == null)  {
                return null;
            }
            ci.colorFormats = caps.colorFormats;

            // This default is only kept for the levels whose branch below does not assign a
            // bitrate: AVC level 2 and MPEG-4 levels 2 and 4.
            int bitrateKbps = 128;
            MediaCodecInfo.CodecProfileLevel[] profileLevels = caps.profileLevels;
            int profileLevel = 0;
            int profile = 0;

            // Pick the profile of the highest supported level
            for (MediaCodecInfo.CodecProfileLevel candidate : profileLevels) {
                // The comparison is strictly greater, so when two entries share the top level the
                // first one's profile wins. An empty profile level array leaves both level and
                // profile at 0, and that value matches no branch in either table below.
                if (candidate.level > profileLevel) {
                    profileLevel = candidate.level;
                    profile = candidate.profile;
                }
            }

            // Maximum resolution, frame rate and bitrate (kbps) for that level
            if (mime.equals("video/avc")) {
                // The profile name is only assembled into a local builder that nothing else reads.
                // It has no effect on the values stored in the returned object.
                StringBuilder sb = new StringBuilder("Profile: ");
                String s = "not found(" + profile + ")";
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                        sb.append("AVCProfileBaseline");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                        sb.append("AVCProfileMain");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                        sb.append("AVCProfileExtended");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                        sb.append("AVCProfileHigh");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                        sb.append("AVCProfileHigh10");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                        sb.append("AVCProfileHigh422");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                        sb.append("AVCProfileHigh444");
                        break;
                    default:
                        sb.append(s);
                }

                // The level is matched by exact value, one branch per level. For example, if an
                // encoder reports levels 8, 512 and 256, the loop above picks 512, so the result
                // is 1280x720 at 30 fps and 14000 kbps.
                if (profileLevel == 1) {
                    ci.frameRate = 15;
                    ci.maxWidth = 176;
                    ci.maxHeight = 144;
                    bitrateKbps = 64;
                }
                else if (profileLevel == 2) {
                    ci.frameRate = 15;
                    ci.maxWidth = 176;
                    ci.maxHeight = 144;
                }
                else if (profileLevel == 4) {
                    ci.frameRate = 10;
                    ci.maxWidth = 320;
                    ci.maxHeight = 240;
                    bitrateKbps = 192;
                }
                else if (profileLevel == 8) {
                    ci.frameRate = 20;
                    ci.maxWidth = 320;
                    ci.maxHeight = 240;
                    bitrateKbps = 384;
                }
                else if (profileLevel == 16) {
                    ci.frameRate = 30;
                    ci.maxWidth = 352;
                    ci.maxHeight = 288;
                    bitrateKbps = 768;
                }
                else if (profileLevel == 32) {
                    ci.frameRate = 30;
                    ci.maxWidth = 352;
                    ci.maxHeight = 288;
                    bitrateKbps = 2000;
                }
                else if (profileLevel == 64) {
                    ci.frameRate = 30;
                    ci.maxWidth = 352;
                    ci.maxHeight = 480;
                    bitrateKbps = 4000;
                }
                else if (profileLevel == 128) {
                    ci.frameRate = 15;
                    ci.maxWidth = 720;
                    ci.maxHeight = 480;
                    bitrateKbps = 4000;
                }
                else if (profileLevel == 256) {
                    ci.frameRate = 30;
                    ci.maxWidth = 720;
                    ci.maxHeight = 480;
                    bitrateKbps = 10000;
                }
                else if (profileLevel == 512) {
                    ci.frameRate = 30;
                    ci.maxWidth = 1280;
                    ci.maxHeight = 720;
                    bitrateKbps = 14000;
                }
                else if (profileLevel == 1024) {
                    ci.frameRate = 42.2;
                    ci.maxWidth = 1280;
                    ci.maxHeight = 1024;
                    bitrateKbps = 20000;
                }
                else if (profileLevel == 2048) {
                    ci.frameRate = 30.1;
                    ci.maxWidth = 1920;
                    ci.maxHeight = 1080;
                    bitrateKbps = 20000;
                }
                else if (profileLevel == 4096) {
                    ci.frameRate = 30.1;
                    ci.maxWidth = 1920;
                    ci.maxHeight = 1080;
                    bitrateKbps = 50000;
                }
                else if (profileLevel == 8192) {
                    ci.frameRate = 60;
                    ci.maxWidth = 2048;
                    ci.maxHeight = 1080;
                    bitrateKbps = 50000;
                }
                else if (profileLevel == 16384) {
                    ci.frameRate = 26.7;
                    ci.maxWidth = 2560;
                    ci.maxHeight = 1920;
                    bitrateKbps = 135000;
                }
                else if (profileLevel == 32768) {
                    ci.frameRate = 30;
                    ci.maxWidth = 4096;
                    ci.maxHeight = 2048;
                    bitrateKbps = 240000;
                }
                else {
                    // This branch also catches level 0, which is the value left when the encoder
                    // lists no profile levels. Such an encoder gets the largest limits in the
                    // table.
                    GalveraLog.warning("CodecProfileLevel unknown, falling to default");
                    ci.frameRate = 30;
                    ci.maxWidth = 4096;
                    ci.maxHeight = 2048;
                    bitrateKbps = 240000;
                }
            }
            else if (mime.equals("video/mp4v-es")) {
                StringBuilder sb = new StringBuilder("Profile: ");
                String s = "not found(" + profile + ")";
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimple:
                        sb.append("MPEG4ProfileSimple");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimpleScalable:
                        sb.append("MPEG4ProfileSimpleScalable");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileCore:
                        sb.append("MPEG4ProfileCore");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileMain:
                        sb.append("MPEG4ProfileMain");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileNbit:
                        sb.append("MPEG4ProfileNbit");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileScalableTexture:
                        sb.append("MPEG4ProfileScalableTexture");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimpleFace:
                        sb.append("MPEG4ProfileSimpleFace");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileSimpleFBA:
                        sb.append("MPEG4ProfileSimpleFBA");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileBasicAnimated:
                        sb.append("MPEG4ProfileBasicAnimated");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileHybrid:
                        sb.append("MPEG4ProfileHybrid");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedRealTime:
                        sb.append("MPEG4ProfileAdvancedRealTime");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileCoreScalable:
                        sb.append("MPEG4ProfileCoreScalable");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedCoding:
                        sb.append("MPEG4ProfileAdvancedCoding");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedCore:
                        sb.append("MPEG4ProfileAdvancedCore");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedScalable:
                        sb.append("MPEG4ProfileAdvancedScalable");
                        break;
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileAdvancedSimple:
                        sb.append("MPEG4ProfileAdvancedSimple");
                        break;
                    default:
                        sb.append(s);
                }

                // This table has the same layout as the AVC one, but it only covers levels up to
                // 128 and uses different sizes and rates at each level.
                if (profileLevel == 1) {
                    ci.frameRate = 15;
                    ci.maxWidth = 176;
                    ci.maxHeight = 144;
                    bitrateKbps = 64;
                }
                else if (profileLevel == 2) {
                    ci.frameRate = 15;
                    ci.maxWidth = 176;
                    ci.maxHeight = 144;
                }
                else if (profileLevel == 4) {
                    ci.frameRate = 30;
                    ci.maxWidth = 176;
                    ci.maxHeight = 144;
                }
                else if (profileLevel == 8) {
                    ci.frameRate = 30;
                    ci.maxWidth = 256;
                    ci.maxHeight = 192;
                    bitrateKbps = 384;
                }
                else if (profileLevel == 16) {
                    ci.frameRate = 30;
                    ci.maxWidth = 352;
                    ci.maxHeight = 288;
                    bitrateKbps = 1500;
                }
                else if (profileLevel == 32) {
                    ci.frameRate = 30;
                    ci.maxWidth = 352;
                    ci.maxHeight = 576;
                    bitrateKbps = 3000;
                }
                else if (profileLevel == 64) {
                    ci.frameRate = 30;
                    ci.maxWidth = 352;
                    ci.maxHeight = 576;
                    bitrateKbps = 3000;
                }
                else if (profileLevel == 128) {
                    ci.frameRate = 30;
                    ci.maxWidth = 720;
                    ci.maxHeight = 576;
                    bitrateKbps = 8000;
                }
                else {
                    // Unlike the AVC branch, an unknown MPEG-4 level gives zero size, rate and
                    // bitrate. The native layer would then receive a maximum of 0x0 if this codec
                    // were selected.
                    ci.frameRate = 0;
                    ci.maxWidth = 0;
                    ci.maxHeight = 0;
                    bitrateKbps = 0;
                }
            }
            else {
                // A video MIME type other than AVC or MPEG-4 yields null, and queryCodecs then
                // leaves that codec out of its list.
                return null;
            }

            // Converts to bits per second. For example, AVC level 512 gives 14000 * 1000 =
            // 14,000,000.
            ci.bitrate = bitrateKbps * 1000;
            // COLOR_FormatSurface is only checked for AVC encoders on API 18 and above. On older
            // versions, and for MPEG-4, surfaceSupported stays false.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mime.equals("video/avc")) {
                    for (int colorFormat : ci.colorFormats) {
                        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                            ci.surfaceSupported = true;
                        }
                    }
                }
            }
            ci.toString();
        }

        // For audio MIME types this returns the bare entry with default limits and null
        // colorFormats.
        return ci;
    }

    /**
     * Builds a bracketed, comma-separated list of codec names for logging. Tracing two names A and
     * B: '[' then A, then ',', then the separator becomes ' ' for B, and the loop closes with ']'
     * to give "[A, B]". An empty collection gives "[]".
     */
    private static String codecNames(Collection<MediaCodecInfo> matchingCodecs) {
        Iterator<MediaCodecInfo> it = matchingCodecs.iterator();
        if (! it.hasNext()) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();
        char c = '[';
        while (true) {
            sb.append(c);
            sb.append(it.next().getName());
            if (!it.hasNext()) {
                return sb.append(']').toString();
            }
            sb.append(',');
            c = ' ';
        }
    }

    /**
     * Scans every codec that MediaCodecList reports and keeps the encoders whose names start with
     * "OMX." and that list the given MIME type.
     */
    private static ArrayList<MediaCodecInfo> findCodecs(String mime) {
        ArrayList<MediaCodecInfo> matches = new ArrayList<>();

        // If getCodecCount throws, the count stays 0 and the loop is skipped, so the method
        // returns an empty list instead of failing.
        int numCodecs = 0;
        try {
            numCodecs = MediaCodecList.getCodecCount();
        }
        catch (Exception e) {
        }

        for (int i = 0; i < numCodecs; i++) {
            // An exception while reading one codec is caught inside the loop, so only that codec
            // is skipped and the scan goes on with the next index.
            try {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                String[] types = codecInfo.getSupportedTypes();

                if (true == codecInfo.isEncoder()) {
                    // Encoders whose names lack the "OMX." prefix are skipped. The message built
                    // for them is never used.
                    if (!codecInfo.getName().startsWith("OMX.")) {
                        new StringBuilder("Skipping '").append(codecInfo.getName()).append("'.");
                    }
                    else {
                        for (String type : types) {
                            // Types are compared without regard to case, so a mixed-case type
                            // reported by the device still matches.
                            if (type.equalsIgnoreCase(mime)) {
                                matches.add(codecInfo);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
            }
        }

        return matches;
    }

    /**
     * On API levels below 18 this returns true whatever codec was selected. From API 18 on, it is
     * true only when applyEncoderHints chose an encoder with the MPEG-4 MIME type.
     */
    public static boolean isMpeg4VideoSelected() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        else if (videoCodec != null && videoCodec.mimeType != null) {
            if (videoCodec.mimeType.equals("video/mp4v-es")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if at least one entry is one of the seven listed formats, and false for an
     * empty array. The caller checks for null before calling, because iterating a null array would
     * throw.
     */
    private static boolean hasSupportedColorFormat(int[] colorFormats) {
        boolean hasSupportedFormat = false;

        for (int colorFormat : colorFormats) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYCrYCb ||
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar ||
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar ||
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface ||
                colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar) {
                hasSupportedFormat = true;
            }
        }

        return hasSupportedFormat;
    }

    /**
     * Returns the capabilities of the first supported type that matches the MIME type without
     * regard to case. If getCapabilitiesForType throws or returns null for one match, the loop
     * goes on to any later matching type before returning null.
     */
    private static MediaCodecInfo.CodecCapabilities getCapabilities(MediaCodecInfo codecInfo, String mime) {
        if (codecInfo == null) {
            return null;
        }

        for (String type : codecInfo.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) {
                MediaCodecInfo.CodecCapabilities caps = null;
                try {
                    caps = codecInfo.getCapabilitiesForType(type);
                }
                catch (Exception e) {}

                if (caps != null) {
                    return caps;
                }
            }
        }

        return null;
    }

    /**
     * Does nothing below API 16, so the static lists keep whatever they held before. Each of the
     * three MIME types is handled the same way: find encoders, build entries, and publish them as
     * JSON under a separate native key.
     */
    public static void queryCodecs() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        long startTime = System.currentTimeMillis();

        // The log message is only written when more than one encoder matches. A single match is
        // used silently.
        ArrayList<MediaCodecInfo> matches = findCodecs("video/avc");
        if (! matches.isEmpty()) {
            if (matches.size() != 1) {
                GalveraLog.info("Multiple video codecs found for video/avc: " + codecNames(matches));
            }

            // The list is replaced only when encoders were found. With no matches, the earlier
            // list (or null) stays, and no native key is set for that type.
            avcCodecs = new ArrayList<>();

            JSONArray jsonArray = new JSONArray();
            for (MediaCodecInfo mci : matches) {
                try {
                    CodecInfo ci = createCodecInfo(mci, "video/avc");
                    // A null entry from createCodecInfo, or an exception thrown while building
                    // one, drops that codec from both the list and the JSON.
                    if (ci != null) {
                        avcCodecs.add(ci);
                        jsonArray.put(ci.toJson());
                    }
                }
                catch (Exception e) {
                }
            }
            // The array is sent even if every codec was dropped, so the native side can receive
            // "[]" while avcCodecs is an empty list.
            GalveraNativeBridge.setString("encoder-avc", jsonArray.toString());
        }

        matches = findCodecs("video/mp4v-es");
        if (! matches.isEmpty()) {
            if (matches.size() != 1) {
                GalveraLog.info("Multiple video codecs found for video/mp4v-es: " + codecNames(matches));
            }

            mpeg4Codecs = new ArrayList<>();

            JSONArray jsonArray = new JSONArray();
            for (MediaCodecInfo mci : matches) {
                try {
                    CodecInfo ci = createCodecInfo(mci, "video/mp4v-es");
                    if (ci != null) {
                        mpeg4Codecs.add(ci);
                        jsonArray.put(ci.toJson());
                    }
                }
                catch (Exception e) {
                }
            }
            GalveraNativeBridge.setString("encoder-mpeg4", jsonArray.toString());
        }

        // The AAC entries go through the audio path of createCodecInfo, so their JSON holds only
        // the MIME type and the codec name.
        matches = findCodecs("audio/mp4a-latm");
        if (! matches.isEmpty()) {
            if (matches.size() != 1) {
                GalveraLog.info("Multiple audio codecs found for audio/mp4a-latm: " + codecNames(matches));
            }

            aacCodecs = new ArrayList<>();

            JSONArray jsonArray = new JSONArray();
            for (MediaCodecInfo mci : matches) {
                try {
                    CodecInfo ci = createCodecInfo(mci, "audio/mp4a-latm");
                    if (ci != null) {
                        aacCodecs.add(ci);
                        jsonArray.put(ci.toJson());
                    }
                }
                catch (Exception e) {
                }
            }
            GalveraNativeBridge.setString("encoder-aac", jsonArray.toString());
        }

        long endTime = System.currentTimeMillis();
        GalveraLog.info("Codec query took " + (endTime - startTime) + " ms");
    }

    /**
     * Chooses one video and one audio encoder, preferring hints stored in settings, and only then
     * publishes the video limits. It relies on queryCodecs having filled the lists beforehand;
     * with null lists, no codec is selected and the method returns after logging.
     */
    @SuppressWarnings("unchecked")
    public static void applyEncoderHints() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        // Clearing both fields first ensures that a selection from an earlier call never survives
        // into this one.
        videoCodec = null;
        audioCodec = null;

        // When settings are disabled, both hint blocks are skipped and only the fallback choices
        // below are used.
        boolean settingsDisabled = GalveraSettings.isDisabled();

        // The hint is expected to decode to a map. A value of any other type would make this cast
        // throw outside the try block.
        HashMap<String, Object> hintMap = (HashMap<String, Object>)GalveraUtils.fromJsonValue(GalveraSettings.getObject("encoder-video-hint"));
        if (hintMap != null && !settingsDisabled) {
            try {
                // Optional keys keep these defaults when missing. A value of the wrong type throws
                // ClassCastException, which the catch below turns into a stack trace, and the rest
                // of the block is skipped.
                Integer colorFormat = 0;
                Integer colorFormatType = 0;
                Boolean workaroundNV12 = false;
                Integer workaroundPadding = 0;

                if (hintMap.containsKey("format"))
                    colorFormat = (Integer)hintMap.get("format");
                if (hintMap.containsKey("type"))
                    colorFormatType = (Integer)hintMap.get("type");
                if (hintMap.containsKey("workaround-nv12"))
                    workaroundNV12 = (Boolean)hintMap.get("workaround-nv12");
                if (hintMap.containsKey("workaround-padding"))
                    workaroundPadding = (Integer)hintMap.get("workaround-padding");

                // The MIME type is required. If it is missing, equals throws on null, the catch
                // prints the trace, and videoCodec stays null so the fallback applies.
                String mimeType = (String)hintMap.get("mime-type");
                String hintCodecName = (String)hintMap.get("name");

                if (mimeType.equals("video/avc")) {
                    if (avcCodecs != null && !avcCodecs.isEmpty()) {
                        for (CodecInfo ci : avcCodecs) {
                            String supportedCodecName = ci.mediaCodecInfo.getName();
                            // The hint must match a codec name exactly. If the name is not found
                            // among the queried codecs, the hint selects nothing.
                            if (supportedCodecName.equals(hintCodecName)) {
                                videoCodec = ci;
                                break;
                            }
                        }
                    }
                }
                else if (mimeType.equals("video/mp4v-es")) {
                    if (mpeg4Codecs != null && !mpeg4Codecs.isEmpty()) {
                        for (CodecInfo ci : mpeg4Codecs) {
                            String supportedCodecName = ci.mediaCodecInfo.getName();
                            if (supportedCodecName.equals(hintCodecName)) {
                                videoCodec = ci;
                                break;
                            }
                        }
                    }
                }

                // Color settings are sent only when the hinted codec was found and both format and
                // type are nonzero. The NV12 and padding workarounds are sent only when they are
                // set to true and to a nonzero value.
                if (videoCodec != null && colorFormat != 0 && colorFormatType != 0) {
                    GalveraNativeBridge.setInt("encoder-color-format", colorFormat);
                    GalveraNativeBridge.setInt("encoder-color-format-type", colorFormatType);
                    if (workaroundNV12) {
                        GalveraNativeBridge.setBoolean("encoder-workaround-nv12", workaroundNV12);
                    }
                    if (workaroundPadding != 0) {
                        GalveraNativeBridge.setInt("encoder-workaround-padding", workaroundPadding);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The audio hint only reads the MIME type and name. A missing MIME type is handled the
        // same way as for video: caught, with audioCodec left null.
        hintMap = (HashMap<String, Object>)GalveraUtils.fromJsonValue(GalveraSettings.getObject("encoder-audio-hint"));
        if (hintMap != null && !settingsDisabled) {
            try {
                String mimeType = (String)hintMap.get("mime-type");
                String hintCodecName = (String)hintMap.get("name");

                if (mimeType.equals("audio/mp4a-latm")) {
                    if (aacCodecs != null && !aacCodecs.isEmpty()) {
                        for (CodecInfo ci : aacCodecs) {
                            String supportedCodecName = ci.mediaCodecInfo.getName();
                            if (supportedCodecName.equals(hintCodecName)) {
                                audioCodec = ci;
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without a usable hint, the first AVC encoder is tried. It is rejected only when it lists
        // color formats and none of them is supported; a null colorFormats array keeps it. A codec
        // chosen through the hint is not checked this way.
        if (videoCodec == null) {
            if (avcCodecs != null && !avcCodecs.isEmpty()) {
                videoCodec = avcCodecs.get(0);
                if (videoCodec != null && videoCodec.colorFormats != null &&
                    !hasSupportedColorFormat(videoCodec.colorFormats)) {
                    GalveraLog.info("No supported color format found for video/avc (" + videoCodec.mediaCodecInfo.getName() + ")");
                    videoCodec = null;
                }
            }
        }

        // The MPEG-4 fallback takes the first entry without any color format check.
        if (videoCodec == null) {
            if (mpeg4Codecs != null && !mpeg4Codecs.isEmpty()) {
                videoCodec = mpeg4Codecs.get(0);
            }
        }

        if (audioCodec == null) {
            if (aacCodecs != null && !aacCodecs.isEmpty()) {
                audioCodec = aacCodecs.get(0);
            }
        }

        // If either codec is missing, the method returns before publishing the video limits. Color
        // format settings sent from the hint block above remain set.
        if (videoCodec == null) {
            GalveraLog.info("No suitable video codec found");
            return;
        }

        if (audioCodec == null) {
            GalveraLog.info("No suitable audio codec found");
            return;
        }

        // Only the color formats, size limits and surface flag reach the native layer here. Frame
        // rate and bitrate are not sent.
        if (videoCodec.colorFormats != null)
            GalveraNativeBridge.setIntArray("encoder-color-formats", videoCodec.colorFormats);
        GalveraNativeBridge.setInt("encoder-max-width", videoCodec.maxWidth);
        GalveraNativeBridge.setInt("encoder-max-height", videoCodec.maxHeight);
        GalveraNativeBridge.setBoolean("encoder-has-surface", videoCodec.surfaceSupported);
    }

    /**
     * Builds the per-codec JSON that queryCodecs sends to the native bridge: the MIME type and
     * codec name, plus the color formats for video codecs.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException ends the fill early, and the partly filled object is returned instead of
        // failing.
        try {
            json.put("mime-type", mimeType);
            json.put("name", mediaCodecInfo.getName());

            if (mimeType.contains("video")) {
                json.put("color-formats", GalveraUtils.toJsonValue(colorFormats));
            }
        }
        catch (JSONException e) {
        }

        return json;
    }

    /**
     * For a video entry at AVC level 512 with surface input, this gives
     * "GalveraCodecInfo(video/avc: 1280x720 @ 30.0 / 14000 kBps, Surface: true)". frameRate is a
     * double, so it prints with a decimal point. Audio entries print only the MIME type.
     */
    @Override
    public final String toString() {
        StringBuilder sb;
        if (mimeType.contains("video")) {
            sb = new StringBuilder("GalveraCodecInfo(");
            sb.append(mimeType).append(": ");
            sb.append(maxWidth).append("x").append(maxHeight).append(" @ ");
            sb.append(frameRate).append(" / ").append(bitrate / 1000).append(" kBps");
            sb.append(", Surface: ").append(surfaceSupported);
        }
        else {
            sb = new StringBuilder("GalveraCodecInfo(");
            sb.append(mimeType);
        }
        sb.append(")");
        return sb.toString();
    }
}
