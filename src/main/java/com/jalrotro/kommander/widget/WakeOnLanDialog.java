/*
 * Collects an optional target IP and a MAC address, builds a wake-on-LAN magic packet and sends it
 * over UDP. The OK button is enabled only when the MAC text has 17 characters and the IP field is
 * empty or holds a valid IP. The text watcher and the IP-change callback compute this same
 * condition. Start values come from the "wakeonlan" preferences, and the IP falls back to the
 * first known server. ok() parses the MAC and builds the packet; click() sends it on the io
 * scheduler and reports back on the main thread, and a successful send saves the IP and MAC.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendatra.main.R;
import com.github.solon_foot.TLog;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.utils.InputFliterWatcher;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

/**
 * <pre>
 *     desc  : 唤醒局域网中支持wake on lan的设备
 * </pre>
 */

public class WakeOnLanDialog extends Dialog {

    IpInputEditText deviceIp;
    EditText macAddress;

    TextView btnOk;
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 17 characters fit six hex pairs with five separators, as in "00:11:22:33:44:55". An
            // empty IP field is allowed and means broadcast.
            btnOk.setEnabled(macAddress.getText().length() == 17 && (deviceIp.isEmpty() || deviceIp.getIp() != null));
        }
    };

    public WakeOnLanDialog(Context context) {
        super(context, com.fendatra.main.R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_wake_on_lan);
        setCancelable(false);//手机返回键，Dialog 不取消
        setCanceledOnTouchOutside(false);//点击外部区域，Dialog 不取消
        intView();
        macAddress.addTextChangedListener(new InputFliterWatcher(macAddress));
        macAddress.addTextChangedListener(mTextWatcher);
        deviceIp.setNextEditText(macAddress);
        // Repeats the same check, so editing the IP field also updates the button.
        deviceIp.setIpChanged(v -> {
            btnOk.setEnabled(macAddress.getText().length() == 17 && (deviceIp.isEmpty() || deviceIp.getIp() != null));
        });
        btnOk.setEnabled(false);
        SharedPreferences sp = context.getSharedPreferences("wakeonlan", Context.MODE_PRIVATE);
        String ip = sp.getString("ip", null);
        String mac = sp.getString("mac", null);

        // A saved IP wins. Without one, the first known server's IP is used; with no servers the
        // field is set from null.
        if (ip == null) {
            if (!KommanderMgr.get().getServerList().isEmpty()) {
                ip = ((KServer) KommanderMgr.get().getServerList().get(0)).getIp();
            }
        }
        deviceIp.setIp(ip);
        // The hint shows the address that is used when the field is left empty.
        deviceIp.setHintIp("255.255.255.255");
        macAddress.setText(mac);
    }

    private void intView() {
        deviceIp = findViewById(com.jalrotro.kommander.R.id.edit_aux_address);
        macAddress = findViewById(com.jalrotro.kommander.R.id.edit_device_name);
        btnOk = findViewById(R.id.btn_ok);
        View btnCancel = findViewById(com.fendatra.screencontrol.R.id.btn_cancel);
        View btnClose = findViewById(com.fendatra.main.R.id.btn_close);

        btnOk.setOnClickListener(v -> {
            ok();
        });
        btnCancel.setOnClickListener(v -> dismiss());
        btnClose.setOnClickListener(v -> dismiss());
    }

    void ok() {
        String aux = deviceIp.getIp();
        // 构造 magic packet：6 字节 0xFF + 16 次 MAC，共 102 字节
        byte[] message;
        byte[] mac = new byte[6];
        String sMac = macAddress.getText().toString();
        int p = 0;

        for (int i = 0; i < 6; i++) {
            // Each byte takes two hex digits, and the following p++ skips one separator, so any
            // single character works as a separator. For example, "0A" gives (0 << 4) | 10 = 0x0A.
            mac[i] = (byte) ((Character.digit(sMac.charAt(p++), 16) << 4)
                    | Character.digit(sMac.charAt(p++), 16));
            p++;
        }

        message = new byte[6 + 96];
        Arrays.fill(message, 0, 6, (byte) 0xFF);
        // Copies land at offsets 6, 12, ... 96; i * 6 works because the prefix is as long as the
        // MAC.
        for (int i = 1; i < 17; i++) {
            System.arraycopy(mac, 0, message, i * mac.length, mac.length);
        }
        // 发送 UDP 广播包到指定的地址
        CommonCommand cmd = new CommonCommand();
        cmd.setConnectionType(1);
        // An empty IP field falls back to the broadcast address.
        cmd.setAddress(TextUtils.isEmpty(aux) ? "255.255.255.255" : aux);
        cmd.setPort(7);
        click(cmd, message)
                .subscribe(r -> {
                    Toast.show(com.jalrotro.kommander.R.string.tip_wol_send_success);
                    // 保存
                    getContext().getSharedPreferences("wakeonlan", Context.MODE_PRIVATE).edit().putString("ip", aux).putString("mac", sMac).commit();
                }, e -> Toast.show(KommanderError.valueOf(e)), () -> {
                });
    }

    public static Observable<Boolean> click(CommonCommand command, byte[] message) {

        // Any exception in this block, such as an unknown host or a failed send, reaches
        // subscribers as onError. subscribeOn runs the block on the io scheduler, and observeOn
        // delivers results on the main thread, where ok() shows its toasts.
        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
            TLog.e(command.getCommandText());
            MulticastSocket datagramSocket = new MulticastSocket();
            InetAddress address = InetAddress.getByName(command.getAddress());
            DatagramPacket out = new DatagramPacket(message, message.length, address, command.getPort());
            datagramSocket.send(out);

            emitter.onNext(true);
            emitter.onComplete();

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
