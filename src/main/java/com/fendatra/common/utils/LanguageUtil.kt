/*
 * Maps three language keys to Java locales, saves the chosen key through MmkvHelper, and applies
 * it to a Context's resources. changeLang edits the configuration of the existing resources, while
 * attachBaseContext wraps a context in a new configuration context on API 24 and up. getLang
 * prefers the saved key and otherwise derives one from the device locale.
 */
package com.fendatra.common.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.DisplayMetrics
import com.fendatra.common.storage.MmkvHelper
import java.util.Locale

/**
 * Description:切换中英文
 *
 *
 **/
object LanguageUtil {
    /*
     * 简体中文
     */
    const val LANG_CHINESE = "chinese"

    /*
     * 繁体中文
     */
    const val LANG_TAIWAN = "taiwan"

    /*
     * 英文
     */
    const val LANG_ENGLISH = "english"
    /**
     * Preference key under which saveLang stores, and getLang reads, the chosen language kind.
     */
    const val LANG_KEY = "language"
    const val CHANGE_LANG_TIME = "changLanguageTime" //切换语言的时间

    /*
     * 语言切换结束时通知接口
     */
    var listener: ChangeLangListener? = null

    /*
     * 切换语言
     */
    fun changeLang(context: Context, langKind: String) {
        // An empty kind leaves the configuration untouched and the listener uncalled.
        if (TextUtils.isEmpty(langKind)) {
            return
        }
        val res: Resources = context.resources
        val dm: DisplayMetrics = res.displayMetrics
        val config: Configuration = res.configuration
        config.setLocale(getLangLocal(langKind))
        // The listener hears of the new kind before updateConfiguration pushes the changed
        // configuration into the resources.
        if (null != listener) {
            listener!!.onChangeLang(langKind)
        }
        res.updateConfiguration(config, dm)
    }

    @TargetApi(Build.VERSION_CODES.N)
    fun attachBaseContext(context: Context, language: String): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateResources(context, language)
        } else {
            context
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, nextKind: String): Context {
        val resources: Resources = context.resources
        val locale: Locale = getLangLocal(nextKind)
        val configuration: Configuration = resources.getConfiguration()
        configuration.setLocale(locale)
        // Setting a one-entry LocaleList alongside setLocale makes the chosen locale the only
        // entry, so locales[0] reads it back.
        configuration.setLocales(LocaleList(locale))
        // Returns a new context built on the edited configuration, and the caller must use it in
        // place of the one passed in.
        return context.createConfigurationContext(configuration)
    }

    /**
     * nextKind must be one of the three LANG_ constants; any other value leaves locale null and
     * the !! below throws a NullPointerException.
     */
    private fun getLangLocal(nextKind: String): Locale {
        var locale: Locale? = null
        when (nextKind) {
            LANG_CHINESE -> {
                locale = Locale.SIMPLIFIED_CHINESE
            }
            LANG_TAIWAN -> locale = Locale.TRADITIONAL_CHINESE
            LANG_ENGLISH -> locale = Locale.ENGLISH
        }
        return locale!!
    }

    /*
     * 保存语言设置
     */
    fun saveLang(nextKind: String) {
        MmkvHelper.getInstance().putString(LANG_KEY, nextKind)
    }

    /**
     * 获取当前语言环境,若没有设置过语言环境,则获取手机环境变量中的语言
     */
    fun getLang(context: Context): String {
        // A non-empty saved value is returned as is, without checking it against the constants.
        var langKind: String = MmkvHelper.getInstance().getString(LANG_KEY, "")
        if (!TextUtils.isEmpty(langKind)) {
            return langKind
        }
        val locale: Locale
        locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
        val language: String = locale.language
        val country: String = locale.country
        // Only language zh maps to Chinese: zh-CN gives chinese, and any other country (zh-TW,
        // zh-HK or none) gives taiwan, while every non-zh locale, such as fr-FR, gives english.
        if ("zh" == language) {
            if ("CN" == country) {
                langKind = LANG_CHINESE
            } else {
                langKind = LANG_TAIWAN
            }
        } else {
            langKind = LANG_ENGLISH
        }
        return langKind
    }

    fun setOnChangeLangListener(mlistener: ChangeLangListener?) {
        listener = mlistener
    }

    interface ChangeLangListener {
        fun onChangeLang(langKind: String)
    }
}
