/*
 * Maps a signal type name to a drawable resource id through two parallel tables: getTypeTagByName
 * gives the tag image and getTypeDotByName the dot image. Both compare the name against SignType
 * constants in order using Kotlin ==, which compares string contents and tolerates a null
 * argument. The first match wins. A name equal to none of the listed constants gets that table's
 * unknown drawable.
 */
package com.fendatra.main.util

import com.fendatra.main.R
import com.fendatra.main.net.config.SignType

object SignUtil {
    /**
     * Each listed type has its own tag drawable, so IPVIDEO and IPVIDEO_4K get different tags
     * here.
     */
    fun getTypeTagByName(typeName:String?):Int{
        return when {
            typeName == SignType.VIDEO -> R.drawable.tag_video
            typeName == SignType.SVIDEO -> R.drawable.tag_svideo
            typeName== SignType.IPVIDEO -> R.drawable.tag_ip
            typeName == SignType.YPbPr -> R.drawable.tag_ypbpr
            typeName== SignType.ARGB -> R.drawable.tag_argb
            typeName== SignType.DRGB -> R.drawable.tag_drgb
            typeName==SignType.HDMI-> R.drawable.tag_hdmi
            typeName==SignType.DP -> R.drawable.tag_dp
            typeName== SignType.DUALLINK -> R.drawable.tag_dual_link
            typeName== SignType.SDI -> R.drawable.tag_sdi
            typeName== SignType.VLINK -> R.drawable.tag_vlink
            typeName== SignType.APP -> R.drawable.tag_app
            typeName== SignType.AUDIO -> R.drawable.tag_audio
            typeName== SignType.IPVIDEO_4K-> R.drawable.tag_ipvideo_4k
            typeName== SignType.HDMI_4K-> R.drawable.tag_hdmi_4k
            typeName== SignType.PROCESSOR_LOOP-> R.drawable.tag_processor_loop
            typeName== SignType.APPWEB -> R.drawable.tag_appweb
            typeName== SignType.PROCESSOR_KVM -> R.drawable.tag_processor_kvm
            typeName== SignType.PROCESSOR_KVM_4K -> R.drawable.tag_processor_kvm_4k
            typeName== SignType.VGA -> R.drawable.tag_vga
            else -> R.drawable.tag_unknown
        }
    }

    /**
     * The checks run in the same order as getTypeTagByName, so a new type needs a branch in both
     * functions to keep the tables matching.
     */
    fun getTypeDotByName(typeName:String?):Int{
        return when {
            typeName == SignType.VIDEO -> R.drawable.dot_sign_video
            typeName == SignType.SVIDEO -> R.drawable.dot_sign_svideo
            typeName== SignType.IPVIDEO -> R.drawable.dot_sign_ip
            typeName == SignType.YPbPr -> R.drawable.dot_sign_ypbrp
            typeName== SignType.ARGB -> R.drawable.dot_sign_argb
            typeName== SignType.DRGB -> R.drawable.dot_sign_drgb
            typeName== SignType.HDMI -> R.drawable.dot_sign_hdmi
            typeName== SignType.DP -> R.drawable.dot_sign_dp
            typeName== SignType.DUALLINK -> R.drawable.dot_sign_dual_link
            typeName== SignType.SDI -> R.drawable.dot_sign_sdi
            typeName== SignType.VLINK -> R.drawable.dot_sign_vlink
            typeName== SignType.APP -> R.drawable.dot_sign_app
            typeName== SignType.AUDIO -> R.drawable.dot_sign_audio
            // IPVIDEO_4K reuses the IPVIDEO dot, unlike in the tag table.
            typeName== SignType.IPVIDEO_4K-> R.drawable.dot_sign_ip
            typeName== SignType.HDMI_4K-> R.drawable.dot_sign_hdmi_4k
            typeName== SignType.PROCESSOR_LOOP-> R.drawable.dot_sign_processor_loop
            typeName== SignType.APPWEB -> R.drawable.dot_sign_appweb
            typeName== SignType.PROCESSOR_KVM -> R.drawable.dot_sign_processor_kvm
            typeName== SignType.PROCESSOR_KVM_4K -> R.drawable.dot_sign__processor_kvm_4k
            typeName== SignType.VGA -> R.drawable.dot_sign_vga
            else -> R.drawable.dot_sign_unknown
        }
    }
}
