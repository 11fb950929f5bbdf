/*
 * String tags naming resource types, each equal to its own constant name; matching is exact and
 * case-sensitive because these are ordinary strings.
 */
package com.fendatra.main.net.config

object ResType {

    /**
     * Kept apart from the real kinds listed below it; like every other entry, it is an ordinary
     * string with no special behaviour in this object.
     */
    val RT_NOTSUPPORTED = "RT_NOTSUPPORTED"

    val RT_GROUP = "RT_GROUP"            //组
    val RT_USER = "RT_USER"             //用户
    val RT_WALL = "RT_WALL"             //屏墙

    val RT_SIGNAL = "RT_SIGNAL"           //信号源
    val RT_MATRIX = "RT_MATRIX"           //动态矩阵

    val RT_MODE = "RT_MODE"              //预案
    val RT_PLAN = "RT_PLAN"              //计划
    val RT_MDEVICE = "RT_MDEVICE"      //移动设备
    val RT_DVS = "RT_DVS"
    val RT_NDECOLLATOR = "RT_NDECOLLATOR" //格式转换器
    val RT_PROCESSOR = "RT_PROCESSOR"     //中心
    val RT_CUBE = "RT_CUBE"             //魔方
    val RT_CUBELOOP = "RT_CUBELOOP"       //魔方链路
    val RT_CUBEINTERFACE = "RT_CUBEINTERFACE" //魔方接口
    val RT_RPODISTRIBUTOR = "RT_RPODISTRIBUTOR" //大屏分层
    val RT_CREATOR = "RT_CREATOR"                //迭代器

    val RT_LICE = "RT_LICE"
}
