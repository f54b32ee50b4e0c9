/*
 * Shows a full-screen health notice, gates start-up on a privacy-consent dialog, then starts an ad
 * SDK, shows a splash ad and hands off to UnityPlayerActivity. onCreate builds the notice and an
 * overlay frame, then calls showPrivate. Consent stored earlier leads straight to initSDK, and
 * consent given in the dialog reaches it through checkAndRequestPermissions. initSDK's callback
 * runs loadSplash with the overlay frame. Each ending of the ad flow (no ad id, skip, error,
 * dismissal) calls next(), which hands off once per instance. The consent flag lives in the
 * "mi_private" preferences, so a later launch with it set skips the dialog.
 */
package edu.belnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jym.ggtxl.mi.R;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import edu.Ka;

public class LogoActivity extends Activity
{
    /**
     * Static frame laid over the notice layout; initSDK passes it to loadSplash as the splash
     * container, so the ad draws above the notice text.
     */
    private static FrameLayout rootSplash;
    /**
     * Set in onCreate and also lazily by getSp; both open the same "mi_private" file in private
     * mode.
     */
    private SharedPreferences sp;
    private static final String PRIVATECHECK = "private_check";
    private static final String PERMISSIONCHECK = "permission_check";
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Passed unchanged to adConfig.splashAdTimeOut in loadSplash.
     */
    private int timeout = 1000;
    private MMAdSplash mAdSplash = null;

    /**
     * Returns "" for an absent key, so callers comparing with "true" treat a never-written flag as
     * not set.
     */
    private String getSp(String key){
        if(sp == null){
            sp = getSharedPreferences("mi_private", MODE_PRIVATE);
        }
        return sp.getString(key, "");
    }

