/*
 * Login screen where the user types a server IP and signs in to it through ToolbarHelper.login.
 * initView wires up the views, pre-fills them from Intent extras, limits the password to ASCII and
 * hides the username/password row, so only the IP is entered. initListener then routes clicks to
 * the private actions. A successful login stores the returned server in DataHelper and
 * KommanderMgr and returns RESULT_OK to the caller. A tap outside the focused text field hides the
 * soft keyboard.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.utils.DataHelper;
import com.jalrotro.kommander.utils.Optional;
import com.jalrotro.kommander.widget.IpInputEditText;
import com.jalrotro.kommander.widget.LoadingDialog;
import com.jalrotro.kommander.widget.WakeOnLanDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Closeable;

public class KomanderLoginActivity extends BaseActivity {



    /**
     * Reports validity on every edit through setIpChanged, which keeps btnLogin enabled only while
     * the IP parses.
     */
    IpInputEditText inputIp;
    EditText inputUsername;
    EditText inputPassword;
    ImageButton btnPasswordHide;
    ImageButton btnPasswordClear;
    TextView inputError;
    TextView mDeviceId;

    TextView btnLogin;
    View btnHistory;
    TextView btnPrivacy;
    Button btnWol;

    LinearLayout userAndPwdLL;

    @Override
    public int getLayoutId() {
        return R.layout.activity_komander_login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initView() {

        overridePendingTransition(R.anim.push_in, android.R.anim.fade_out);

        this.inputIp = findViewById(R.id.input_ip);
        this.inputUsername = findViewById(R.id.input_username);
        this.inputPassword = findViewById(R.id.input_password);
        this.btnPasswordHide = findViewById(R.id.btn_password_hide);
        this.btnPasswordClear = findViewById(R.id.btn_password_clear);
        this.inputError = findViewById(R.id.input_error);
        this.btnLogin = findViewById(R.id.btn_login);
        this.btnHistory = findViewById(R.id.btn_history);
        this.btnPrivacy = findViewById(R.id.btn_privacy);
        this.mDeviceId = findViewById(R.id.device_id);
        this.userAndPwdLL = findViewById(R.id.ll_user_pwd);
        this.btnWol = findViewById(R.id.btn_wol);

        this.mDeviceId.setText(AppApplication.Companion.getInstance().getString(R.string.info_current_device_id_s, KommanderMgr.get().getDeviceId()));
        // The callback receives true while the address is invalid, so the button state is simply
        // its negation; it starts disabled just below until a valid IP is entered.
        this.inputIp.setIpChanged((invalid) -> {
            this.btnLogin.setEnabled(!invalid);
        });
        this.btnLogin.setEnabled(false);
        this.inputIp.setNextEditText(inputUsername);


        // Extras pre-fill the form; the username extra is read only when an IP extra is also
        // present.
        String ip = getIntent().getStringExtra("ip");
        if (ip != null) {
            this.inputIp.setIp(ip);
            String username = getIntent().getStringExtra("username");
            this.inputUsername.setText(username);
        }

        //密码只能够输入一些特殊的英文字符
        this.inputPassword.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // Returning null accepts an empty source unchanged.
            if (source.length() == 0) return null;
            StringBuilder sb = new StringBuilder(source);
            // Walks backwards so deleteCharAt never shifts an index not yet visited; e.g. "ab中c"
            // keeps 'c', drops '中' (code ≥ 128) and returns "abc".
            for (int i = source.length() - 1; i >= 0; i--)
                if (sb.charAt(i) >= 128) sb.deleteCharAt(i);
            return sb.toString();
        }});

        this.inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ties the clear button to the field's content, including the clear done by
                // onPasswordClear.
                btnPasswordClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        this.btnPasswordClear.setVisibility(View.INVISIBLE);
        // Running the toggle once on a not-yet-selected button marks it selected and masks the
        // password.
        onPasswordVisible(findViewById(R.id.btn_password_hide));


        //edt监听enter键的输入,，没有效果
        this.inputPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        this.inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the IME action's default handling continue after login
                // starts.
                login();
                return false;
            }
        });

        // INVISIBLE rather than GONE keeps the link's space in the layout when the policy is off.
        this.btnPrivacy.setVisibility(getResources().getBoolean(R.bool.showPolicy) ? View.VISIBLE : View.INVISIBLE);

        //只需要输入ip地址，不需要用户名和密码
        this.userAndPwdLL.setVisibility(View.GONE);

    }

    @Override
    public void initListener() {
        btnHistory.setOnClickListener(view -> finish());
        btnPrivacy.setOnClickListener(view -> onPrivacy());
        btnPasswordClear.setOnClickListener(view -> onPasswordClear());
        btnPasswordHide.setOnClickListener(view -> onPasswordVisible(btnPasswordHide));
        btnLogin.setOnClickListener(view -> login());
        btnWol.setOnClickListener(view -> wakeOnLan());
    }

    void onPrivacy() {
        Intent intent = new Intent(this, com.fendatra.main.WebViewActivity.class);
        String intentUrl = "http://www.vendor.example/News/show/pid/4/cid/12/sid/281.html";
        intent.putExtra("url", intentUrl);
        startActivity(intent);
    }

    void onPasswordClear() {
        this.btnPasswordClear.setVisibility(View.INVISIBLE);
        this.inputPassword.setText("");
    }

    /**
     * Toggles masking by the button's selected state: selected means masked, unselected means
     * shown as plain text.
     */
    void onPasswordVisible(View view) {

        // The selection is saved and restored around the transformation change so toggling keeps
        // the cursor where it was.
        int start = this.inputPassword.getSelectionStart();
        int end = this.inputPassword.getSelectionEnd();
        if (view.isSelected()) {
            view.setSelected(false);
            this.inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            view.setSelected(true);
            this.inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        this.inputPassword.setSelection(start, end);
    }



    /**
     * A null IP from the input shows the error text and stops. Otherwise a loading dialog runs
     * while the login observable is subscribed.
     */
    void login() {
        String ip = inputIp.getIp();
        if (ip == null) {
            inputError.setText(R.string.error_invalid_ip);
            inputError.setVisibility(View.VISIBLE);
            return;
        }

        String pass = inputPassword.getText().toString();
        String user = inputUsername.getText().toString();
        Observable observable = ToolbarHelper.login(ip, "admin", "123", this);

        LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.show();

        // On success the server's obj goes to DataHelper and the server to KommanderMgr before
        // finishing with RESULT_OK.
        Disposable disposable = observable.subscribe((Consumer<Optional>) (optional) -> {
            Log.e("subscribe", "===========000");
            KServer server = (KServer) optional.get();
            DataHelper.set((Closeable) server.getObj());
            KommanderMgr.get().updateServer(server);
            setResult(RESULT_OK);
            finish();

        }, (Consumer<Throwable>) (e) -> {
            Log.e("subscribe", "===========00000000");
            dialog.dismiss();
            e.printStackTrace();
            inputError.setText(KommanderError.valueOf(e));
            inputError.setVisibility(View.VISIBLE);
        });

        // Dismissing the dialog, by the user or by the error path, disposes the subscription so a
        // cancelled login delivers no later result.
        dialog.setOnDismissListener((dialog1) -> {
            try {
                Log.e("subscribe", "===========0");
                if(!disposable.isDisposed()){
                    Log.e("subscribe", "===========1");
                    disposable.dispose();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });

    }


    @Override
    public void finish() {
        super.finish();
        Log.e("subscribe", "===========000000000");
        // Called after super.finish() so the push_out exit animation applies; 0 means no enter
        // animation for the screen underneath.
        overridePendingTransition(0x00,R.anim.push_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch of a gesture is checked, so moves and releases never close the
        // keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window
     * rectangle. A null or non-text view gives false. Bounds are strict, so with left 100 and
     * width 200 a touch at x = 300 counts as outside.
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + view.getHeight(), right = left
                    + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }

        return false;
    }

    void wakeOnLan() {
        new WakeOnLanDialog(mContext).show();
    }

}
