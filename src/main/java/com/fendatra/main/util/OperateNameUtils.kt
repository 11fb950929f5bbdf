/*
 * Loads a language-specific XML asset into a shared key-to-name map and looks names up in it.
 * getInstance must run first, because it creates the map that the SAX handler writes into.
 * initOperateName then clears and refills the map, and getOperateName reads from it with a fixed
 * fallback.
 */
package com.fendatra.main.util

import android.content.Context
import android.text.TextUtils
import java.io.InputStream
import javax.xml.parsers.SAXParserFactory

class OperateNameUtils {
    var input: InputStream? = null

    fun initOperateName(context: Context, lang: String) {
        try {
            if (null != operateNameMap) {
                operateNameMap!!.clear()
            }
            val assetManager = context.assets
            // Only these three lang values open an asset file.
            when (lang) {
                "english" -> input = assetManager.open("operatedata_en.xml")
                "taiwan" -> input = assetManager.open("operatedata_tw.xml")
                "chinese" -> input = assetManager.open("operatedata_cn.xml")
            }
            val spf = SAXParserFactory.newInstance()
            val sp = spf.newSAXParser()
            // 获取到解析器
            val parseHandler = OperateNameParseHandler(operateNameMap)
            sp.parse(input, parseHandler)// 解析
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (input != null) {
                input!!.close()
            }
        }
    }

    companion object {

        private var instance: OperateNameUtils? = null
        var operateNameMap: HashMap<String, String>? = null

        fun getInstance(): OperateNameUtils {
            if (instance == null) {
                synchronized(OperateNameUtils::class.java) {
                    if (instance == null) {
                        operateNameMap = hashMapOf<String, String>()
                        instance = OperateNameUtils()
                    }
                }
            }
            return instance!!
        }
    }

    fun getOperateName(key: String): String {
        var operateName = operateNameMap?.get(key)
        // Null and empty lookups both yield the fixed fallback text, so the value returned is
        // never null.
        operateName = if (TextUtils.isEmpty(operateName)) {
            "未知操作"
        } else {
            operateName
        }
        return operateName!!
    }
}
