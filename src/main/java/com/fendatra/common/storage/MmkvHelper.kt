/*
 * Wraps the default MMKV store with typed getters and setters, plus Gson JSON for maps, account
 * lists and the last account. The store handle is a companion field set when the single instance
 * is built, so every method works through getInstance(), and MMKV must already be initialized, as
 * CommonModuleInit does. The account list is kept most-recent-first and capped in size: saveInfo
 * reads the list, reorders or trims it, then writes the whole JSON back.
 */
package com.fendatra.common.storage

import android.text.TextUtils
import com.fendatra.common.bean.AccountBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 使用MMKV实现的轻量级存储
 */
class MmkvHelper private constructor() {
    /**
     * Size cap on the account list kept by saveInfo.
     */
    private val MOSTLIMIT = 10

    object MmkvHolder { val INSTANCE = MmkvHelper() }

    companion object {
        /**
         * Assigned in the instance init block, so reading it before getInstance() has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mmkv: MMKV

        fun getInstance(): MmkvHelper {
                return MmkvHolder.INSTANCE
            }
    }

    init {
        mmkv = MMKV.defaultMMKV()
    }

    fun getMmkv(): MMKV{
        return mmkv
    }

    /**
     * Serializes the map to JSON and stores it wrapped in a one-element array string, e.g. {a=1}
     * is stored as [{"a":1}].
     */
    fun saveInfoMap(key: String,map: Map<String, *>, limit: Int = -1) {
        val gson = Gson()
        val jsonArray = JSONArray()

        try {
            jsonArray.put(JSONObject(gson.toJson(map)))

            mmkv.encode(key,jsonArray.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The stored value is a one-element array, so this reads the array and returns its first
     * map; any parse error or missing key returns an empty map.
     */
    fun getInfoMap(key: String): Map<String,Any> {
        val gson = Gson()
        val infoMapStr = mmkv.decodeString(key,"")
        return try {
            if (!TextUtils.isEmpty(infoMapStr)) {
                val objectMap =
                    gson.fromJson<List<Map<String,Any>>>(
                        infoMapStr, object :
                            TypeToken<List<Map<String, Any>>>() {

                        }.type
                    )
                // Gson reads numbers into Map<String, Any> as Double, so an Int saved as 1 comes
                // back as 1.0.
                objectMap?.firstOrNull() ?: HashMap()
            } else{
                HashMap()
            }
        } catch (e: Exception) {
            HashMap()
        }
    }


    /**
     * 保存boolean类型参数
     * @param key
     * @param value
     */
    fun putBoolean(key: String?, value: Boolean) {
        mmkv.encode(key,value)
    }

    /**
     * 获取保存的boolean数据
     * @param key
     * @param defaultValue: 保存的默认值
     * @return
     */
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return mmkv.decodeBool(key, defaultValue)
    }

    fun putString(key: String?, value: String?) {
        mmkv.encode(key,value)
    }

    /**
     * 获取保存的String数据
     * @param key
     * @param defaultValue: 保存的默认值
     * @return
     */
    fun getString(key: String, defaultValue: String?): String {
        return mmkv.decodeString(key, defaultValue)
    }

    /**
     * 存储长数据
     *
     * @param key
     * @param value
     */
    fun putLong(key: String?, value: Long) {
        mmkv.encode(key,value)
    }

    /**
     * 获取保存的long数据
     *
     * @param key
     * @param defaultValue
     * @return
     */
    fun getLong(key: String?, defaultValue: Long): Long {
        return mmkv.decodeLong(key, defaultValue)
    }

    /**
     * Overwrites the key with the whole list as JSON and returns true once it is written.
     */
    fun saveInfoList(key: String,list: ArrayList<AccountBean>): Boolean {
        val gson = Gson()
        var listBool = false
        try {
            if (false) throw JSONException("")
            val infoListStr = gson.toJson(list)
            mmkv.encode(key,infoListStr)
            listBool = true
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return listBool
    }

    /**
     * Returns an empty list when the key is missing, empty or unparseable, so callers get a
     * mutable list to change and save back.
     */
    fun getInfoList(key: String): ArrayList<AccountBean> {
        val gson = Gson()
        val infoListStr = mmkv.decodeString(key,"")
        return try {
            if (!TextUtils.isEmpty(infoListStr)) {
                val stringLongMap =
                    gson.fromJson<ArrayList<AccountBean>>(
                        infoListStr, object :
                            TypeToken<ArrayList<AccountBean>>() {

                        }.type
                    )
                stringLongMap
            } else{
                ArrayList()
            }
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * 保存信息
     * @param bean 要保存的数据
     */
    fun saveInfo(key: String,bean: AccountBean){
        val gson = Gson()
        // Entries are matched by account here, then removed by key, which for AccountBean is the
        // same account string.
        val infoList = getInfoList(key)
        var hasBean = false
        for (obj in infoList){
            if (obj.account == bean.account){
                hasBean = true
                break
            }
        }
        if (hasBean){
            // 搜索到相同的bean,则将其移到列表最前面,既保证唯一性,也把有更新的bean放到列表最前
            infoList.remove(infoList.find { it.key == bean.key })
            infoList.add(0, bean)
        } else{
            // For a full list, ten entries plus a new account drops index 9 at the oldest end, and
            // the new bean goes to index 0, so the size stays ten.
            if (infoList.size == MOSTLIMIT) infoList.removeAt(MOSTLIMIT-1)
            infoList.add(0, bean)
        }

        val infoListStr = gson.toJson(infoList)
        mmkv.encode(key,infoListStr)
    }

    /**
     * 移除某个数据
     */
    fun removeInfo(key: String,bean: AccountBean){
        val gson = Gson()
        val infoList = getInfoList(key)

        // contains uses data-class equality, so the write happens only if an entry matches in
        // account, password and oid. A bean with the same account but another password leaves the
        // list unchanged.
        if (infoList.contains(bean)){
            infoList.remove(infoList.find { it.key == bean.key })
            val infoListStr = gson.toJson(infoList)
            mmkv.encode(key,infoListStr)
        }else{
            return
        }
    }

    /**
     * 保存最后一次登录账号信息
     */
    fun saveLastAccount(key: String,bean: AccountBean?){
        if (bean == null){
            // A null bean stores an empty string, which getLastAccount reads back as null.
            mmkv.encode(key,"")
        } else{
            val gson = Gson()
            val infoListStr = gson.toJson(bean)
            mmkv.encode(key,infoListStr)
        }
    }

    /**
     * Returns null for a missing, empty or unparseable entry.
     */
    fun getLastAccount(key: String): AccountBean? {
        val gson = Gson()
        val infoStr = mmkv.decodeString(key,"")
        try {
            if (!TextUtils.isEmpty(infoStr)) {
                val bean =
                    gson.fromJson<AccountBean>(
                        infoStr, object :
                            TypeToken<AccountBean>() {
                        }.type
                    )
                return bean?:null
            } else{
                return null
            }
        } catch (e: Exception) {
            return null
        }
    }
}
