// Stand-in for donkingliang ImageSelector (not served): starts ImageSelectorActivity for a result;
// the chosen paths come back in the extra SELECT_RESULT (ArrayList<String>).
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    /** Intent extra (boolean) of ImageSelectorActivity: pick one image (true) or several. */
    public static final String IS_SINGLE = "is_single";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean mSingle;

        private Builder() {
        }

        /** Accepted for the callers; the stand-in's list has no camera entry. */
        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder setSingle(boolean single) {
            mSingle = single;
            return this;
        }

        /** Accepted for the callers; the stand-in's list has no preview screen. */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(IS_SINGLE, mSingle);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
