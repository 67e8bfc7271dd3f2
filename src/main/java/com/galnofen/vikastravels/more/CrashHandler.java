package com.galnofen.vikastravels.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.galnofen.vikastravels.activity.ExceptionHandlerActivity;
import com.galnofen.vikastravels.util.NumberUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installed by each screen as the default uncaught-exception handler: it hands the crash report
 * to ExceptionHandlerActivity, which sends it to the server, and ends the crashed process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final String activityName;

    public CrashHandler(Activity activity, String activityName) {
        this.context = activity.getApplicationContext();
        this.activityName = activityName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(context, ExceptionHandlerActivity.class);
        intent.putExtra("DNT_REPORT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        intent.putExtra("STACKTRACE_REPORT", stackTrace.toString());
        intent.putExtra("DEVICEINFO_REPORT", Build.MANUFACTURER + " " + Build.MODEL + " :: " + Build.VERSION.RELEASE);
        intent.putExtra("ACTIVITY_NAME", activityName);
        intent.putExtra("VERSIONNAME_REPORT", NumberUtils.versionName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
