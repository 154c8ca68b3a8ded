/*
 * Lets a user choose which servers the app talks to, and toggle an H5 debug flag. Each preset
 * button and the custom-URL confirm button pass a base URL, an analytics URL and an ad URL to
 * saveUrls, which writes them to a private preferences file. showCurrentEnv then reads the stored
 * values back and labels them by matching them against the preset constants, or against
 * BaseApplication's current values when nothing is stored. Closing the screen for any reason other
 * than a configuration change finishes every activity and relaunches the app.
 */
package com.braberen.health.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.braberen.health.BaseApplication;
import com.braberen.health.R;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.TextUtil;

/**
 * H5 url设置
 */
public class ChangeEnvironmentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Preference keys for the three stored URLs, written by saveUrls and read back by
     * showCurrentEnv.
     */
    public static final String SENSOR_URL_KEY = "SENSOR_URL";
    public static final String AD_URL_KEY = "AD_URL";
    public static final String BASE_URL_KEY = "Base_URL";

    /**
     * Name of the private SharedPreferences file that holds the chosen URLs and the H5 debug flag.
     */
    public static final String PREFS_NAME = "change_env";

    //开关，H5 调试
    public static final String H5_DEBUG_KEY = "H5_DEBUG";



    //测试环境
    public static final String TEST_BASE_URL = "https://test.appvendor.example";
    /**
     * Several presets share this same analytics URL, so showCurrentEnv tells presets apart by
     * checking the base URL and the analytics URL together.
     */
    public static final String TEST_SENSOR_URL = "https://analytics.vendor-dev.example:8106/sa?project=default";
    public static final String TEST_AD_URL = "https://osstest.appvendor.example";


    //稳定版
    public static final String STABLE_BASE_URL = "https://test-stable.vendor-dev.example";
    public static final String STABLE_SENSOR_URL = "https://analytics.vendor-dev.example:8106/sa?project=default";
    public static final String STABLE_AD_URL = "https://osstest.appvendor.example";

    //分支备用
    public static final String BAK_BASE_URL = "https://test-bak.vendor-dev.example";
    public static final String BAK_SENSOR_URL = "https://analytics.vendor-dev.example:8106/sa?project=default";
    public static final String BAK_AD_URL = "https://osstest.appvendor.example";

    //预生产环境
    public static final String PRE_PRODUCTION_BASE_URL = "https://debug.vendor-dev.example";
    /**
     * The pre-production and open-beta presets have no ad constant of their own; their onClick
     * cases pass a base URL in the ad slot.
     */
    public static final String PRE_PRODUCTION_SENSOR_URL = "https://analytics.vendor-dev.example:8106/sa?project=production";
    public static final String DEBUG_BASE_URL = "https://debug.vendor-dev.example";

    //生产环境
    public static final String PRODUCTION_BASE_URL = "https://pla.appvendor.example";
    /**
     * This second production base has no analytics or ad URL of its own; onClick pairs it with
     * PRODUCTION_SENSOR_URL and PRODUCTION_AD_URL, and showCurrentEnv gives it the same production
     * label.
     */
    public static final String PRODUCTION2_BASE_URL = "https://www.vendor-prod.example";
    public static final String PRODUCTION_SENSOR_URL = "https://analytics.vendor-dev.example:8106/sa?project=production";

    public static final String PRODUCTION_AD_URL = "https://oss.appvendor.example";

    //公测环境
    public static final String OPEN_BETA_BASE_URL = "https://pre.vendor-dev.example";
    public static final String OPEN_BETA_SENSOR_URL = "https://analytics.vendor-dev.example:8106/sa?project=production";
    public static final String OPEN_BETA_BASE_URL_2 = "https://pre.vendor-dev.example";

    //开发环境
    public static final String DEVELOP_BASE_URL = "https://dev.vendor-dev.example";
    public static final String DEVELOP_SENSOR_URL = "https://analytics.vendor-dev.example:8106/sa?project=production";
    public static final String DEVELOP_BASE_URL_2 = "https://dev.vendor-dev.example";
    /**
     * 通用测试
     */
    private Button testButton;
    /**
     * 稳定版
     */
    private Button stableButton;
    /**
     * 分支备用
     */
    private Button bakButton;

    /**
     * 预生产
     */
    private Button preProductionButton;

    /**
     * 确定
     */
    private Button okButton;
    /**
     * H5 调试 开关
     */
    private Button h5DebugButton;

    /**
     * 生产
     */
    private Button productionButton;

    /**
     * Second production preset; it saves PRODUCTION2_BASE_URL and is shown under the same
     * production label as productionButton.
     */
    private Button production2Button;
    /**
     * 公测
     */
    private Button openBetaButton;

    /**
     * 开发
     */
    private Button developButton;
    /**
     * 当前设置环境
     */
    private TextView currentEnvText;

    /**
     * Free-text base URL, saved when btn_sure is clicked.
     */
    private EditText urlEditText;
    /**
     * Hint that is visible only while the H5 debug flag is on.
     */
    private TextView debugHintText;

    /**
     * Opened in onCreate, before the first showCurrentEnv call, which reads from it.
     */
    private SharedPreferences prefs;
    /**
     * One editor is kept for the activity's lifetime and reused by every save; each save ends with
     * commit, which writes synchronously.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * In-memory copy of the stored H5 debug flag; it is loaded in onCreate, then flipped and
     * persisted by the debug button.
     */
    private boolean h5Debug = false;

    /**
     * Binds the views, routes every button to onClick, opens the preferences, labels the current
     * environment, and sets the debug hint from the stored flag, which defaults to false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_environment);
        bakButton = (Button) findViewById(R.id.btn_bak);
        stableButton = (Button) findViewById(R.id.btn_stable);
        testButton = (Button) findViewById(R.id.btn_test);
        preProductionButton = (Button) findViewById(R.id.btn_pre_production);
        productionButton = (Button) findViewById(R.id.btn_production);
        production2Button = (Button) findViewById(R.id.btn_production2);

        okButton = (Button) findViewById(R.id.btn_ok);
        h5DebugButton = (Button) findViewById(R.id.btn_h5debug);

        openBetaButton = (Button) findViewById(R.id.btn_open_beta);
        developButton = (Button) findViewById(R.id.btn_develop);



        currentEnvText = (TextView) findViewById(R.id.tv_current_env);
        debugHintText = (TextView) findViewById(R.id.textView4);

        urlEditText = (EditText) findViewById(R.id.et_url);

        bakButton.setOnClickListener(this);
        stableButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        preProductionButton.setOnClickListener(this);
        productionButton.setOnClickListener(this);
        production2Button.setOnClickListener(this);

        okButton.setOnClickListener(this);
        h5DebugButton.setOnClickListener(this);
        this.openBetaButton.setOnClickListener(this);
        developButton.setOnClickListener(this);

        // btn_sure has no field; its click saves the text typed into urlEditText.
        findViewById(R.id.btn_sure).setOnClickListener(this);
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        showCurrentEnv();

        // The hint's visibility must be set here from the stored flag, since the flag is otherwise
        // only applied when the debug button is clicked.
        h5Debug = prefs.getBoolean(H5_DEBUG_KEY, false);
        if (h5Debug) {
            debugHintText.setVisibility(View.VISIBLE);
        } else {
            debugHintText.setVisibility(View.GONE);
        }
    }
    /**
     * Writes all three URLs in one commit. If the base or analytics URL is empty, it logs and
     * writes nothing, so the previous choice stays. The ad URL is not checked.
     */
    private void saveUrls(String baseUrl, String sensorUrl, String handOutUrl) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(sensorUrl)) {
            MyLog.e("Base_URL 和 SENSOR_URL不能为空");
            return;
        }
        prefsEditor.putString(BASE_URL_KEY, baseUrl);
        prefsEditor.putString(SENSOR_URL_KEY, sensorUrl);
        prefsEditor.putString(AD_URL_KEY, handOutUrl);
        prefsEditor.commit();
    }

    /**
     * Sets the label from the stored URLs. For example, a stored TEST_BASE_URL with
     * TEST_SENSOR_URL gives 【通用测试】. A custom base saved through btn_sure is paired with
     * TEST_SENSOR_URL, so it shows as 【自定义】 unless that base equals a preset base whose analytics
     * URL is the same string.
     */
    private void showCurrentEnv() {
        String baseUrl = prefs.getString(BASE_URL_KEY, null);
        String sensorUrl = prefs.getString(SENSOR_URL_KEY, null);
        String handOutUrl = prefs.getString(AD_URL_KEY, null);
        // The fallback applies only when both are empty; if just one is stored, the stored values
        // are used as they are and will most likely show as custom.
        if (TextUtils.isEmpty(baseUrl) && TextUtils.isEmpty(sensorUrl)) {
            baseUrl = BaseApplication.BASE_URL;
            sensorUrl = BaseApplication.sensorUrl;
            handOutUrl = BaseApplication.ossUrl;
        }
        // The branches are checked in order and the first match wins.
        if (TEST_BASE_URL.equals(baseUrl) && TEST_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【通用测试】 %s", baseUrl));
        } else if (STABLE_BASE_URL.equals(baseUrl) && STABLE_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【稳定版】 %s", baseUrl));
        } else if (BAK_BASE_URL.equals(baseUrl) && BAK_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【分支备用】 %s", baseUrl));
        } else if (PRE_PRODUCTION_BASE_URL.equals(baseUrl) && PRE_PRODUCTION_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【预生产】 %s", baseUrl));
        } else if (PRODUCTION_BASE_URL.equals(baseUrl) && PRODUCTION_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【生产】 %s", baseUrl));
        } else if (PRODUCTION2_BASE_URL.equals(baseUrl) && PRODUCTION_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【生产】 %s", baseUrl));
        } else if (OPEN_BETA_BASE_URL.equals(baseUrl) && OPEN_BETA_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【公测】 %s", baseUrl));
        } else if (DEVELOP_BASE_URL.equals(baseUrl) && DEVELOP_SENSOR_URL.equals(sensorUrl)) {
            currentEnvText.setText(String.format("【开发】 %s", baseUrl));
        } else {
            currentEnvText.setText(String.format("【自定义】 %s", baseUrl));
        }
    }

    /**
     * Each preset case saves and then refreshes the label. If saveUrls rejects its input, the
     * refresh simply shows the values that were already stored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.btn_bak:
	            saveUrls(BAK_BASE_URL, BAK_SENSOR_URL, BAK_AD_URL);
	            showCurrentEnv();

	            break;
            case R.id.btn_test:
                saveUrls(TEST_BASE_URL, TEST_SENSOR_URL, TEST_AD_URL);
                showCurrentEnv();
                break;
            case R.id.btn_stable:
                saveUrls(STABLE_BASE_URL, STABLE_SENSOR_URL, STABLE_AD_URL);
                showCurrentEnv();
                break;
            case R.id.btn_pre_production:
                saveUrls(PRE_PRODUCTION_BASE_URL, PRE_PRODUCTION_SENSOR_URL, PRE_PRODUCTION_BASE_URL);
                showCurrentEnv();
                break;
            case R.id.btn_production:
                saveUrls(PRODUCTION_BASE_URL, PRODUCTION_SENSOR_URL, PRODUCTION_AD_URL);
                showCurrentEnv();
                break;
            case R.id.btn_production2:
                saveUrls(PRODUCTION2_BASE_URL, PRODUCTION_SENSOR_URL, PRODUCTION_AD_URL);
                showCurrentEnv();
                break;
            // Only finishes the screen; onDestroy then triggers the relaunch.
            case R.id.btn_ok:
                finish();
                break;
            case R.id.btn_h5debug:
                // The flag is persisted on every toggle, independently of the URL choice.
                h5Debug = !h5Debug;
                if (h5Debug) {
                    debugHintText.setVisibility(View.VISIBLE);
                } else {
                    debugHintText.setVisibility(View.GONE);
                }
                prefsEditor.putBoolean(H5_DEBUG_KEY, h5Debug);
                prefsEditor.commit();
                break;
            case R.id.btn_open_beta:
                saveUrls(OPEN_BETA_BASE_URL, OPEN_BETA_SENSOR_URL, OPEN_BETA_BASE_URL);
                showCurrentEnv();
                break;
            case R.id.btn_develop:
                saveUrls(DEVELOP_BASE_URL, DEVELOP_SENSOR_URL, DEVELOP_BASE_URL);
                showCurrentEnv();
                break;
            case R.id.btn_sure:
                // The input is trimmed, and a blank value saves nothing. A custom base is always
                // paired with the test analytics and ad URLs.
                String baseUrl = urlEditText.getText().toString().trim();
                if (!TextUtil.isBlank(baseUrl)) {
                    saveUrls(baseUrl, TEST_SENSOR_URL, TEST_AD_URL);
                    showCurrentEnv();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whenever this screen is closed, however it is closed, including back navigation; a
        // recreation for a configuration change is no close and keeps the app running.
        if (!isChangingConfigurations()) {
            // Leaving the screen restarts the app even if nothing was changed.
            restartApp();
        }
    }

    /**
     * Shows a toast and finishes every activity in the app. It then waits 700 ms and calls
     * AppUtils.relaunchApp(true), posting the delay on a new Handler on the thread that runs
     * onDestroy.
     */
    private void restartApp() {
        Toast.makeText(this,"执行重启",Toast.LENGTH_LONG).show();
        ActivityUtils.finishAllActivities();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.relaunchApp(true);
            }
        }, 700);
    }
}
