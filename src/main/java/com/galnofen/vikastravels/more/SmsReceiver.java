package com.galnofen.vikastravels.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Hands each received SMS to the open screen as the local broadcast "otp" with its text in
 * "SMSBody", from which the verification and payment screens fill in the OTP.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("SMSBody", body.toString()));
    }
}
