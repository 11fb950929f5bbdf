/*
 * ViewPager adapter over a fixed list of views that are already built, one page for each list
 * entry.
 */
package com.fendatra.main.home

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

//扩展后的字幕界面
class OsdPagerAdapter(viewList: ArrayList<View>) : PagerAdapter() {

    private var mViewList: ArrayList<View> = viewList

    override fun getCount(): Int {
        return mViewList.size
    }

    override fun isViewFromObject(arg0: View, arg1: Any): Boolean {//判断是否由对象生成界面
        // instantiateItem returns the page view itself as the key object, so a plain equality
        // check matches a page to its view.
        return arg0 == arg1
    }

    //销毁Item
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {//销毁一个页卡(即ViewPager的一个item)
        // Removes the view stored for this position rather than the passed object, which is the
        // same view.
        container.removeView(mViewList[position])
    }

    //初始化Item
    override fun instantiateItem(container: ViewGroup, position: Int): Any {//初始化一个页卡(即ViewPager的一个item)
        container.addView(mViewList[position])
        return mViewList[position]
    }

}
