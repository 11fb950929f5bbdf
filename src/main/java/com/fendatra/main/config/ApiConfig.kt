/*
 * Holds app-wide settings in one singleton: skin names, the key for the current skin, the
 * agreement and privacy page links, and TCP connection fields.
 */
package com.fendatra.main.config

object ApiConfig {
    const val SKIN_BLUE: String = "blue"
    const val SKIN_GREEN: String = "green"
    const val SKIN_ORANGE: String = "orange"

    const val SKIN_default: String="default"

    val SKIN_KEY: String="currentskin"
//服务协议地址
    var SERVICEXE_HTML_URL:String="http://ast.vendor.example:9002/template/links_agreement.html"

//  隐私政策
    var PRIVACY_HTML_URL:String="http://ast.vendor.example:9002/template/links_policy.html"


    /**
     * These start empty or at -1, which is not a valid port, so they hold no usable endpoint until
     * assigned.
     */
    var TCP_IP:String=""
    var TCP_MAIN_PORT:Int=-1
    var TCP_MSG_PORT:Int=-1
    var TCP_ECHO_PORT:Int=-1

}
