/*
 * Save-mode command for a mode slot index, sent with data byte 0. After its reply, forceSaved
 * builds a second frame carrying frameId 0x02, the slot byte echoed in mResult[0] and data 1.
 * hasSaved reports whether the last parsed reply carried frame byte 0x02.
 */
package com.jalrotro.kommander.cmd;

public class C10SaveMode extends BaseCode {
    private C10SaveMode(int index) {
        super(0x10, index, 0x00);
    }

    private C10SaveMode() {
    }

    /**
     * 实例化对象
     */
    public static C10SaveMode create(int index) {
        return new C10SaveMode(index);
    }

    /**
     * 设置模式结果，是否执行成功
     *
     * @return true：模式保存成功；false：其他
     */
    public boolean isOk() {
        return (mResult[1] & 0xff) == 0xff;
    }

    /**
     * 返回帧ID为0x02时表示已保存
     */
    public boolean hasSaved() {
        return frameId == 0x02;
    }

    /**
     * 保存模式
     *
     * @return 强制更新下发命令
     */
    public C10SaveMode forceSaved() {
        // Uses the no-argument constructor so frameId can be set before init writes it into byte
        // 1.
        C10SaveMode code = new C10SaveMode();
        code.frameId = 0x02;
        code.init(0x10, mResult[0], 0x01);
        return code;
    }

    @Override
    public int getReceivePackNum() {
        return 1;
    }
}
