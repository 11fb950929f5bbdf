/*
 * Gathers the signal-type codes as string constants, one per kind of input. Code that compares or
 * sends them must use the string values, because these do not always match the property names.
 */
package com.fendatra.main.net.config

object SignType {
    val UNKNOWN: String = "UNKNOWN"   //未知

    val VIDEO: String = "VIDEO"   //视频

    val SVIDEO: String = "SVIDEO"   //S-端子

    val IPVIDEO: String = "IPVIDEO"   //网络专用

    val YPbPr: String = "YPbPr"

    val ARGB: String = "ARGB"

    val DRGB: String = "DRGB"   //数字RGB

    val HDMI: String = "HDMI"   //高清

    val DP: String = "DP"

    val DUALLINK: String = "DUALLINK"   //双绞线通信

    val SDI: String = "SDI"   //非网络专用

    val VLINK: String = "VLINK"   //多屏拼接器VLink

    val APP: String = "APP"   //应用

    val AUDIO: String = "AUDIO"   //音频源

    /**
     * The value uses a hyphen (IPVIDEO-4K) where the property name uses an underscore. HDMI_4K,
     * PROCESSOR_LOOP and both PROCESSOR_KVM codes follow the same pattern.
     */
    val IPVIDEO_4K: String = "IPVIDEO-4K"   //网络专用

    val HDMI_4K: String = "HDMI-4K"   //4K 高清

    val PROCESSOR_LOOP: String = "PROCESSOR-LOOP"   //处理器回环

    val APPWEB: String = "APPWEB"   //应用(Web)

    val PROCESSOR_KVM: String = "PROCESSOR-KVM"   //处理器KVM

    val PROCESSOR_KVM_4K: String = "PROCESSOR-KVM-4K"   //处理器KVM-4K

    val VGA: String = "VGA"

    val LOOP: String = "LOOP"

}
