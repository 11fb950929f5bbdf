/*
 * Keeps three TCP connections through EasySocket: a main port for request replies, a message port
 * for pushed messages and an echo port for picture data per oid. One listener routes every
 * connection's events and bytes by port number. Main and message bytes arrive in chunks and are
 * reassembled into frames with a 36-byte little-endian header, whose bodies are decoded and handed
 * to ResponseDispatcher. Echo bytes are reassembled into oid/picture frames and posted to
 * picHandler. startMainService must run before startHeartbeat, and initEchoEasySocket before the
 * echo request methods, since those read addressMain and addressEcho with !!.
 */
package com.fendatra.main

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.utils.LogUtils
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.home.bean.EchoData
import com.fendatra.main.net.ResponseDispatcher
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.EchoRequestData
import com.fendatra.network.EasySocket
import com.fendatra.network.config.EasySocketOptions
import com.fendatra.network.connection.heartbeat.HeartManager
import com.fendatra.network.entity.OriginReadData
import com.fendatra.network.entity.SocketAddress
import com.fendatra.network.interfaces.conn.ISocketActionListener
import com.fendatra.network.interfaces.conn.SocketActionListener
import com.fendatra.network.utils.LogUtil
import com.google.common.collect.Lists
import java.nio.charset.Charset
import org.json.JSONException

class SocketService {
  companion object {
    private var instance: SocketService? = null
    private var addressMain: SocketAddress? = null
    private var addressMsg: SocketAddress? = null
    var addressEcho: SocketAddress? = null
    /**
     * Set and cleared by socketActionListener on main-port connect, fail and disconnect; the
     * message-port reconnect in onSocketDisconnect only runs while it is true.
     */
    var isConnected = false
    /**
     * Gate for requestEcho: echo requests are sent only while the echo port has reported a
     * successful connection.
     */
    var isEchoConnected = false
    var serviceIsRunning = false
    var handExit: Boolean? = false
    /**
     * handleFullEchoData posts each complete echo frame here as a Message whose obj is an
     * EchoData; while it is null, complete frames are discarded.
     */
    var picHandler: Handler? = null//接收的回声的图片消息
  }

  /**
   * Body length from the header of the main-port frame being assembled, not counting the 36 header
   * bytes; it keeps the previous frame's value until a new header has been read.
   */
  @Volatile
  var resDataLen: Int = 0

  /**
   * Same as resDataLen, for the message port.
   */
  @Volatile
  var msgDataLen: Int = 0

  /**
   * Oid decoded from the most recently dispatched echo frame.
   */
  @Volatile
  var oid: String? = null

  /**
   * Byte length of the oid in the echo frame being parsed, read from bytes 4..8;
   * handleFullEchoData uses it to locate both the oid and the picture.
   */
  @Volatile
  var oidLen: Int = 0

  /**
   * Byte length of the picture, read from the four bytes right after the oid.
   */
  @Volatile
  var picLen: Int = 0

  @Volatile
  var picDataArr: ByteArray? = null

  /**
   * Total echo frame length, 12 + oidLen + picLen; 0 means no frame length is known yet.
   */
  @Volatile
  var fullEchoLen: Int = 0

  /**
   * Command id from the current main-port header; handleFullXmlData dispatches with it, so it must
   * still belong to the frame being completed. -1 until a header has been read.
   */
  @Volatile
  private var resCommandId: Int = -1

  @Volatile
  private var msgCommandId: Int = -1

  /**
   * Bytes of the current main-port frame buffered so far, header included; 0 means the next chunk
   * starts a frame, below 36 means the header itself is still incomplete.
   */
  @Volatile
  var resCurrentDataLen: Int = 0

  @Volatile
  var msgCurrentDataLen: Int = 0

  /**
   * Buffer for the main-port frame. null means nothing was received since start or the last
   * disconnect, so the header is read straight from the chunk; after each frame it is cleared but
   * stays non-null.
   */
  @Volatile
  var resDataList: java.util.ArrayList<Byte>? = null

