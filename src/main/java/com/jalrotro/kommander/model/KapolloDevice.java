/*
 * Describes one controllable device: its cell in a grid, how commands reach it (network address
 * and port, serial line settings or a URL), what kind of device and product it is, and a free-form
 * data map. KapolloMsg.excuteCommand reads the connection, send-type and serial fields to build a
 * command message, so those fields must be filled before a command is sent. The int constants are
 * the codes stored in devType, connectionType and productType.
 */
package com.jalrotro.kommander.model;

import java.util.HashMap;
import java.util.Map;

public class KapolloDevice {


    /**
     * Grid column and row; nothing here bounds or checks them.
     */
    private int column;

    private int row;


    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    private String macAddr;

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    private int actionModel;//0,广播端或无需借助服务端，1，需借助服务端

    /**
     * Only actionModel 1 counts; 0 and any other value return false.
     */
    public boolean isSenderServer() {
        return actionModel == 1;
    }

    public int getActionModel() {
        return actionModel;
    }

    public void setActionModel(int actionModel) {
        this.actionModel = actionModel;
    }

    private Map<String, Object> dataMap;

    /**
     * Never returns null: the map is created on first read, and after setDataMap(null) the next
     * read supplies a fresh empty one. The live field is returned, so changes to it write through.
     */
    public Map<String, Object> getDataMap() {
        if (this.dataMap == null) {
            dataMap = new HashMap<>();
        }
        return dataMap;
    }

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    private String guid;

    /**
     * @name 设备名称
     */
    private String name;

    /**
     * @deviceTypeId 设备类型Id
     * @deviceTypeId=0   通用类型
     * @deviceTypeId=1   SV16
     * @deviceTypeId=2   Kommander
     * @deviceTypeId=3   KS
     * @deviceTypeId=4   发送卡
     * @deviceTypeId=5   窗帘
     * @deviceTypeId=6   供电
     * @deviceTypeId=7   调音台
     */

    public static final int DEVICE_TYPE_COMMON = 0;

    /**
     * Codes for devType as listed in the block comment above; POWER is 6 and VOLUME_MIX is 7 even
     * though they are declared in the other order.
     */
    public static final int DEVICE_TYPE_SV = 1;

    public static final int DEVICE_TYPE_KOMMANDER = 2;

    public static final int DEVICE_TYPE_KS = 3;

    public static final int DEVICE_TYPE_SENDER_CARD = 4;

    public static final int DEVICE_TYPE_CURTAIN = 5;

    public static final int DEVICE_TYPE_VOLUME_MIX = 7;

    public static final int DEVICE_TYPE_POWER = 6;


    /**
     * Holds one of the DEVICE_TYPE_ codes.
     */
    private int devType;

    /**
     * @connectionType 连接方式
     * @connectionType=0  串口
     * @connectionType=1  udp
     * @connectionType=2  tcp
     * @connectionType=3  ws
     */
    public static final int CONNECT_TYPE_COM = 0;

    /**
     * Codes for connectionType as listed in the block comment above.
     */
    public static final int CONNECT_TYPE_UDP = 1;

    public static final int CONNECT_TYPE_TCP = 2;

    public static final int CONNECT_TYPE_WS = 3;


    /**
     * Picks which transport applies, but excuteCommand sends the network and serial fields either
     * way.
     */
    private int connectionType;

    /**
     * @company 所属公司
     */
    private int company;

    private int sendType;//0 string 1  hex

    /**
     * netAddr and netPort go out as address and port in excuteCommand.
     */
    private String netAddr;

    private int netPort;

    /**
     * comPort, dataBits, stopBits, parity and iBaudRate go out as com, comDataBits, comStopBit,
     * comParity and baudRate; flowControl is not sent.
     */
    private String comPort;

    private int dataBits;

    private int flowControl;

    private int iBaudRate;

    private int parity;

    /**
     * Plain int; the PT_ constants at the end of the class list the product codes.
     */
    private int productType;

    private int protocol;

    private int stopBits;

    /**
     * url and the video server login fields are not sent by excuteCommand.
     */
    private String url;

    private String videoServerPassword;

    private String videoServerUserName;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getNetAddr() {
        return netAddr;
    }

    public void setNetAddr(String netAddr) {
        this.netAddr = netAddr;
    }

    public int getNetPort() {
        return netPort;
    }

    public void setNetPort(int netPort) {
        this.netPort = netPort;
    }

    public String getComPort() {
        return comPort;
    }

    public void setComPort(String comPort) {
        this.comPort = comPort;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    public int getiBaudRate() {
        return iBaudRate;
    }

    public void setiBaudRate(int iBaudRate) {
        this.iBaudRate = iBaudRate;
    }

    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoServerPassword() {
        return videoServerPassword;
    }

    public void setVideoServerPassword(String videoServerPassword) {
        this.videoServerPassword = videoServerPassword;
    }

    public String getVideoServerUserName() {
        return videoServerUserName;
    }

    public void setVideoServerUserName(String videoServerUserName) {
        this.videoServerUserName = videoServerUserName;
    }

    /**
     * transient keeps it out of Java serialization and out of Gson's default output.
     */
    public transient Object object;

    @Override
    public String toString() {
        // Lists connection and identity fields only; grid position, macAddr, actionModel, dataMap
        // and object are left out.
        return "KapolloDevice{" +
                "guid='" + guid + '\'' +
                ", name='" + name + '\'' +
                ", devType=" + devType +
                ", connectionType=" + connectionType +
                ", company=" + company +
                ", sendType=" + sendType +
                ", netAddr='" + netAddr + '\'' +
                ", netPort=" + netPort +
                ", comPort='" + comPort + '\'' +
                ", dataBits=" + dataBits +
                ", flowControl=" + flowControl +
                ", iBaudRate=" + iBaudRate +
                ", parity=" + parity +
                ", productType=" + productType +
                ", protocol=" + protocol +
                ", stopBits=" + stopBits +
                ", url='" + url + '\'' +
                ", videoServerPassword='" + videoServerPassword + '\'' +
                ", videoServerUserName='" + videoServerUserName + '\'' +
                '}';
    }

    /**
     * Product codes run from 0 to 14 without gaps.
     */
    public static final int PT_Oteher = 0;

    public static final int PT_VideoServerKommander = 1;
    public static final int PT_VideoProcessoJalrotroKS948 = 2;
    public static final int PT_VideoProcessoNovaV760 = 3;
    public static final int PT_VideoProcessoNovaV700 = 4;
    public static final int PT_VideoProcessoNovaV900 = 5;
    public static final int PT_SplicerJalrotro9800A = 6;
    public static final int PT_SplicerJalrotro8000 = 7;
    public static final int PT_SplicerJalrotro9000 = 8;
    public static final int PT_SendcardJalrotroS16 = 9;
    public static final int PT_CurtainsDOOYAOpenClose = 10;
    public static final int PT_CurtainsDOOYABlindShutters = 11;
    public static final int PT_AudioMatrixDongweiV10 = 12;
    public static final int PT_AudioMatrixDongweiOther = 13;
    public static final int PT_AudioMatrixDongweiAES = 14;

    /**
     * Equals 15, one more than the highest PT_ code.
     */
    private static int PT_ENUM_INDEX = 15;


}
