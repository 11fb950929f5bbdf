/*
 * String action codes for five device families: broadcast lighting, curtains, volume, air
 * conditioning and DVS power channels. Each value is exactly the constant's own name, so a code
 * can be logged or compared as plain text without any lookup table. Every family begins with a
 * NONE entry, followed by on/off or open/close style actions and then setters. The five
 * air-conditioner mode codes name the same modes that AirModel numbers 0 to 4, but nothing shown
 * here converts between the two forms.
 */
package com.fendatra.main.net.config

/**
 * The entries are plain val properties, not const val, so they are read at runtime and cannot
 * appear in annotation arguments. They still work as when-branch conditions, because Kotlin allows
 * arbitrary expressions there.
 */
object DeviceAction {

    /*
* 控制灯光，无
*/
    val CTRL_LIGHT_COMM_NONE = "CTRL_LIGHT_COMM_NONE"

    /*
* 控制灯光，开广播灯光
*/
    val CTRL_LIGHT_COMM_ON = "CTRL_LIGHT_COMM_ON"

    /*
* 控制灯光，关广播灯光
*/
    val CTRL_LIGHT_COMM_OFF = "CTRL_LIGHT_COMM_OFF"

    /*
* 控制灯光，设置广播灯光亮度
*/
    val CTRL_LIGHT_COMM_SET_VALUE = "CTRL_LIGHT_COMM_SET_VALUE"

    /*
* 控制窗帘，无操作
*/
    val CTRL_CURTAIN_NONE = "CTRL_CURTAIN_NONE"

    /*
* 控制窗帘，开窗帘
*/
    val CTRL_CURTAIN_OPEN = "CTRL_CURTAIN_OPEN"

    /*
* 控制窗帘，关窗帘
*/
    val CTRL_CURTAIN_CLOSE = "CTRL_CURTAIN_CLOSE"

    /*
* 控制窗帘，暂停窗帘运行
*/
    val CTRL_CURTAIN_PAUSE = "CTRL_CURTAIN_PAUSE"

    /*
* 控制窗帘，设置窗帘运行速度
*/
    val CTRL_CURTAIN_SET_SPEED = "CTRL_CURTAIN_SET_SPEED"

    /*
* 控制音量，无操作
*/
    val CTRL_VOLUME_NONE = "CTRL_VOLUME_NONE"

    /*
* 控制音量，开音量
*/
    val CTRL_VOLUME_ON = "CTRL_VOLUME_ON"

    /*
* 控制音量，关音量
*/
    val CTRL_VOLUME_OFF = "CTRL_VOLUME_OFF"

    /*
* 控制音量，控制音量调大
*/
    val CTRL_VOLUME_UP = "CTRL_VOLUME_UP"

    /*
* 控制音量，控制音量调小
*/
    val CTRL_VOLUME_DOWN = "CTRL_VOLUME_DOWN"

    /*
* 控制音量，设置静音
*/
    val CTRL_VOLUME_MUTE = "CTRL_VOLUME_MUTE"

    /*
* 控制音量，关闭静音
*/
    val CTRL_VOLUME_UNMUTE = "CTRL_VOLUME_UNMUTE"

    /*
* 控制音量，设置音量
*/
    val CTRL_VOLUME_SET_VALUE = "CTRL_VOLUME_SET_VALUE"

    /*
* 控制空调，无动作
*/
    val CTRL_AC_NONE = "CTRL_AC_NONE"

    /*
* 控制空调，开空调
*/
    val CTRL_AC_ON = "CTRL_AC_ON"

    /*
* 控制空调，关空调
*/
    val CTRL_AC_OFF = "CTRL_AC_OFF"

    /*
* 控制空调，设置空调温度
*/
    val CTRL_AC_SET_VALUE = "CTRL_AC_SET_VALUE"

    /*
* 控制空调，设置空调制冷模式
*/
    val CTRL_AC_SET_TEMP_MODE_COOL = "CTRL_AC_SET_TEMP_MODE_COOL"

    /*
* 控制空调，设置空调加热模式
*/
    val CTRL_AC_SET_TEMP_MODE_HEAT = "CTRL_AC_SET_TEMP_MODE_HEAT"

    /*
* 控制空调，设置空调除湿模式
*/
    val CTRL_AC_SET_TEMP_MODE_DEHUM = "CTRL_AC_SET_TEMP_MODE_DEHUM"

    /*
* 控制空调，设置空调送风模式
*/
    val CTRL_AC_SET_TEMP_MODE_FAN = "CTRL_AC_SET_TEMP_MODE_FAN"

    /*
* 控制空调，设置空调自动模式
*/
    val CTRL_AC_SET_TEMP_MODE_AUTO = "CTRL_AC_SET_TEMP_MODE_AUTO"

    /*
* 控制空调，设置空调左右送风方向
*/
    val CTRL_AC_SET_DIRECT_LEFTRIGHT = "CTRL_AC_SET_DIRECT_LEFTRIGHT"

    /*
* 控制空调，设置空调上下送风方向
*/
    val CTRL_AC_SET_DIRECT_UPDOWN = "CTRL_AC_SET_DIRECT_UPDOWN"

    /*
* 控制空调，设置空调风量
*/
    val CTRL_AC_SET_WIND_RATE_VALUE = "CTRL_AC_SET_WIND_RATE_VALUE"

    /*
* 控制空调，设置空调睡眠模式
*/
    val CTRL_AC_SET_SLEEPMODE = "CTRL_AC_SET_SLEEPMODE"

    /*
* DVS电源控制，无动作
*/
    val DVS_POWER_NONE = "DVS_POWER_NONE"

    /*
* DVS电源控制，获取通道状态
*/
    val DVS_POWER_GET_CHANNEL_STATUS = "DVS_POWER_GET_CHANNEL_STATUS"

    /*
* DVS电源控制，获取所有的状态
*/
    val DVS_POWER_GET_ALL_STATUS = "DVS_POWER_GET_ALL_STATUS"

    /*
* DVS电源控制，设置通道开
*/
    val DVS_POWER_CHANNEL_ON = "DVS_POWER_CHANNEL_ON"

    /*
* DVS电源控制，设置通道关
*/
    val DVS_POWER_CHANNEL_OFF = "DVS_POWER_CHANNEL_OFF"
    /*
* DVS电源控制，设置所有通道开
*/
    val DVS_POWER_ALL_ON = "DVS_POWER_ALL_ON"

    /*
* DVS电源控制，设置所有通道关
*/
    val DVS_POWER_ALL_OFF = "DVS_POWER_ALL_OFF"
}