  @Volatile
  var msgDataList: java.util.ArrayList<Byte>? = null

  /**
   * Holds one complete echo frame while handleFullEchoData reads it; emptied right afterwards.
   */
  @Volatile
  var echoDataList: MutableList<Byte>? = null

  /**
   * Echo bytes received but not yet parsed: a partial frame, or one frame followed by the start of
   * the next.
   */
  @Volatile
  var tempEchoDataList: MutableList<Byte>? = null

  @Volatile
  var echoData: EchoData? = null

  /**
   * One request object shared by requestEcho and reRequestEcho; each call overwrites its oid and
   * info before packing.
   */
  var echoReqData: EchoRequestData? = null

  //记录已请求回声的oid，重连后用于重新请求
  var echoRequestOidMap: HashMap<String, String>? = null

  /**
   * Packs the request and sends it on the default connection created by initMainEasySocket; any
   * exception is published as false on the socketState bus instead of being thrown.
   */
  fun sendRequest(request: AbsRequest, commandId: Int, address: String? = null) {
    try {
      EasySocket.getInstance().upMessage(request.pack())
    } catch (e: Exception) {
      LiveDatabus.getInstance().with<Boolean>("socketState", Boolean::class.java).value = false
      e.printStackTrace()
    }
  }

  //Echo请求
  fun requestEcho(oid: String, info: String) {
    // While the echo port is down nothing is sent or recorded, so such an oid is not resent by
    // reRequestEcho either.
    if (isEchoConnected) {
      if (echoReqData == null) {
        echoReqData = EchoRequestData();
        val recordBean = EchoRequestData.RecordBean()
        recordBean.oid = oid
        recordBean.info = info
        echoReqData!!.record = recordBean
      } else {
        echoReqData!!.record!!.oid = oid
        echoReqData!!.record!!.info = info
      }
      var echoReq = AbsRequest(Command.COMMAND_HANDLE_ECHO, echoReqData)
      if (echoRequestOidMap == null) {
        echoRequestOidMap = HashMap()
      }
      // Each oid is requested at most once per login. The map is also the list that reRequestEcho
      // resends after a reconnect.
      if (TextUtils.isEmpty(echoRequestOidMap!!.get(oid))) {
        echoRequestOidMap!!.put(oid, oid)
        EasySocket.getInstance().upMessage(echoReq.pack(), addressEcho!!.address)
      }
    }
  }

  //重新请求echo
  fun reRequestEcho() {
    // Resends every oid recorded by requestEcho since the last initEchoEasySocket, each with info
    // "start" instead of the info first given. Example: after requests for "a" and "b", one call
    // sends two echo requests.
    if (echoRequestOidMap != null) {
      echoRequestOidMap!!.forEach {
        val oidStr = it.key
        if (echoReqData == null) {
          echoReqData = EchoRequestData();
          val recordBean = EchoRequestData.RecordBean()
          recordBean.oid = oidStr
          recordBean.info = "start"
          echoReqData!!.record = recordBean
        } else {
          echoReqData!!.record!!.oid = oidStr
          echoReqData!!.record!!.info = "start"
        }
        var echoReq = AbsRequest(Command.COMMAND_HANDLE_ECHO, echoReqData)
        // Unlike requestEcho this checks neither isEchoConnected nor whether the oid was already
        // sent.
        EasySocket.getInstance().upMessage(echoReq.pack(), addressEcho!!.address)
      }
    }
  }

  /**
   * Tears down the default main connection first, then the message and echo connections by their
   * addresses.
   */
  private fun disconnect() {
    EasySocket.getInstance().disconnect(false)
    EasySocket.getInstance().destroyConnection()
    EasySocket.getInstance().disconnect(addressMsg?.address, false)
    EasySocket.getInstance().destroyConnection(addressMsg?.address)
    EasySocket.getInstance().disconnect(addressEcho?.address, false)
    EasySocket.getInstance().destroyConnection(addressEcho?.address)
  }

