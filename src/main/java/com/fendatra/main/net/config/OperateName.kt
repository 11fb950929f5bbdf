/*
 * Holds the shared command identifiers for the net layer as one singleton: a few commands are
 * named by Chinese text strings, while the rest are integer codes whose fourth hex digit marks the
 * group (0x1 user rights, 0x2 resource, 0x3 window, 0x4 channel, 0x5 diagnosis, 0x7 activation,
 * 0x9 system options). Every entry is a var, so code that reassigns one changes it for every later
 * reader of OperateName.
 */
package com.fendatra.main.net.config

/**
 * 操作命令
 */
object OperateName {

    /**
     * These text commands, like the rest of the System block below, are identified by the string
     * itself rather than by a number, so changing the text changes the identifier.
     */
    var COMMAND_KEEP_LIFE: String = "心跳包命令"
    var COMMAND_GET_LINKS_VERSION: String = "查询LINKS版本"

    /* System */
    var COMMAND_USER_LOGIN: String = "用户登录"
    var COMMAND_USER_LOGOUT: String = "用户登出"
    var COMMAND_ENUM_ONLINE_USER: String = "枚举在线用户"
    var COMMAND_QUERY_CUBEHARDWAREINFO: String = "获取机芯硬件信息"
    var COMMAND_QUERY_PROHARDWAREINFO: String = "获取处理器硬件信息"
    var COMMAND_ENUM_VCLONLINESYSTEM: String = "枚举在线系统"
    var COMMAND_ENUM_COM_LIST: String = "枚举串口列表"
    var COMMAND_ENUM_PROONLINESYSTEM: String = "枚举处理器在线系统"
    var COMMAND_SET_LOOP: String = "设置环接"
    var COMMAND_SWITCH_MATRIX: String = "切换矩阵"

    var COMMAND_START_ECHO: String = "启动回显"
    var COMMAND_QUERY_SUPPORTEDMODEL: String = "查询支持的硬件型号"
    var COMMAND_QUERY_RESOURCE_XML_UI: String = "查询资源属性描述格式"

    /* Resource */
    var COMMAND_ENUM_BASE_RESOURCE_BY_GROUP: Int = 0x00002003 //枚举自定义分组下的资源
    /**
     * The low three hex digits number the command within its group; for example, 0x00002004 is
     * 8196, or group 0x2000 plus 4.
     */
    var COMMAND_ENUM_ALL_BASE_RESOURCE: Int = 0x00002004 //枚举所有资源
    var COMMAND_QUERY_RESOURCE: Int = 0x00002005 //查询资源信息
    var COMMAND_ADD_RESOURCE: Int = 0x00002006 //添加资源
    var COMMAND_MODIFY_RESOURCE: Int = 0x00002007 //修改资源
    var COMMAND_DELETE_RESOURCE: Int = 0x00002008 //删除资源
    var COMMAND_MOVE_RESOURCE: Int = 0x00002009 //移动资源
    /**
     * The low digits read like decimal but are hex, so 0x00002010 (8208) is seven above 0x00002009
     * (8201), not one; compare numeric values when picking a new code.
     */
    var COMMAND_ENUM_BASE_RESOURCE_BY_BATCH: Int = 0x00002010 //批量查询资源
    var COMMAND_SEARCH_RESOURCE: Int = 0x00002011 //检索资源
    var COMMAND_REFRESH_GROUP_RESOURCE: Int = 0x00002012 //刷新分组下的资源

    /* window */
    var COMMAND_CREATE_WINDOW: Int = 0x00003001
    var COMMAND_MOVE_WINDOW: Int = 0x00003002
    var COMMAND_CLOSE_WINDOW: Int = 0x00003003
    var COMMAND_ENUM_ALL_WINDOW: Int = 0x00003005
    var COMMAND_GET_SPATHROAD: Int = 0x00003006
    var COMMAND_GET_WINDOW_PARAM_XML_UI: Int = 0x00003007
    var COMMAND_SET_WINDOW_PARAM: Int = 0x00003008
    var COMMAND_APPLY_MODE: Int = 0x00003009
    var COMMAND_REPLACED_WINDOW: Int = 0x00003010
    var COMMAND_SET_WINDOW_OPTION: Int = 0x00003011
    var COMMAND_GET_WINDOW_PARAM: Int = 0x00003012
    var COMMAND_OPEN_PREVIEW: Int = 0x00003014
    var COMMAND_CLOSE_PREVIEW: Int = 0x00003015
    var COMMAND_PTZCONTROL: Int = 0x00003016

    /* channel */
    var COMMAND_GET_CHANNEL_PARAM_XML_UI: Int = 0x00004001
    var COMMAND_SET_CHANNEL_PARAM: Int = 0x00004002
    var COMMAND_SAVE_PARAM_FILE: Int = 0x00004005
    var COMMAND_LOAD_PARAM_FILE: Int = 0x00004006
    var COMMAND_DELETE_PARAM_FILE: Int = 0x00004007
    var COMMAND_ENUM_PARAM_FILE: Int = 0x00004008
    var COMMAND_ENUM_DEVICE_OPTION: Int = 0x00004009
    var COMMAND_GET_DEVICE_OPTION: Int = 0x00004010
    var COMMAND_SET_DEVICE_OPTION: Int = 0x00004011
    var COMMAND_GET_DEVICE_OPTION_XML_UI: Int = 0x00004012
    var COMMAND_GET_CHANNEL_PARAM: Int = 0x00004013

    /* diagnosis */
    var COMMAND_QUERY_WARN: Int = 0x00005001
    /**
     * Declaration order does not follow value here: 0x00005003 comes before 0x00005002, so check
     * the whole block for a duplicate before adding a code.
     */
    var COMMAND_DELETE_WARN: Int = 0x00005003
    var COMMAND_QUERY_EVENT: Int = 0x00005002
    var COMMAND_DELETE_EVENT: Int = 0x00005007
    var COMMAND_QUERY_USER_LOG: Int = 0x00005004
    var COMMAND_DELETE_USER_LOG: Int = 0x00005005
    var COMMAND_GET_ERR_XMLSTRING: Int = 0x00005006
    var COMMAND_QUERY_VERSION_STATUS: Int = 0x00005008

    /* menpi */
    var COMMAND_REGISTER_CONTRACTNO_EX: Int = 0x00007003
    var COMMAND_GET_ACTIVATE_STATUS: Int = 0x00007004

    /* sysopt */
    var COMMAND_GET_SYSOPTION: Int = 0x00009001
    var COMMAND_SET_SYSOPTION: Int = 0x00009002
    var COMMAND_SAVE_USER_DATA: Int = 0x00009003
    var COMMAND_LOAD_USER_DATA: Int = 0x00009004
    var COMMAND_DELETE_USER_DATA: Int = 0x00009005
    var COMMAND_GET_SYSOPTION_XML_UI: Int = 0x00009006

    /* userinfo */
    var COMMAND_GET_USER_RIGHT: Int = 0x00001014
    /**
     * These codes use the 0x1000 group even though they are declared last, below the 0x9000 group.
     */
    var COMMAND_SET_USER_RIGHT: Int = 0x00001015
}
