/*
 * Keeps a fixed table of bundled asset fonts and applies one to a TextView by numeric id.
 * getInstance creates the single instance together with the empty shared fontTypeList, so it must
 * run before initFontType or setTexTypeFace touch the list. initFontType fills the list with
 * sixteen entries, ids 0 through 15, each pairing a display name with an asset path.
 * setTexTypeFace finds an id in that list, loads the typeface from assets and stores the id in the
 * view's tag.
 */
package com.fendatra.main.util

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.fendatra.main.home.bean.FontTypeData

class FontTypeUtils {

    companion object {
        /**
         * This list is assigned only inside getInstance, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var fontTypeList: ArrayList<FontTypeData>
        private var instance: FontTypeUtils? = null

        /**
         * The outer check skips the lock once the instance exists. The inner check stops two
         * threads that both saw null from each creating an instance and resetting the list.
         */
        fun getInstance(): FontTypeUtils {
            if (instance == null) {
                synchronized(FontTypeUtils::class.java) {
                    if (instance == null) {
                        instance = FontTypeUtils()

                        fontTypeList = arrayListOf()

                    }
                }
            }
            return instance!!
        }
    }

    fun initFontType() {
        try {
            // Clearing first means repeated calls leave exactly these sixteen entries, never
            // duplicates.
            fontTypeList.clear()
            fontTypeList.add(FontTypeData(0, "优设好身体", "font/优设好身体.ttf"))
            fontTypeList.add(FontTypeData(1, "优设标题黑", "font/优设标题黑.ttf"))
            fontTypeList.add(FontTypeData(2, "庞门正道标题体", "font/庞门正道标题体2.0增强版.ttf"))
            fontTypeList.add(FontTypeData(3, "思源黑体CN-Regular", "font/SourceHanSansCN-Regular.otf"))
            fontTypeList.add(FontTypeData(4, "思源宋体CN-Regular", "font/SourceHanSerifCN-Regular.otf"))
            fontTypeList.add(FontTypeData(5, "站酷文艺体", "font/站酷文艺体.ttf"))
            fontTypeList.add(FontTypeData(6, "站酷酷黑", "font/站酷酷黑体.ttf"))
            fontTypeList.add(FontTypeData(7, "站酷高端黑", "font/站酷高端黑修订151105.ttf"))
            fontTypeList.add(FontTypeData(8, "buttersans", "font/buttersans-Regular.otf"))
            fontTypeList.add(FontTypeData(9, "Chivo-Bold", "font/Chivo-Bold.ttf"))
            fontTypeList.add(FontTypeData(10, "Chivo-Regular", "font/Chivo-Regular.ttf"))
            fontTypeList.add(FontTypeData(11, "LibreBaskerville-Bold", "font/LibreBaskerville-Bold.ttf"))
            fontTypeList.add(FontTypeData(12, "LibreBaskerville-Regular", "font/LibreBaskerville-Regular.ttf"))
            fontTypeList.add(FontTypeData(13, "Porto400", "font/Porto 400.ttf"))
            fontTypeList.add(FontTypeData(14, "Rany-Bold", "font/Rany-Bold.otf"))
            fontTypeList.add(FontTypeData(15, "Rany", "font/Rany.otf"))
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * An unknown id, or a list that initFontType has not filled, leaves the view unchanged.
     */
    fun setTexTypeFace(mContext: Context, mTextView: TextView, id: Int) {
        var data : FontTypeData ? = null
        for (item in fontTypeList){
            if(item.id == id) {
                data = item
                break
            }
        }
        if (null != data) {
            // A new Typeface is loaded from assets on every call, since none is cached.
            val typeface = Typeface.createFromAsset(mContext.assets, data.path)
            if (null != typeface) {
                mTextView.typeface = typeface
                // The tag lets other code read back the applied id, e.g. 3 after entry 3 is set.
                mTextView.tag = id
            }
        }
    }
}
