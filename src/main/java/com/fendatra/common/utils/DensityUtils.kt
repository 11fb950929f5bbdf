package com.fendatra.common.utils

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue

/**
 * 1.  dp和px互相转化
 * 2.  sp和px互相转化
 * 3. 手机屏幕分辨率
 */
class DensityUtils private constructor() {

    /**
     * The private constructor plus this throw keeps the class from being instantiated, so only the
     * companion functions are usable.
     */
    init {
        throw UnsupportedOperationException("cannot be instantiated")
    }

    companion object {
        /**
         * Alias of dp2px, kept so either name gives the same result.
         */
        fun dip2px(context: Context, dpVal: Float): Int {
            return dp2px(context, dpVal)
        }

        /**
         * dp的单位 ＝dip  根据手机的分辨率    dp*密度＝px
         * 将dp转换成px
         *
         * @param context 上下文
         * @param dpVal   dp
         * @return int值
         */
        fun dp2px(context: Context, dpVal: Float): Int {
            // toInt() truncates toward zero, so 10.5dp at density 1.5 gives 15.75px, which becomes
            // 15 rather than rounding to 16.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, context
                    .resources.displayMetrics
            ).toInt()
        }

        /**
         * 将sp转换成px
         *
         * @param context 上下文
         * @param spVal   sp
         * @return int值
         */
        fun sp2px(context: Context, spVal: Float): Int {
            // Uses the font scale as well as density, so the result changes when the user changes
            // system text size; truncated like dp2px.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, spVal,
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * 把px转换成dp
         *
         * @param context 上下文
         * @param pxVal   px
         * @return float值
         */
        fun px2dp(context: Context, pxVal: Float): Float {
            val scale = context.resources.displayMetrics.density
            return pxVal / scale
        }

        /**
         * 把px转换为sp
         *
         * @param context 上下文
         * @param pxVal   px
         * @return float值
         */
        fun px2sp(context: Context, pxVal: Float): Float {
            // scaledDensity includes the user's font scale, so this is the inverse of sp2px only
            // before truncation.
            val scale = context.resources.displayMetrics.scaledDensity
            return pxVal / scale
        }

        /**
         * 获得屏幕的宽高，返回"宽*高"形式的px字符串
         */
        fun getPhoneSize(context: Context): String {
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            // Returns something like "1080*2340", using the current orientation's width and
            // height.
            return displayMetrics.widthPixels.toString() + "*" + displayMetrics.heightPixels
        }
    }

    /**
     * 获取屏幕信息
     *
     * @param context context
     * @return 手机的宽度和高度信息
     */
    fun getDisplayMetrics(context: Context): DisplayMetrics {
        // Being a member of a class that cannot be created, this is unreachable; the companion
        // functions read displayMetrics directly.
        var dm = context.resources.displayMetrics
        return dm
    }

}
