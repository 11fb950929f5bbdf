/*
 * Applies a stored user mode by slot index with a 10-second timeout. Success is read from the
 * second kept reply byte: it must equal 0xFF by default, while card type 7 accepts any value other
 * than 0xEE.
 */
package com.jalrotro.kommander.cmd;

/**
 * desc :应用用户模式
 */
public class C11ApplyUserMode extends BaseCode {
    private C11ApplyUserMode(int index) {
        super(0x11, index, 0x00);
        timeOut = 10;
    }

    /**
     * 实例化对象
     */
    public static C11ApplyUserMode create(int index) {
        return new C11ApplyUserMode(index);
    }

    /**
     * 应用用户模式结果
     *
     * @return true：模式应用成功；false：失败
     */
    public boolean isOk() {
        return (mResult[1] & 0xff) == 0xff;
    }

    public boolean isOk(int ctrlCardType) {
        switch (ctrlCardType) {
            case 7:
                return (mResult[1] & 0xff) != 0xee;
            default:
                return (mResult[1] & 0xff) == 0xff;
        }
    }

    @Override
    public int getReceivePackNum() {
        return 1;
    }
}