    /**
     * Requests a splash ad into splash_container using the "mi_splash_id" entry of Ka.c. The
     * listener turns skip, error and dismissal into next(), while show and click only log, so the
     * hand-off waits for the ad to end.
     */
    private void loadSplash(ViewGroup splash_container){
        // com.xiaomi.ad.mediation.mimonew 广告初始化完成后，开始请求 SDK 广告
        Ka.logi("====> loadSplash:"+Ka.c.get("mi_splash_id"));
        // A missing or empty id bypasses the ad SDK and goes straight to next(), so start-up does
        // not stall on an unset id.
        if(!Ka.c.containsKey("mi_splash_id") || Ka.c.get("mi_splash_id").equals("")){
            next();
            return;
        }
        mAdSplash = new MMAdSplash(this, Ka.c.get("mi_splash_id").toString());
        mAdSplash.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.splashAdTimeOut = timeout;
        adConfig.setSplashActivity(this);
        adConfig.setSplashContainer(splash_container);
        mAdSplash.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdSkip() {
                Ka.logi("===> splash onAdSkip");
                next();
            }

            @Override
            public void onError(MMAdError mmAdError) {
                Ka.logi("===> splash onError:"+mmAdError.errorCode+","+mmAdError.errorMessage);
                next();
            }

            @Override
            public void onAdShow() {
                Ka.logi("===> splash onAdShow");
            }

            @Override
            public void onAdClicked() {
                Ka.logi("===> splash onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                Ka.logi("===> splash onAdDismissed");
                next();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Opened eagerly because onRequestPermissionsResult and the consent button write through
        // sp directly, without getSp's null check.
        sp = getSharedPreferences("mi_private", MODE_PRIVATE);

        RelativeLayout rellayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rellayout.setLayoutParams(layoutParams);
        //添加View到布局中
        setContentView(rellayout);
        TextView p = new TextView(this);
        p.setText("健康游戏忠告\n\n抵制不良游戏 拒绝盗版游戏\n注意自我保护 谨防受骗上当\n适度游戏益脑 沉迷游戏伤身\n合理安排时间 享受健康生活\n\n");
        p.setTextSize(25);
        RelativeLayout.LayoutParams p_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p_params.addRule(RelativeLayout.CENTER_HORIZONTAL);//这个是说相对布局的内容居中水平排列
        p_params.addRule(RelativeLayout.CENTER_VERTICAL);
        p.setLayoutParams(p_params);
        p.setGravity(Gravity.CENTER);
        p.setTextColor(Color.BLACK);
        TextView p2 = new TextView(this);
        p2.setText("著作权人：样例工作室\n登记号：2000SR0000000");
        RelativeLayout.LayoutParams p2_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p2_params.addRule(RelativeLayout.CENTER_HORIZONTAL);//这个是说相对布局的内容居中水平排列
        p2_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p2.setPadding(0, 0, 0, 80);
        p2.setLayoutParams(p2_params);
        p2.setGravity(Gravity.CENTER);
        p2.setTextColor(Color.BLACK);

        rellayout.addView(p);//将TextView添加到布局中~
        rellayout.addView(p2);//将TextView添加到布局中~

        // Added with addContentView after setContentView, so it stacks above the notice layout and
        // fills the screen, ready to host the ad.
        rootSplash = new FrameLayout(this);
        FrameLayout.LayoutParams rootSplashParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(rootSplash, rootSplashParams);

        // Consent handling starts only after both layers exist, because the ad flow it triggers
        // needs rootSplash.
        showPrivate();
    }

    /**
     * No permission request is made here: when Ka.isMain(this) returns false it returns without
     * starting the SDK, otherwise it calls initSDK directly.
     */
    private void checkAndRequestPermissions(){
        if(!Ka.isMain(this)){
            return;
        }
        initSDK();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The flag is written as "true" whatever grantResults holds, and commit stores it
        // synchronously before initSDK runs.
        sp.edit().putString(PERMISSIONCHECK, "true").commit();
        initSDK();
    }

    /**
     * Guard for next(): set on the first call and never cleared, so later ad callbacks return
     * early and the Unity activity is launched at most once.
     */
    private Boolean isNext = false;
    public void next()
    {
        if(isNext){
            return;
        }
        isNext = true;
        // On a false result the alert is shown and isNext stays true, so no later callback retries
        // the hand-off.
        if(Ka.isGoMain() == false){
            Ka.alert(this, "初始化失败!");
            return;
        }
        // The Handler uses the calling thread's looper. 5000 ms later it starts the Unity activity
        // in a fresh task (NEW_TASK with CLEAR_TASK) and finishes this one.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Intent intent = new Intent(LogoActivity.this, UnityPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                LogoActivity.this.finish();
                return false;
            }
        }).sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both onSuccess and onFailed call loadSplash, so an init failure still reaches next() through
     * the ad flow. "mi_app_id" and "gameName" must be present in Ka.c, or toString() throws before
     * init.
     */
    final void initSDK(){
        MiMoNewSdk.init(this, Ka.c.get("mi_app_id").toString(), Ka.c.get("gameName").toString(), new MIMOAdSdkConfig.Builder().setDebug(false)
                .setStaging(false).build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                Ka.logi("====> MiMoNewSdk.init onSuccess");
                loadSplash(rootSplash);
            }

            @Override
            public void onFailed(int errorCode) {
                Ka.loge("====> MiMoNewSdk.init onFailed:"+errorCode);
                loadSplash(rootSplash);
            }
        });
    }

    /**
     * Loads url in a WebView inside a dialog with JavaScript enabled. The "确定" button has no
     * listener, so pressing it only dismisses the dialog.
     */
    public final void showPrivWebContent(String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.priv_alert_web, null);

        WebView mwebView = view.findViewById(R.id.priv_web);
        mwebView.getSettings().setJavaScriptEnabled(true);
        mwebView.loadUrl(url);

        builder.setPositiveButton("确定", null);
        builder.setView(view);
        builder.show();
    }

    public final void showPrivate(){
        // getSp falls back to "", so only a stored "true" skips the dialog.
        if(getSp(PRIVATECHECK).equals("true")){
            // The Unity message is sent only when both keys exist and "private_obj" is non-empty;
            // the confirm handler repeats the same check.
            if(Ka.c.containsKey("private_obj") && Ka.c.containsKey("private_fn") && Ka.c.get("private_obj").toString().length() > 0)
                Ka.unitySendMessage(Ka.c.get("private_obj").toString(), Ka.c.get("private_fn").toString(), "true");

            initSDK();
            return;
        }
        final AlertDialog alertPrivate = new AlertDialog.Builder(this).create();
        String alertTxt = "为更好地保障您的个人权益，请您仔细阅读《服务协议》和《隐私政策》。本游戏接入了小米游戏服务SDK,提供登录和支付以及实名服务,请阅读《小米游戏服务隐私政策》.\n" +
                "点击\"确定\"即表示您已阅读完毕并同意上述协议和政策中的全部内容。";
        // Read once and captured by the span click handlers; a missing "private_url" key throws
        // here, before the dialog is built.
        final String privateUrl = Ka.c.get("private_url").toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(alertTxt);
        // Span bounds are indexOf plus the phrase length: "《服务协议》" is 6 characters, so the span
        // covers [i, i+6). If the text is edited so a phrase no longer appears, indexOf returns -1
        // and setSpan throws.
        int i = alertTxt.indexOf("《服务协议》");
        builder.setSpan(new ClickableSpan() {
            // the service agreement page is the privacy url with "2" appended
            @Override
            public void onClick(View widget) {
                Ka.logi("=====> 《服务协议》clicked!!"+privateUrl+"2");
                showPrivWebContent(privateUrl+"2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2a90d7"));
            }
        }, i, i+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first match is the standalone phrase. The longer title later in the text contains
        // "隐私政策》", but without the opening 《, so it does not match.
        i = alertTxt.indexOf("《隐私政策》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Ka.logi("=====> 《隐私政策》clicked!!");
                showPrivWebContent(privateUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2a90d7"));
            }
        }, i, i+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This title is 12 characters long, hence i+12.
        i = alertTxt.indexOf("《小米游戏服务隐私政策》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Ka.logi("=====> 《小米游戏服务隐私政策》clicked!!");
                showPrivWebContent("https://privacy.mi.com/xiaomigame-sdk/zh_CN/");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2a90d7"));
            }
        }, i, i+12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ViewGroup view_priv = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.priv_alert, null);
        TextView t = view_priv.findViewById(R.id.pri_alert_dialog_message);
        TextView yesButton = view_priv.findViewById(R.id.pri_alert_dialog_yes);
        TextView priButton = view_priv.findViewById(R.id.pri_alert_dialog_pri);
        t.setText(builder);
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the links would
        // be coloured but inert.
        t.setMovementMethod(LinkMovementMethod.getInstance());
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ka.logi("=====> 隐私政策 确定");
                // Consent is committed synchronously before anything else, so the next launch
                // takes the stored-flag branch of showPrivate.
                sp.edit().putString(PRIVATECHECK, "true").commit();
                MiCommplatform.getInstance().onUserAgreed(LogoActivity.this);
                if(Ka.c.containsKey("private_obj") && Ka.c.containsKey("private_fn") && Ka.c.get("private_obj").toString().length() > 0)
                    Ka.unitySendMessage(Ka.c.get("private_obj").toString(), Ka.c.get("private_fn").toString(), "true");
                alertPrivate.dismiss();
                // After dismissal the flow rejoins the stored-consent path, but only past
                // checkAndRequestPermissions' Ka.isMain gate.
                checkAndRequestPermissions();
            }
        });
        priButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ka.logi("=====> 隐私政策不同意, 退出游戏");
                // Declining ends the whole process. No flag is written, so the dialog appears
                // again on the next launch.
                System.exit(0);
            }
        });
        // Back presses and outside taps cannot close the dialog, so the user must pick one of the
        // two buttons.
        alertPrivate.setCancelable(false);
        alertPrivate.show();
        // AlertDialog installs its own layout during show(), so the custom view is set afterwards
        // to replace it.
        alertPrivate.setContentView(view_priv);
    }
}
