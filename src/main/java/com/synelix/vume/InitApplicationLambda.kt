/*
 * Runs application startup on the main thread: it initializes the database and settings,
 * identifies the stored user to crash reporting and other services, and starts background
 * services. Only while SettingsStore has no supported resolutions, it then probes the device's AVC
 * encoder. For each of six candidate frame sizes it configures a throwaway encoder and records
 * that size's profile level and bitrate. It stores the sizes that configure, picks a default size,
 * and probes that size's bitrate modes to record whether adaptive bitrate is supported. All
 * results are written to SettingsStore.
 */
package com.synelix.vume

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Size
import logging.core.Logger
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.bugsnag.android.Bugsnag
import com.synelix.vume.prefs.SessionManager
import com.synelix.vume.utils.LocationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.camera.SettingsStore
import app.video.codec.CameraCodecUtils

/**
 * Holds the application whose startup it performs; callers run it by invoking the instance as a
 * suspend function.
 */
internal class InitApplicationLambda(private val application: VuMeApplication) {
    suspend operator fun invoke() {
        // Every step, the encoder probing included, runs on the main dispatcher, so the caller
        // resumes only after all of them finish.
        withContext(Dispatchers.Main) {
            VuMeApplication.callInitDatabase(application)

            // SettingsStore is initialized before the later reads of hasSupportedResolutions and
            // defaultBitrate in this same method.
            SettingsStore.getInstance().init(application)

            val preferencesManager = SessionManager.getInstance()
            // The same uuid is handed to each service identified below, so they all attach to one
            // user.
            val uuid = preferencesManager.userUuid
            val email = preferencesManager.userEmail

            // The id argument is null; only the email and uuid are supplied.
            Bugsnag.setUser(null, email, uuid)

            VuMeApplication.callSetBranchIdentity(application, uuid)

            VuMeApplication.callInitPubNub(application, uuid)

            VuMeApplication.callStartTransferService(application)

            val locationProvider = LocationProvider.getInstance()
            // Seeds the current location with the last known one.
            locationProvider.location = LocationProvider.getInstance().lastLocation

            VuMeApplication.callStartApptimize(application, uuid)

            VuMeApplication.callSetCrashlyticsUser(application, uuid)

            VuMeApplication.callOnReady(application)

            VuMeApplication.callStartNewRelic(application, uuid)

            VuMeApplication.callRegisterLifecycleObserver(application)

            if (!SettingsStore.getInstance().hasSupportedResolutions()) {
                // Sizes are added to supportedResolutions in this loop order, so the list keeps
                // the order of these calls from 224 to 2160.
                val commonSizesEncode = java.util.ArrayList<Size>()
                commonSizesEncode.add(CognitoJWTParser.getFrameSize(224))
                commonSizesEncode.add(CognitoJWTParser.getFrameSize(360))
                commonSizesEncode.add(CognitoJWTParser.getFrameSize(480))
                commonSizesEncode.add(CognitoJWTParser.getFrameSize(720))
                commonSizesEncode.add(CognitoJWTParser.getFrameSize(1080))
                commonSizesEncode.add(CognitoJWTParser.getFrameSize(2160))

                val supportedResolutions = java.util.ArrayList<Size>()
                for (i in commonSizesEncode.indices) {
                    val size = commonSizesEncode[i]
                    var codec: MediaCodec? = null
                    // Creating or configuring the encoder throws for a format the device cannot
                    // encode; on success the try yields the configured encoder.
                    val encoder = try {
                        val format = MediaFormat.createVideoFormat(
                            MediaFormat.MIMETYPE_VIDEO_AVC,
                            size.width,
                            size.height
                        )
                        format.setInteger(
                            MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                        )
                        // defaultBitrate is multiplied by 1000, because KEY_BIT_RATE is in bits
                        // per second; for example, 2500 becomes 2,500,000.
                        format.setInteger(MediaFormat.KEY_BIT_RATE, SettingsStore.getInstance().defaultBitrate * 1000)
                        // The format asks for 30 frames per second with a key frame every second.
                        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)

                        val enc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                        // The encoder is kept in codec before configure, so the catch can stop and
                        // release one that was created but then failed to configure.
                        codec = enc
                        enc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                        val ccl = enc.codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                        // The profile level is chosen from the levels this encoder advertises and
                        // is stored under this size.
                        val plevel = CameraCodecUtils.selectProfileLevel(size, ccl.profileLevels)
                        SettingsStore.getInstance().setProfileLevel(size, plevel)

                        enc
                    } catch (exception: Exception) {
                        // Size not supported by the encoder: release it and skip the size.
                        codec?.stop()
                        codec?.release()
                        // The failed size is left out of supportedResolutions and gets no bitrate.
                        continue
                    } catch (th: Throwable) {
                        codec?.stop()
                        codec?.release()
                        supportedResolutions.add(size)
                        SettingsStore.getInstance().setBitrateFor(size, CameraCodecUtils.getBitrateForResolution(size.width, size.height))
                        throw th
                    }
                    // The probe encoder is released at once; only the settings written for this
                    // size are kept.
                    encoder.stop()
                    encoder.release()

                    supportedResolutions.add(size)
                    // Each supported size gets its own bitrate, computed from its width and
                    // height.
                    SettingsStore.getInstance().setBitrateFor(size, CameraCodecUtils.getBitrateForResolution(size.width, size.height))
                }
                SettingsStore.getInstance().setSupportedResolutions(supportedResolutions)

                // A size with height 720 is preferred. For example, if 224, 360, 480 and 720
                // configure, the default is the 720 one.
                val defaultRes = supportedResolutions.firstOrNull { it?.height == 720 } ?:
                // If 720 is not available, use the last (largest) supported resolution.
                if (supportedResolutions.size > 1) supportedResolutions[supportedResolutions.size - 1] else null

                // If no default is found, neither the bitrate-mode probe nor setVideoSizeIfUnset
                // runs.
                if (defaultRes != null) {
                    var encoder: MediaCodec? = null
                    try {
                        val format = MediaFormat.createVideoFormat(
                            MediaFormat.MIMETYPE_VIDEO_AVC,
                            defaultRes.width,
                            defaultRes.height
                        )
                        format.setInteger(
                            MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                        )
                        format.setInteger(MediaFormat.KEY_BIT_RATE, SettingsStore.getInstance().defaultBitrate * 1000)
                        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)

                        val enc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                        // The encoder is kept before configure, so the finally block releases it
                        // even if configure throws.
                        encoder = enc
                        enc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                        // The capabilities come from the configured encoder's own codecInfo. CQ
                        // and CBR support is only logged.
                        val bitrateModes = enc.codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).encoderCapabilities

                        val encoderSupportsCQ = bitrateModes.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)
                        val encoderSupportsCBR = bitrateModes.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
                        val encoderSupportsVBR = bitrateModes.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)
                        Logger.debug(
                            "VideoStreamEncoder " + "BITRATE_MODE_VBR: " + encoderSupportsVBR
                        )
                        Logger.debug(
                            "VideoStreamEncoder " + "BITRATE_MODE_CQ: " + encoderSupportsCQ
                        )
                        Logger.debug(
                            "VideoStreamEncoder " + "BITRATE_MODE_CBR: " + encoderSupportsCBR
                        )
                        val videoCapabilities = enc.codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).videoCapabilities
                        Logger.debug(
                            "VideoStreamEncoder " + "videoCapabilities: " + videoCapabilities.getBitrateRange().getLower().toString() + "-" + videoCapabilities.getBitrateRange().getUpper().toString()
                        )
                        // Adaptive support is recorded as VBR support alone.
                        SettingsStore.getInstance().setAdaptiveSupported(encoderSupportsVBR)

                    } catch (exception: Exception) {
                        // On failure the stack trace is printed and setAdaptiveSupported is
                        // skipped, but the default size is still applied below.
                        exception.printStackTrace()
                    } finally {
                        encoder?.stop()
                        encoder?.release()
                    }
                    // This runs whether or not the bitrate-mode probe threw.
                    SettingsStore.getInstance().setVideoSizeIfUnset(defaultRes)
                }
            }
        }
    }

}
