/*
 * Pages through a fixed list of prebuilt views: each page is added to the pager on demand, removed
 * when dropped, and uses the view itself as its key object.
 */
package com.solreren.setting.widget

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class ViewPageAdapter(val mViewList: List<View>) : PagerAdapter() {
    override fun getCount(): Int {
        return mViewList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(mViewList[position]);//添加页卡
        return mViewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(mViewList[position]);//删除页卡
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

}
