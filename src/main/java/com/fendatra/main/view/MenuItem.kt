/*
 * Skinnable row that inflates an image and a text view and fills them from the mItemImage and
 * mItemTitle XML attributes. The layout must be inflated before the views are looked up, and the
 * views must be found before the attributes are applied.
 */
package com.fendatra.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.fendatra.main.R

import skin.support.widget.SkinCompatRelativeLayout

class MenuItem(context: Context, attrs: AttributeSet): SkinCompatRelativeLayout(context, attrs){

    private lateinit var itemImageView:ImageView
    private lateinit var itemTextView:TextView

    private var textColorResId=0

    init {
        inflate(context, R.layout.view_menu_item,this)

        initView()
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MenuItem)

        // 0 is the default when the attribute is absent, so the check below keeps whatever image
        // the layout sets.
        val image = typedArray.getResourceId(R.styleable.MenuItem_mItemImage, 0)
        val text = typedArray.getString(R.styleable.MenuItem_mItemTitle)

        if (image>0){
            itemImageView.setImageResource(image)
        }
        // A missing title attribute yields null, which leaves the text view empty.
        itemTextView.text=text

        typedArray.recycle()
    }

    private fun initView(){
        itemImageView=findViewById(R.id.menu_image)
        itemTextView=findViewById(R.id.menu_text)
    }


}
