/*
 * Loads a language-specific XML table of status codes from assets into a map held in the companion
 * object, then classifies response codes against it. The map is created only inside getInstance,
 * so until getInstance is first called there is no map and every lookup returns null.
 * initErrorCode clears the map and refills it through ErrorCodeParseHandler. checkResultCode
 * routes each code to success, not-logged-in or failure on a ResponseStatusImp callback.
 */
package com.fendatra.main.util

import android.content.Context
import android.text.TextUtils

import java.io.InputStream

import javax.xml.parsers.SAXParserFactory

class ErrorCodeUtils {

    companion object{
        //请求成功
        const val SUCCESS_CODE = 0x1_0001_0000_0000
        //用户未登录
        const val USER_NOT_LOGIN = 0x1_0001_0000_1011
        private var instance:ErrorCodeUtils? = null
        var errorCodeMap:HashMap<Long,String>? = null
        /**
         * Double-checked creation: the map is allocated together with the first instance, and
         * later calls return that same instance and map.
         */
        fun getInstance(): ErrorCodeUtils {
            if (instance == null){
                synchronized(ErrorCodeUtils::class.java) {
                    if (instance == null){
                        errorCodeMap = HashMap()
                        instance =
                            ErrorCodeUtils()
                    }
                }
            }
            return instance!!
        }
        const val SUCCESS_CODE_TAG = "100000000"


    }
    var input:InputStream? = null
    fun initErrorCode(context: Context, lang: String) {
        try {
            //保存错误码到缓存中
            errorCodeMap?.clear()
            val assetManager = context.assets
            // For any other lang no new file is opened. Because the map was cleared above, a
            // failed parse leaves it empty, and the exception is only printed.
            when (lang) {
                "english" -> input = assetManager.open("errorcode_en.xml")//进入文件的内容
                "chinese" -> input = assetManager.open("errorcode_cn.xml")//进入文件的内容
                "taiwan" -> input = assetManager.open("errorcode_tw.xml")//进入文件的内容
            }
            val saxParserFactory = SAXParserFactory.newInstance()
            val saxParser = saxParserFactory.newSAXParser()
            val customerParseHandler = ErrorCodeParseHandler(errorCodeMap)
            saxParser.parse(input, customerParseHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            input?.close()
        }
    }


    fun getStatusDes(statusCode: Long): String {
        val result =  errorCodeMap?.get(statusCode)
        // A missing or empty entry returns the fixed text 操作成功, whatever the code.
        return if (TextUtils.isEmpty(result)) "操作成功" else result!!
    }

    /**
     * 判断结果码的十六进制末9位是否为 100000000
     */
    fun checkIsSuccess(statusCode:Long): Boolean {
        // SUCCESS_CODE is 1000100000000 in hex. Its last nine digits are 100000000, so it passes.
        // Any code with fewer than nine hex digits fails.
        val temp = statusCode.toString(16)
        val tempLength = temp.length
        if (tempLength >= 9) {
            val cutStr = temp.substring(tempLength - 9, tempLength)
            //请求成功
            if (cutStr == SUCCESS_CODE_TAG) {
                return true
            }
        }
        return false
    }

    /**
     * true only when the status code equals SUCCESS_CODE, paired with its description
     */
    fun checkResultStatus(statusCode: Long): Pair<Boolean, String?> {
        return if (statusCode==SUCCESS_CODE)
            Pair(true, errorCodeMap?.get(statusCode))
        else
            Pair(false, errorCodeMap?.get(statusCode))
    }

    fun checkResultCode(statusCode:Long,responseStatusImp: ResponseStatusImp?){
        if (checkIsSuccess(statusCode)) {
            responseStatusImp?.onSuccess()
        }else if (statusCode == USER_NOT_LOGIN){
            responseStatusImp?.onHasNotLogin()
        }else {
            // msg is null when the code has no entry in the map.
            val msg = errorCodeMap?.get(statusCode)
            responseStatusImp?.onFail(statusCode,msg)
        }
    }
}
