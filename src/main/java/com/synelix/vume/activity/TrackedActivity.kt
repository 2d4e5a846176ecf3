/*
 * Base activity that reports each start and each stop to New Relic's ApplicationStateMonitor.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace

@Instrumented
@SuppressLint("Registered")
open class TrackedActivity : AppCompatActivity(), TraceFieldInterface {
    /**
     * Left empty, so any trace the agent passes in is not kept.
     */
    override fun _nr_setTrace(trace: Trace?) {}

    override fun onStart() {
        super.onStart()
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
