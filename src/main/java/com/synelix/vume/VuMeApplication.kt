/*
 * Runs once per process. onCreate stores the instance, starts the crash reporter, applies the
 * saved language, and launches the start sequence on the main scope. The companion's call*
 * functions each take the application and set up one service: the database, Branch identity,
 * PubNub, the transfer service, analytics, or lifecycle tracking. callInitPubNub always tears down
 * the old PubNub client first and unsubscribeFromPubNub clears it, while push registration needs
 * both a client and a stored token.
 */
package com.synelix.vume

import android.accounts.AccountManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.apptimize.Apptimize
import com.bugsnag.android.Bugsnag
import com.facebook.react.ReactInstanceManager
import com.newrelic.agent.android.NewRelic
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.enums.PNPushType
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.synelix.vume.data.db.EncryptedOpenHelper
import com.synelix.vume.prefs.SessionManager
import com.synelix.vume.utils.AppConfig
import com.synelix.vume.utils.PubNubSubscribeCallback
import com.synelix.vume.utils.PushAddChannelCallback
import com.synelix.vume.utils.PushRemoveAllCallback
import io.branch.referral.Branch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The application: keeps the process-wide instance, runs the start sequence (InitApplicationLambda)
 * and owns the PubNub client of the signed-in user.
 */
open class VuMeApplication : Application() {

    /** Read and cleared by MainTabActivity as the credentials-revoked signal. */
    var isForeground = false

    /** True while connectServer is connecting. */
    @Volatile
    var isConnecting = false
        private set

    /**
     * Null until callInitPubNub succeeds for a non-empty uuid, and null again after
     * unsubscribeFromPubNub.
     */
    var pubNub: PubNub? = null
        private set

    /** No JS engine runs here; the manager only hosts the React lifecycle calls of the screens. */
    val reactInstanceManager: ReactInstanceManager? by lazy { ReactInstanceManager(this) }

    override fun onCreate() {
        // Set first, so getInstance already works during the rest of onCreate and during the start
        // sequence.
        sInstance = this
        super.onCreate()
        // The start sequence calls Bugsnag.setUser, so the client must exist first.
        val bugsnagConfig = com.bugsnag.android.Configuration(BUGSNAG_API_KEY)
        // Native crash and ANR detection are turned off for this client.
        bugsnagConfig.detectNdkCrashes = false
        bugsnagConfig.detectAnrs = false
        Bugsnag.init(this, bugsnagConfig)
        // Applied before the start sequence launches, so the stored locale is already in effect
        // for it.
        setDefaultLanguage()
        // The coroutine is dispatched to the main thread, so the start sequence begins after
        // onCreate returns. The scope is not kept, so nothing cancels it.
        MainScope().launch { InitApplicationLambda(this@VuMeApplication).invoke() }
    }

    fun getContext(): Context = applicationContext

    fun getAccountManager(): AccountManager = AccountManager.get(this)

