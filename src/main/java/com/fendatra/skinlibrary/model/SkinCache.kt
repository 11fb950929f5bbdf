package com.fendatra.skinlibrary.model

import android.content.res.Resources

/**
 * 用于保存皮肤缓存：skin apk的resources，然后就是skin apk的包名
 *
 */
class SkinCache(val skinResources: Resources,
                val skinPackageName: String)
