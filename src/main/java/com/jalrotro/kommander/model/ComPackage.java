/*
 * Holds a packet ID, a device command byte and its parameter bytes.
 */
package com.jalrotro.kommander.model;

public class ComPackage {
    /**
     * 通信指令包ID
     */
    private int id;
    /**
     * 设备指令ID
     */
    private byte cmd;
    /**
     * 设备指令参数
     */
    private byte[] data;
}
