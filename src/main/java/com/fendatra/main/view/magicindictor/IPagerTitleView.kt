/*
 * On a page selection every title gets onSelected or onDeselected; during a partial scroll only
 * the pair involved gets onLeave and onEnter.
 */
package com.fendatra.main.view.magicindictor

/**
 * A tab title of the indicator: told when its page is selected, left or entered.
 */
interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)

    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)

    fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
}
