/*
 * Callback that reports progress as a count out of a total, plus a done flag.
 */
package com.jalrotro.kommander.http.helper;

public interface ProgressListener {
     void onProgress(long progress, long total, boolean done);

}
