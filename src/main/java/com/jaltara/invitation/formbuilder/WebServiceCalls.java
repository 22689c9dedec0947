/*
 * Chains two asynchronous tasks. LDRCaptureTask builds the metadata, and SendSMS is started only
 * inside its callback, so the SMS request always carries that metadata. A failed send is only
 * logged: errMsg is dropped and afterExecution is never called.
 */
package com.jaltara.invitation.formbuilder;

import android.content.Context;
import android.util.Log;

import com.jaltara.invitation.internetTask.SendSMS;
import com.synenix.metadatainfo.LDRCaptureTask;

/**
 * Sends the OTP SMS for a form record: the metadata capture, then SendSMS. The work starts in the
 * constructor (the callers never call execute) and afterExecution runs on the UI thread once the
 * server has accepted the message.
 */
public abstract class WebServiceCalls {
    private static final String TAG = "WebServiceCalls";

    public WebServiceCalls(final Context context, final String dataId, final String mobile) {
        new LDRCaptureTask(context) {
            @Override
            public void afterExecution(String metadata) {
                new SendSMS(context, dataId, mobile, metadata) {
                    @Override
                    public void beforeExecution() {
                        Log.d(TAG, "sending SMS for " + dataId);
                    }

                    @Override
                    protected void afterExecution(boolean result, String errMsg) {
                        Log.d(TAG, "SendSMS result=" + result);
                        if (result) {
                            // The qualifier is required because inside the anonymous SendSMS the
                            // name afterExecution resolves to that class's own two-argument
                            // method, so a bare call would not reach this class's abstract hook.
                            WebServiceCalls.this.afterExecution();
                        }
                    }
                }.execute();
            }
        }.execute();
    }

    public abstract void afterExecution();
}
