/*
 * Builds an alert from the no-connection streaming strings with setCancelable(false). The positive
 * button passes this dialog to the hosting activity, but only if that activity implements
 * OfflineListener; otherwise the click has no effect beyond the alert's own dismissal. The
 * negative button and the cancel listener use DialogHelper's dismiss listeners. The empty trace
 * setter satisfies the New Relic TraceFieldInterface that this @Instrumented class implements.
 */
package com.synelix.vume.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.synelix.vume.R;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class StreamOfflineDialog extends AppCompatDialogFragment implements TraceFieldInterface {

    public interface OfflineListener {
        void onOfflineClicked(StreamOfflineDialog dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_no_connection_for_streaming_title)
                .setMessage(R.string.error_no_connection_for_streaming_message)
                .setPositiveButton(R.string.button_stream_offline,
                        (dialog, which) -> {
                            FragmentActivity activity = getActivity();
                            // The activity is looked up at click time, so after recreation the
                            // current host receives the call.
                            if (activity instanceof OfflineListener) {
                                ((OfflineListener) activity).onOfflineClicked(this);
                            }
                        })
                .setNegativeButton(R.string.button_stream_later,
                        DialogHelper.getDismissClickListener())
                .setCancelable(false)
                .setOnCancelListener(DialogHelper.getDismissCancelListener())
                .create();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
    }
}