    fun isInternetConnected(): Boolean {
        // A missing service and having no active network both count as not connected.
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Connects the realtime (PubNub) client for the given user; runs on a worker thread. */
    fun connectServer(userId: String) {
        // The flag is cleared in finally, so it returns to false even when callInitPubNub throws.
        isConnecting = true
        try {
            callInitPubNub(this, userId)
        } finally {
            isConnecting = false
        }
    }

    fun initPubNubFromPreferences() {
        // Same as connectServer but with the session's stored uuid, and without setting
        // isConnecting.
        callInitPubNub(this, SessionManager.getInstance().userUuid)
    }

    fun unsubscribeFromPubNub() {
        // With no client there is nothing to remove, and the token's push registration is left
        // untouched.
        val client = pubNub ?: return
        val token = SessionManager.getInstance().pushRegistrationToken
        if (!TextUtils.isEmpty(token)) {
            // Push removal is sent asynchronously; then the subscriptions end, the client is
            // destroyed, and the field is cleared.
            client.removeAllPushNotificationsFromDeviceWithPushToken()
                .pushType(PNPushType.GCM).deviceId(token).async(PushRemoveAllCallback())
        }
        client.unsubscribeAll()
        client.destroy()
        pubNub = null
    }

    fun onRegistrationTokenRefreshed(token: String) {
        // Stored first, because addPushChannel reads the token back from the session.
        SessionManager.getInstance().setPushRegistrationToken(token)
        // With no PubNub client yet, the token is only stored; callInitPubNub registers it later
        // through addPushChannel.
        addPushChannel(SessionManager.getInstance().userUuid)
    }

    /** Applies the language stored in the session (if any) to the default locale and resources. */
    fun setDefaultLanguage() {
        val language = SessionManager.getInstance().appLocale
        if (TextUtils.isEmpty(language)) {
            return
        }
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    private fun addPushChannel(uuid: String?) {
        val token = SessionManager.getInstance().pushRegistrationToken
        val client = pubNub ?: return
        // Both the token and the uuid must be non-empty. The device is then registered for pushes
        // on the channel named by the uuid, matching the subscribe in callInitPubNub.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uuid)) {
            client.addPushNotificationsOnChannels().pushType(PNPushType.GCM)
                .channels(listOf(uuid)).deviceId(token).async(PushAddChannelCallback())
        }
    }

    companion object {
        private const val BUGSNAG_API_KEY = "<bugsnag-api-key>"
        private const val NEW_RELIC_TOKEN = "<new-relic-app-token>"
        private const val APPTIMIZE_KEY = "<apptimize-app-key>"
        private const val PUBNUB_PUBLISH_KEY = "<pubnub-publish-key>"
        private const val PUBNUB_SUBSCRIBE_KEY = "<pubnub-subscribe-key>"

        @JvmField
        var sInstance: VuMeApplication? = null

        fun getInstance(): VuMeApplication =
            sInstance ?: throw IllegalStateException("VuMeApplication is not created yet")

        fun getContext(): Context = getInstance().applicationContext

        fun getAppContext(): Context = getInstance().applicationContext

        fun callInitDatabase(application: VuMeApplication) {
            // FlowManager is set up with the database config that EncryptedOpenHelper builds; this
            // must run before any DBFlow model is used.
            FlowManager.init(
                FlowConfig.Builder(application).addDatabaseConfig(EncryptedOpenHelper.buildConfig()).build()
            )
        }

        fun callSetBranchIdentity(application: VuMeApplication, uuid: String?) {
            // The Branch instance is fetched even without a uuid; the identity is set only for a
            // non-empty one.
            val branch = Branch.getAutoInstance(application)
            if (!uuid.isNullOrEmpty()) {
                branch.setIdentity(uuid)
            }
        }

        /** Subscribes the user's own channel (its uuid) and registers it for pushes; no uuid, no client. */
        fun callInitPubNub(application: VuMeApplication, uuid: String?) {
            // A null or empty uuid returns before touching the existing client, so a previous
            // connection stays up.
            if (uuid.isNullOrEmpty()) {
                return
            }
            // The previous client's push registration and subscriptions are removed before the new
            // client is built.
            application.unsubscribeFromPubNub()
            val config = PNConfiguration()
                .setPublishKey(PUBNUB_PUBLISH_KEY)
                .setSubscribeKey(PUBNUB_SUBSCRIBE_KEY)
                .setUuid(uuid)
            val apiBaseUrl = AppConfig.getInstance().apiBaseUrl
            // Only the URI authority (host and port, without scheme or path) becomes the origin,
            // and TLS is turned off for it. With an empty base, PubNub's default origin and
            // settings stay.
            if (apiBaseUrl.isNotEmpty()) {
                // the stand-in PubNub, served on the loopback gateway (AppConfig)
                config.setOrigin(java.net.URI(apiBaseUrl).authority).setSecure(false)
            }
            val client = PubNub(config)
            // live activity messages go to the feed (PubNubDetailDataTask -> pub_nub_message)
            client.addListener(PubNubSubscribeCallback())
            client.subscribe().channels(listOf(uuid)).execute()
            // Stored before addPushChannel, which returns early while the field is null.
            application.pubNub = client
            application.addPushChannel(uuid)
        }

        fun callStartTransferService(application: VuMeApplication) {
            // getInstance is called for its side effect of creating the network-loss handler,
            // which the transfer service needs before it starts.
            TransferNetworkLossHandler.getInstance(application)
            application.startService(Intent(application, TransferService::class.java))
        }

        fun callStartApptimize(application: VuMeApplication, uuid: String?) {
            Apptimize.setup(application, APPTIMIZE_KEY)
            if (!TextUtils.isEmpty(uuid)) {
                Apptimize.setCustomerUserId(uuid)
            }
        }

        /** The crash reporter's user id (setUser in the start sequence sets only email and name). */
        fun callSetCrashlyticsUser(application: VuMeApplication, uuid: String?) {
            if (!TextUtils.isEmpty(uuid)) {
                Bugsnag.setUserId(uuid)
            }
        }

        /** Marks the end of the service set-up in the crash reporter's breadcrumbs. */
        fun callOnReady(application: VuMeApplication) {
            Bugsnag.leaveBreadcrumb("VuMeApplication ready")
        }

        fun callStartNewRelic(application: VuMeApplication, uuid: String?) {
            // The agent starts regardless of the uuid; the user id is set only when one is given.
            NewRelic.withApplicationToken(NEW_RELIC_TOKEN).start(application)
            if (!TextUtils.isEmpty(uuid)) {
                NewRelic.setUserId(uuid)
            }
        }

        /** Records in the session whether the app went to the background. */
        fun callRegisterLifecycleObserver(application: VuMeApplication) {
            // Uses the process lifecycle, so onStop fires, after a short delay, when the whole app
            // leaves the foreground rather than per activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    SessionManager.getInstance().setAppWasInBackground(false)
                }

                override fun onStop(owner: LifecycleOwner) {
                    SessionManager.getInstance().setAppWasInBackground(true)
                }
            })
        }
    }
}
