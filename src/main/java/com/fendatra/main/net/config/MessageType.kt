package com.fendatra.main.net.config

/*
*websocket 消息类型
*/
object MessageType {
      /*
	* 收到用户登录消息
	*/
    val MESSAGE_USER_LOGIN = 0x00010001

    /*
    * 收到用户登出消息
    */
    val MESSAGE_USER_LOGOUT = 0X00010002

    /*
    * 用户权限有变化
    */
    val MESSAGE_AUTHORZATION_STATUS = 0X00010004

    /*
    * 资源添加消息, LToken, RToken, L_Type
    */
    val MESSAGE_ADD_RESOURCE = 0x00010101

    /*
    * 资源修改消息, LToken, RToken, L_Type
    */
    val MESSAGE_MODIFY_RESOURCE = 0x00010102

    /*
    * 资源中心控消息, LToken, RToken, L_Type
    */
    val MESSAGE_CENTRAL_CONTRAL = 0x0001010a

    /*
    * 资源删除消息, LToken, RToken, L_Type
    */
    val MESSAGE_DELETE_RESOURCE = 0x00010103

    /*
	* 资源移动消息, LToken, 目的RToken
	*/
    val MESSAGE_MOVE_RESOURCE = 0x00010104

    /*
    * 刷新资源组消息, 目的GToken
    */
    val MESSAGE_REFRESH_GROUP_RESOURCE = 0x00010105

    /*
    * 打开窗口消息：WToken, LToken, RToken, 画面类型
    */
    val MESSAGE_OPEN_WINDOW = 0x00010201

    /*
    * 移动窗口消息：传LToken, RToken, 窗口坐标信息
    */
    val MESSAGE_MOVE_WINDOW = 0x00010202

    /*
    * 关闭窗口消息：WToken
    */
    val MESSAGE_CLOSE_WINDOW = 0x00010203

    /*
    * 改变窗口风格：焦点，可写等
    */
    val MESSAGE_CHANGE_WINDOW_STYLE = 0x00010204

    /*
    * 改变窗口参数：透明度
    */
    val MESSAGE_CHANGE_WINDOW_PARAM = 0x00010205

    /*
	* 窗口被顶、窗口被盖，重要消息
	*/
    val MESSAGE_REPLACED_WINDOW = 0x00010206

    /*
    * 清除窗口，消除全部窗口
    */
    val MESSAGE_CLEAR_WINDOW = 0x00010207

    /*
    * 输出通道状态改变, Lid
    */
    val MESSAGE_CHANGE_CHANNEL_PARAM = 0x00010301

    /*
    * 更新输出通道窗口文件
    */
    val MESSAGE_UPDATE_WND_PARAM_FILE = 0x00010302

    /*
    * 系统设置改变
    */
    val MESSAGE_CHANGE_SYSOPTION = 0x00010401

    /*
    * 设备告警恢复消息
    */
    val MESSAGE_DEVICE_WARN = 0x00010901

    /*
    * 设备GPIO 事件触发消息
    */
    val MESSAGE_DEVICE_EVENT = 0x00010902

	/*
	* 设备电源变化事件
	*/
	val MESSAGE_PDX_POWER_ACTION = 0x00010911

    /*
    * 告警磁盘空间不足
    */
    val MESSAGE_DISKFREEBYTES_NOTENOUGH = 0x00010903

    /*
    * 告警显示设备离线
    */
    val MESSAGE_DISPLAY_DEVICE_OFFLINE = 0x00010904

    /*
    * 告警显示设备在线
    */
    val MESSAGE_DISPLAY_DEVICE_ONLINE = 0x00010905

}
