/*
 * Factory-reset command sent as an 8-byte 0x04 frame with a 40-second timeout; isOk needs a parsed
 * reply whose second kept byte is 0xFF.
 */
package com.jalrotro.kommander.cmd;

/**
 * desc :恢复出厂设定
 */
public class C04FactoryReset extends BaseCode {

    private C04FactoryReset() {
        super(0x04, 0x00, 0x00);
        timeOut = 40;
    }

    public static C04FactoryReset create() {
        return new C04FactoryReset();
    }


    public boolean isOk() {
        return mResult != null && (mResult[1] & 0xff) == 0xff;
    }

    @Override
    public int getReceivePackNum() {
        return 1;
    }
}
