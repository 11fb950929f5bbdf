/*
 * Connect command: an 8-byte frame with main code 0x01, a 6-second timeout and one expected reply
 * packet.
 */
package com.jalrotro.kommander.cmd;

public class C01Connect extends BaseCode {
    private C01Connect() {
        super(0x01, 0x00, 0x00);
        timeOut = 6;
    }

    public static C01Connect create() {
        return new C01Connect();
    }

    @Override
    public int getReceivePackNum() {
        return 1;
    }
}
