/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed,
 * remembering whichever handler was the default before. When a thread dies with an uncaught
 * throwable, it appends a report to a text file in external storage named after the app version.
 * The report holds a separator, timestamp, version name, device and product, brand and model, OS
 * codename, release and SDK level, screen size in pixels, default locale and the stack trace. It
 * then hands the same thread and throwable on to the remembered handler.
 */
package com.fendatra.main.util;

import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.fendatra.main.AppApplication;
import com.fendatra.main.updateapp.LocalAppInfoManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnCaughtThreadException implements Thread.UncaughtExceptionHandler {
    /**
     * Field initializers run before the constructor body, so this captures the previous default
     * before the constructor installs this instance.
     */
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    public UnCaughtThreadException() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String versionName = LocalAppInfoManager.INSTANCE.getVerName(AppApplication.Companion.getInstance());
            File file = new File(Environment.getExternalStorageDirectory(), "kommander-" + versionName + ".txt");
            // Opening in append mode keeps earlier reports, so every crash under one version name
            // lands in the same file.
            FileWriter fileWriter = new FileWriter(file, true);
            PrintWriter writer = new PrintWriter(fileWriter);
            writer.write("\n------------------------\nTime:");
            writer.write(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ")
                    .format(new Date()));
            writer.write('\n');
            writer.write("VersionName:");
            writer.write(versionName);
            writer.write('\n');
            writer.write("DeviceName:");
            writer.write(android.os.Build.DEVICE);
            writer.write('-');
            writer.write(android.os.Build.PRODUCT);
            writer.write('\n');
            writer.write("Brand:");
            writer.write(android.os.Build.BRAND);
            writer.write('-');
            writer.write(android.os.Build.MODEL);
            writer.write('\n');
            writer.write("Version:");
            writer.write(Build.VERSION.CODENAME);
            writer.write('\n');
            writer.write("android Version:");
            writer.write(android.os.Build.VERSION.RELEASE);
            writer.write('-');
            writer.write(android.os.Build.VERSION.SDK_INT + "");
            writer.write('\n');
            writer.write("Size:");
            DisplayMetrics displayMetrics = AppApplication.Companion.getInstance().getResources()
                    .getDisplayMetrics();
            writer.write(displayMetrics.widthPixels + "x"
                    + displayMetrics.heightPixels);
            writer.write('\n');
            writer.write(Locale.getDefault().toString());
            writer.write('\n');
            throwable.printStackTrace(writer);
            writer.flush();
            fileWriter.flush();
            writer.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the report attempt, including when writing failed with an IOException, so the
        // earlier handler still receives the crash.
        handler.uncaughtException(thread, throwable);
    }
}
