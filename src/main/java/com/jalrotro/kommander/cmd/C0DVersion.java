/*
 * Version query that sends an 8-byte 0x0D frame and turns the reply into one row per board holding
 * a type name, a full timestamp and a date-and-hour stamp. Setting protocolVer to 2 and overriding
 * process bypasses the base parsing, so mResult is never filled here and info() is the only
 * result.
 */
package com.jalrotro.kommander.cmd;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;

import java.lang.reflect.Array;

public class C0DVersion extends BaseCode {
    String[][] infos;

    private C0DVersion() {
        super(0x0D, 0x00, 0x00);
        timeOut = 4;
        protocolVer = 2;
    }

    public static C0DVersion create() {
        return new C0DVersion();
    }

    @Override
    public void process(byte[] result) {
        // The board count from byte 3 is capped by the number of whole 11-byte records after
        // offset 4; for example, a 30-byte reply claiming 5 boards yields min(5, 26/11) = 2.
        int boardListLen = result.length > 3 ? Math.min(result[3] & 0xff, (result.length - 4) / 11) : 0;
        infos = (String[][]) Array.newInstance(String.class, boardListLen, 3);

        String[] boardList = AppApplication.Companion.getInstance().getResources().getStringArray(R.array.ks_board_list);
        int index = 4;
        for (int i = 0; i < infos.length; i++) {
            int boardTypeCode = result[index++] & 0xff;
            // Type codes past the end of the string array fall back to the empty-board label.
            String boardTypeName = boardTypeCode < boardList.length ? boardList[boardTypeCode] : AppApplication.Companion.getInstance().getString(R.string.ks_board_empty);
            infos[i][0] = boardTypeName;
            // Six bytes give year (printed after "20"), month, day, hour, minute and second.
            infos[i][1] = String.format("20%d-%02d-%02d %02d:%02d:%02d", result[index++] & 0xff, result[index++] & 0xff, result[index++] & 0xff, result[index++] & 0xff, result[index++] & 0xff, result[index++] & 0xff);
            // Four bytes give date and hour, with minutes and seconds printed as zero; 1 + 6 + 4
            // makes each record 11 bytes.
            infos[i][2] = String.format("20%d-%02d-%02d %02d:00:00", result[index++] & 0xff, result[index++] & 0xff, result[index++] & 0xff, result[index++] & 0xff);
        }
    }

    public String[][] info() {
        return infos;
    }

    @Override
    public int getReceivePackNum() {
        return 1;
    }
}