  /**
   * Only the main port is created here; isConnected turns true later, in onSocketConnSuccess, and
   * the message and echo ports are created by their own init methods.
   */
  fun startMainService() {
    handExit = false
    instance = this
    isConnected = false
    initMainEasySocket()
    serviceIsRunning = true
  }

  /**
   * If disconnect throws, the catch skips every reset below. echoRequestOidMap is not cleared
   * here; initEchoEasySocket starts it afresh.
   */
  fun finishService() {
    try {
      disconnect()
      serviceIsRunning = false
      resCurrentDataLen = 0
      resDataList = null
      resDataLen = 0
      msgCurrentDataLen = 0
      msgDataList = null
      msgDataLen = 0
      echoDataList?.clear()
      echoDataList = null
      tempEchoDataList?.clear()
      tempEchoDataList = null
      oid = null
      oidLen = 0
      picLen = 0
      picDataArr = null
      fullEchoLen = 0
      echoData = null
      //清空
      echoDataList?.clear()
      echoDataList = null
      tempEchoDataList?.clear()
      tempEchoDataList = null
      isConnected = false
      isEchoConnected = false
      picHandler = null
      LogUtils.e("SocketService", "===============网络服务销毁")
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * The same listener is subscribed on the default connection here and for the message and echo
   * addresses in their init methods, so all three ports route through it.
   */
  private fun initMainEasySocket() {
    addressMain = SocketAddress(ApiConfig.TCP_IP, ApiConfig.TCP_MAIN_PORT)
    val builder = EasySocketOptions.Builder()
        //连接地址
        .setSocketAddress(addressMain)
    val options = builder.build()
    EasySocket.getInstance().createConnection(options, AppApplication.getInstance())
    EasySocket.getInstance().subscribeSocketAction(socketActionListener)
  }

  fun initMSGEasySocket() {
    addressMsg = SocketAddress(ApiConfig.TCP_IP, ApiConfig.TCP_MSG_PORT)
    val builder = EasySocketOptions.Builder()
        //连接地址
        .setSocketAddress(addressMsg)
    val options = builder.build()
    EasySocket.getInstance().createSpecifyConnection(options, AppApplication.getInstance())
    EasySocket.getInstance().subscribeSocketAction(socketActionListener, addressMsg?.address)
  }

  fun initEchoEasySocket() {
    // Dropping the map forgets every oid requested on the previous echo connection, so
    // reRequestEcho has nothing to resend until requestEcho runs again.
    echoRequestOidMap = null
    addressEcho = SocketAddress(ApiConfig.TCP_IP, ApiConfig.TCP_ECHO_PORT)
    val builder = EasySocketOptions.Builder()
        //连接地址
        .setSocketAddress(addressEcho)
    val options = builder.build()
    EasySocket.getInstance().createSpecifyConnection(options, AppApplication.getInstance())
    EasySocket.getInstance().subscribeSocketAction(socketActionListener, addressEcho?.address)
  }

  fun reConnectMainService() {
    EasySocket.getInstance().connect()
  }

  //重连回声端口
  fun reConnectEcho() {
    EasySocket.getInstance().connect(addressEcho?.address)
  }

  //重连接收命令的端口
  fun reConnectMsg() {
    // Also called from onSocketDisconnect when the message port drops while the main port is
    // connected.
    EasySocket.getInstance().connect(addressMsg?.address)
  }

  /**
   * 监听各端口的连接状态，并通过LiveDatabus通知界面
   */
  private val socketActionListener: ISocketActionListener = object : SocketActionListener() {
    //Socket连接成功。
    override fun onSocketConnSuccess(socketAddress: SocketAddress) {
      LogUtil.e("端口" + socketAddress.port + "======" + socketAddress.ip + "---> 连接成功")
      // Only the main and echo ports have connection flags; a message-port success is only logged.
      if (socketAddress.port == ApiConfig.TCP_MAIN_PORT) {
        isConnected = true
        LiveDatabus.getInstance().with<Boolean>("connectState", Boolean::class.java).value = true
      } else if (socketAddress.port == ApiConfig.TCP_ECHO_PORT) {
        isEchoConnected = true
        LiveDatabus.getInstance().with<Boolean>("echoConnectState", Boolean::class.java).value = true
      }
    }

    override fun onSocketConnFail(socketAddress: SocketAddress, isNeedReconnect: Boolean) {
      LogUtil.e(socketAddress.port.toString() + "端口" + socketAddress.ip + "---> socket连接失败" + isNeedReconnect)
      if (socketAddress.port == ApiConfig.TCP_MAIN_PORT) {
        isConnected = false
        LiveDatabus.getInstance().with<Boolean>("connectState", Boolean::class.java).value = false
      } else if (socketAddress.port == ApiConfig.TCP_ECHO_PORT) {
        isEchoConnected = false
        LiveDatabus.getInstance().with<Boolean>("echoConnectState", Boolean::class.java).value = false
      }
    }

    override fun onSocketDisconnect(socketAddress: SocketAddress, isNeedReconnect: Boolean) {
      LogUtil.e(socketAddress.port.toString() + "端口---> socket断开连接，是否需要重连：" + isNeedReconnect)
      // Any port that is neither main nor echo falls into the else branch, which is how the
      // message port is handled.
      when (socketAddress.port) {
        ApiConfig.TCP_MAIN_PORT -> {
          isConnected = false
          // A reply cut off by the drop is dropped too, so the next connection's first reply is
          // read from its header.
          resCurrentDataLen = 0
          resDataList = null
          resDataLen = 0
          LiveDatabus.getInstance().with<Boolean>("connectState", Boolean::class.java).value = false
          LiveDatabus.getInstance().with<Boolean>("socketState", Boolean::class.java).value = false
        }
        ApiConfig.TCP_ECHO_PORT -> {
          isEchoConnected = false
          //清空
          echoDataList?.clear()
          tempEchoDataList?.clear()
          // The requested oids are kept, so reRequestEcho can resend them once the echo port is
          // connected again. A login starts a new list (initEchoEasySocket).
          oid = null
          oidLen = 0
          picLen = 0
          picDataArr = null
          fullEchoLen = 0
          echoData = null
        }
        else -> {
          // Resetting makes handleMsgHeaderData read the next message from a fresh header.
          msgCurrentDataLen = 0
          msgDataList = null
          msgDataLen = 0
          //主端口已连接且消息端口地址不为空时重连
          if (isConnected && !addressMsg?.address.isNullOrEmpty())
            reConnectMsg()
          LogUtils.e("通知服务断开====" + isConnected)
        }
      }
    }

    override fun onSocketResponse(socketAddress: SocketAddress, originReadData: OriginReadData) {
      //监听服务器端返回的数据
      try {
        val data = originReadData.bodyBytes
        // Empty or missing bodies return before any reassembly state is touched.
        if (data == null || data.isEmpty()) return
        // A mutable copy, because handleResBodyData clears the list it is given and the handlers
        // cut it with subList.
        var tempBodyDataList: MutableList<Byte> = data.toMutableList()
        when (socketAddress.port) {
          ApiConfig.TCP_MAIN_PORT -> {
            handleResData(tempBodyDataList, socketAddress.port)
          }
          ApiConfig.TCP_MSG_PORT -> {
            handleMsgData(tempBodyDataList, socketAddress.port)
          }
          ApiConfig.TCP_ECHO_PORT -> {
            handleAchoMsg(tempBodyDataList)
          }
        }
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * 回声端口数据，以起始标志开头时清空之前缓存的数据
   * */
  private fun handleAchoMsg(bodyList: MutableList<Byte>) {
    if (echoDataList == null) {
      echoDataList = mutableListOf()
    }
    if (tempEchoDataList == null) {
      tempEchoDataList = mutableListOf()
    }
    if (bodyList.size >= 4) {
      // Only the first four bytes of a chunk are checked, so a start marker inside a chunk does
      // not reset; one at the front discards any half-built echo frame.
      if (intToByteList(bodyList.subList(0, 4)) == 1146447479) {//起始标志
        echoDataList?.clear()
        tempEchoDataList?.clear()
        fullEchoLen = 0
      }
    }
    tempEchoDataList!!.addAll(bodyList)
    handleEchoData()
  }

  /**
   *  标志 4 oidlen 4 oiddata piclen 4 img
   * */
  private fun handleEchoData() {
    //回声协议头处理
    handleEchoHeader()
    // Parsing waits until 36 bytes are buffered, even though the oid length sits at bytes 4..8.
    if (tempEchoDataList!!.size >= 36) {
      //oid长度
      oidLen = intToByteList(tempEchoDataList!!.subList(4, 8))
      // intToByteList wraps to a negative Int when the top byte is 0x80 or more; a negative or
      // oversized oid length drops all buffered echo bytes instead of letting oidLen + 12
      // overflow.
      if (oidLen < 0 || oidLen > Int.MAX_VALUE - 12) {
        tempEchoDataList!!.clear()
        echoDataList!!.clear()
        fullEchoLen = 0
        return
      }
      // Example: oidLen 10 needs 22 bytes before picLen can be read from bytes 18..22; with picLen
      // 1000 the frame is 1022 bytes: marker 0..4, oid length 4..8, oid 8..18, picture length
      // 18..22, picture 22..1022.
      if (tempEchoDataList!!.size >= oidLen + 12) {
        picLen = intToByteList(tempEchoDataList!!.subList(oidLen + 8, oidLen + 12))
        // Bounds picLen so that 12 + oidLen + picLen stays within Int.
        if (picLen < 0 || picLen > Int.MAX_VALUE - 12 - oidLen) {
          tempEchoDataList!!.clear()
          echoDataList!!.clear()
          fullEchoLen = 0
          return
        }
        fullEchoLen = 12 + oidLen + picLen
      }
      if (fullEchoLen != 0) {
        // More bytes than one frame: dispatch the first and parse the rest again. Exactly one
        // frame: dispatch and empty everything. Fewer: keep fullEchoLen and wait for the next
        // chunk.
        if (fullEchoLen < tempEchoDataList!!.size) {
          echoDataList!!.addAll(tempEchoDataList!!.subList(0, fullEchoLen))
          // Guava's newArrayList copies the leftover bytes into a new list instead of keeping a
          // view over the consumed frame.
          tempEchoDataList = Lists.newArrayList(tempEchoDataList!!.subList(fullEchoLen, tempEchoDataList!!.size))
          handleFullEchoData()
          fullEchoLen = 0
          echoDataList!!.clear()
          handleEchoData()
        } else {
          if (fullEchoLen == tempEchoDataList!!.size) {
            echoDataList!!.addAll(tempEchoDataList!!)
            handleFullEchoData()
            tempEchoDataList!!.clear()
            echoDataList!!.clear()
            fullEchoLen = 0
          }
        }
      }
    }
  }

  //回声协议头处理
  private fun handleEchoHeader() {
    // A leading 36-byte header whose command id at bytes 8..12 is COMMAND_HANDLE_ECHO is stripped,
    // repeatedly, so the echo frame starts at index 0; the buffer then becomes a subList view of
    // the old one.
    if (tempEchoDataList!!.size >= 36) {
      if (intToByteList(tempEchoDataList!!.subList(8, 12)) == Command.COMMAND_HANDLE_ECHO) {
        tempEchoDataList = tempEchoDataList!!.subList(36, tempEchoDataList!!.size)
        handleEchoHeader()
      }
    }
  }

  //回声图片
  private fun handleFullEchoData() {
    // Without a handler the frame is not decoded; handleEchoData still empties the buffers, so the
    // frame is lost.
    if (picHandler != null) {
      picDataArr = echoDataList!!.subList(oidLen + 12, fullEchoLen).toByteArray()
      // Oid bytes 8..oidLen+8, decoded with EasySocket's default charset.
      oid = String(echoDataList!!.subList(8, oidLen + 8).toByteArray(), Charset.forName(EasySocket.getInstance().defOptions.charsetName))
      echoData = EchoData(oid!!, picDataArr)
      // Message.obtain reuses a pooled Message; the picture fields are cleared after posting so
      // the service does not keep the last picture.
      var message = Message.obtain()
      message.obj = echoData
      picHandler?.sendMessage(message)
      picDataArr = null
      echoData = null
    }
  }

  fun releaseEchoRes() {
    // Removes messages already posted; until picHandler is set again, later echo frames are
    // dropped in handleFullEchoData.
    if (picHandler != null) {
      picHandler?.removeCallbacksAndMessages(null)
      picHandler = null
    }
  }

  private fun handleResData(tempBodyDataList: MutableList<Byte>, port: Int) {
    // Parses or completes the header, then feeds the chunk to the body buffer; leftover bytes
    // after a frame re-enter here from handleResBodyData.
    handleResHeaderData(tempBodyDataList)
    // A negative or huge length, for instance one wrapped by intToByteList, would overflow 36 +
    // resDataLen, so the partial frame is dropped and the next chunk of 36 bytes or more is read
    // as a new header.
    if (resDataLen < 0 || resDataLen > Int.MAX_VALUE - 36) {
      resDataList?.clear()
      resCurrentDataLen = 0
      resDataLen = 0
      return
    }
    handleResBodyData(port, tempBodyDataList)
  }

  //协议头部数据
  private fun handleResHeaderData(tempBodyDataList: MutableList<Byte>) {
    // The first chunk after a reset usually holds a full 36-byte header. The command id is at
    // bytes 8..12 and the body length is at bytes 32..36. A chunk shorter than 36 bytes is
    // buffered, and its header is completed from the next chunk.
    if (resDataList == null) {//直接头部开始
      resDataList = ArrayList()
      if (tempBodyDataList.size >= 36) {
        resCommandId = intToByteList(tempBodyDataList.subList(8, 12))
        resDataLen = intToByteList(tempBodyDataList.subList(32, 36))
      }
    } else {//继续头部拼接
      // Once 36 header bytes are buffered, later chunks are pure body and the header is not read
      // again.
      if (resCurrentDataLen < 36) {
        // Example: 20 buffered bytes plus the first 16 of this chunk form the 36-byte header;
        // handleResBodyData still appends the whole chunk. The chunk must hold at least 36 -
        // resCurrentDataLen bytes.
        if (resCurrentDataLen != 0) {//从resCurrentDataLen位置开始拼接
          val headerDataList: MutableList<Byte> = ArrayList()
          headerDataList.addAll(resDataList!!)
          headerDataList.addAll(tempBodyDataList.subList(0, 36 - resCurrentDataLen))
          val newResCommandIdList = headerDataList.subList(8, 12)
          resCommandId = intToByteList(newResCommandIdList)
          val newResDataLenList = headerDataList.subList(32, 36)
          resDataLen = intToByteList(newResDataLenList)
        } else {//从0开始拼接
          // A chunk under 36 bytes leaves the previous id and length in place; it is buffered and
          // the header is completed from the next chunk.
          if (tempBodyDataList.size >= 36) {
            val newResCommandIdList = tempBodyDataList.subList(8, 12)
            resCommandId = intToByteList(newResCommandIdList)
            val newResDataLenList = tempBodyDataList.subList(32, 36)
            resDataLen = intToByteList(newResDataLenList)
          }
        }
      }
    }
  }

  private fun handleResBodyData(port: Int, tempBodyDataList: MutableList<Byte>) {
    // resLen is what the frame still needs. Example: a body length of 100 makes a 136-byte frame;
    // after a 50-byte chunk 86 remain, so a following 100-byte chunk completes it and its last 14
    // bytes start the next frame.
    if (resCurrentDataLen < 36 + resDataLen) {
      val resLen = 36 + resDataLen - resCurrentDataLen
      if (tempBodyDataList.size < resLen) {
        resDataList?.addAll(tempBodyDataList)
        resCurrentDataLen += tempBodyDataList.size
        tempBodyDataList.clear()
      } else if (tempBodyDataList.size == resLen) {
        resDataList?.addAll(tempBodyDataList.subList(0, resLen))
        handleFullXmlData(resDataList!!, resDataLen, port)
        resDataList?.clear()
        resCurrentDataLen = 0
        tempBodyDataList.clear()
      } else {
        resDataList?.addAll(tempBodyDataList.subList(0, resLen))
        handleFullXmlData(resDataList!!, resDataLen, port)
        resDataList?.clear()
        resCurrentDataLen = 0
        // The leftover is a subList view of this chunk, so several frames in one chunk are
        // dispatched one after another.
        handleResData(tempBodyDataList.subList(resLen, tempBodyDataList.size), port)
      }
    }
  }

  private fun handleMsgData(tempBodyDataList: MutableList<Byte>, port: Int) {
    // Same reassembly as the main port, with its own buffer, counters and command id so the two
    // streams never mix; unlike the main path, the incoming list is not cleared after use.
    handleMsgHeaderData(tempBodyDataList)
    if (msgDataLen < 0 || msgDataLen > Int.MAX_VALUE - 36) {
      msgDataList?.clear()
      msgCurrentDataLen = 0
      msgDataLen = 0
      return
    }
    handleMsgBodyData(port, tempBodyDataList)
  }

  //协议头部数据
  private fun handleMsgHeaderData(tempBodyDataList: MutableList<Byte>) {
    if (msgDataList == null) {//直接头部开始
      msgDataList = ArrayList()
      if (tempBodyDataList.size >= 36) {
        msgCommandId = intToByteList(tempBodyDataList.subList(8, 12))
        msgDataLen = intToByteList(tempBodyDataList.subList(32, 36))
      }
    } else {//继续头部拼接
      if (msgCurrentDataLen < 36) {
        // Completes a header split across chunks, as in handleResHeaderData.
        if (msgCurrentDataLen != 0) {//从msgCurrentDataLen位置开始拼接
          val headerDataList: MutableList<Byte> = ArrayList()
          headerDataList.addAll(msgDataList!!)
          headerDataList.addAll(tempBodyDataList.subList(0, 36 - msgCurrentDataLen))
          val newResCommandIdList = headerDataList.subList(8, 12)
          msgCommandId = intToByteList(newResCommandIdList)
          val newResDataLenList = headerDataList.subList(32, 36)
          msgDataLen = intToByteList(newResDataLenList)
        } else {//从0开始拼接
          if (tempBodyDataList.size >= 36) {
            val newResCommandIdList = tempBodyDataList.subList(8, 12)
            msgCommandId = intToByteList(newResCommandIdList)
            val newResDataLenList = tempBodyDataList.subList(32, 36)
            msgDataLen = intToByteList(newResDataLenList)
          }
        }
      }
    }
  }

  private fun handleMsgBodyData(port: Int, tempBodyDataList: MutableList<Byte>) {
    if (msgCurrentDataLen < 36 + msgDataLen) {
      val msgLen = 36 + msgDataLen - msgCurrentDataLen
      if (tempBodyDataList.size < msgLen) {
        msgDataList?.addAll(tempBodyDataList)
        msgCurrentDataLen += tempBodyDataList.size
      } else if (tempBodyDataList.size == msgLen) {
        msgDataList?.addAll(tempBodyDataList.subList(0, msgLen))
        handleFullXmlData(msgDataList!!, msgDataLen, port)
        msgDataList?.clear()
        msgCurrentDataLen = 0
      } else {
        msgDataList?.addAll(tempBodyDataList.subList(0, msgLen))
        handleFullXmlData(msgDataList!!, msgDataLen, port)
        msgDataList?.clear()
        msgCurrentDataLen = 0
        handleMsgData(tempBodyDataList.subList(msgLen, tempBodyDataList.size), port)
      }
    }
  }

  private fun handleFullXmlData(dataList: java.util.ArrayList<Byte>, dataLen: Int, port: Int) {
    // A frame of exactly 36 bytes has no body and is not dispatched. Otherwise bytes
    // 36..36+dataLen are decoded with EasySocket's charset and passed with the stored command id:
    // main-port bodies to parseResonseData, message-port bodies to parseMessageData.
    if (dataList.size > 36) {
      if (port == ApiConfig.TCP_MAIN_PORT) {
        val fullBodyDataList = dataList.subList(36, dataLen + 36)
        val bodyStr = String(fullBodyDataList.toByteArray(), Charset.forName(EasySocket.getInstance().defOptions.charsetName))
        LogUtils.e("hanldeFullXmlData8989: " + "==resCommandId=" + resCommandId + "======" + bodyStr + "=====" + dataLen.toString())
        ResponseDispatcher.getInstance().parseResonseData(resCommandId, bodyStr)
      } else if (port == ApiConfig.TCP_MSG_PORT) {
        val fullBodyDataList = dataList.subList(36, dataLen + 36)
        val bodyStr = String(fullBodyDataList.toByteArray(), Charset.forName(EasySocket.getInstance().defOptions.charsetName))
        LogUtils.e("hanldeFullXmlData8990: " + "msgCommandId=" + msgCommandId + "======" + bodyStr + "=======" + dataLen.toString())
        ResponseDispatcher.getInstance().parseMessageData(msgCommandId, bodyStr)
      }
    }
  }


  //小端序4字节转int
  private fun intToByteList(bs: List<Byte>): Int {
    // Little-endian: hex bytes 10 27 00 00 give 16 + 39 * 256 = 10000. A top byte of 0x80 or more
    // wraps the Int arithmetic to a negative result.
    return (bs[0].toInt() and 0xff) + (bs[1].toInt() and 0xff) * 256 +
        (bs[2].toInt() and 0xff) * 256 * 256 + (bs[3].toInt() and 0xff) * 256 * 256 * 256
  }

  private fun checkIsHeart(bytes: ByteArray?): Boolean {
    // Reads the command id from bytes 8..12, the same place and order as the frame header, and
    // compares it with COMMAND_KEEP_LIFE; null or shorter bodies never count as heartbeats.
    if (bytes == null || bytes.size < 12) {
      return false
    }
    return (bytes[8].toInt() and 0xff) + (bytes[9].toInt() and 0xff) * 256 + (bytes[10].toInt() and 0xff) * 256 * 256 + (bytes[11].toInt() and 0xff) * 256 * 256 * 256 == Command.COMMAND_KEEP_LIFE
  }

  fun startHeartbeat() {
    try {
      //发送心跳数据给服务端，并监听心跳数据返回
      val heartRequest = AbsRequest(Command.COMMAND_KEEP_LIFE, null)
      // Sends a body-less COMMAND_KEEP_LIFE request on the main address; the listener lets
      // HeartManager pick out heartbeat replies by command id. Before startMainService,
      // addressMain is null, the !! throws, and the outer catch prints it without starting a
      // heartbeat.
      EasySocket.getInstance().startHeartBeat(heartRequest.pack(), addressMain!!.address, object : HeartManager.HeartbeatListener {
        override fun isServerHeartbeat(orginReadData: OriginReadData): Boolean {
          return try {
            checkIsHeart(orginReadData.bodyBytes)
          } catch (e: JSONException) {
            e.printStackTrace()
            false
          }
        }
      })
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
