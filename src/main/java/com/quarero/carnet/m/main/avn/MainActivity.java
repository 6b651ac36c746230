/*
 * Main screen with four speed-dial contact slots, entries to the dialer and file transfer, banner
 * and interstitial ads, and the host for screen mirroring. onCreate builds the views, starts the
 * record presenter and transfer server, registers a receiver for transfer broadcasts and begins an
 * interstitial load. The presenter reports back through the IRecordView methods at the end of the
 * class. Those callbacks toggle the keep-running service, check the overlay permission after
 * authentication and open Bluetooth settings. The screen capture permission reply arrives in
 * onActivityResult and goes to MirrorService or straight to the presenter. Contact slots are
 * rebound from EditDialActivity's stored list on every resume and configuration change.
 */
package com.quarero.carnet.m.main.avn;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quarero.avn.filetransfer.TransferActivity;
import com.quarero.avn.phone.EditDialActivity;
import com.quarero.avn.phone.bean.CallSetInfo;
import com.quarero.carnet.m.main.avn.stat.HttpSign4Vehicle;
import com.quarero.carnet.mr.a.p.IRecordPresenter;
import com.quarero.carnet.mr.a.p.RecordPresenter;
import com.quarero.carnet.mr.a.v.IRecordView;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.lib.transfer.Server;
import com.quarero.lib.transfer.enums.KEY_ENUM;

import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends Activity implements IRecordView, View.OnClickListener {
    public String[] permissions = {Manifest.permission.CALL_PHONE};
    public static final String TAG = "MainActivity";
    /**
     * Request code for the CALL_PHONE check in callPhone; onRequestPermissionsResult matches on it
     * to retry the call with phoneNumber.
     */
    public static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * Request code that onRequestPermissionsResult routes to opening the transfer screen.
     */
    public static final int REQUEST_PERMISSION_TRANSFER = 4;
    /**
     * Passed with the overlay settings screen in checkOverlayPermission; onActivityResult does not
     * act on this code.
     */
    public static final int REQUEST_CODE_REQUEST_ALERT_WINDOW = 300;
    /**
     * The only request code onActivityResult acts on: the screen capture permission reply, which
     * goes on to MirrorService or the presenter.
     */
    public static final int REQUEST_CODE_CAPTURE_PERM = 511;
    public FrameLayout adContainerView;
    public IRecordPresenter recordPresenter;
    public UpLoadScreenBroadCastReceiver upLoadScreenBroadCastReceiver;
    public View item1, item2, item3, item4;
    /**
     * Holds a loaded interstitial between loadInterstitialAd and showInterstitialAd; null means
     * none is ready, and it is cleared after each show or failure because an interstitial is shown
     * only once.
     */
    public InterstitialAd interstitialAd;
    public int countInterstitialAd = 0;
    /**
     * Last number passed to callPhone, kept so the call can be retried after the permission reply.
     */
    public String phoneNumber;

    //mirror auth
    public boolean isAuthSuccess = false;
    /**
     * True between onPause and onResume; onMrAuthBegin combines it with isAuthSuccess to decide
     * whether to bring this screen forward.
     */
    public boolean isBackground = false;

    /**
     * Set by inflateTopView and read by inflateImageView, so the top view must be inflated first.
     */
    public View topView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch into a task that already has a root ends here, so only the root instance starts
        // the presenter, transfer server and receiver below.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        initViews();
        initRecordPresenter();

        //加载插屏广告
        loadInterstitialAd();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration. The new views have no listeners
        // or contact tags, so initViews and refreshContacts must run after it, and initViews also
        // reloads the banner when ads are allowed.
        setContentView(R.layout.activity_main);
        initViews();
        refreshContacts();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * The number is stored first so onRequestPermissionsResult can retry it; the call intent
     * starts only when the permission check passes, and a failure to start it is only printed.
     */
    public void callPhone(String number) {
        this.phoneNumber = number;
        if (LitePermissions.hasPermissions(this, PERMISSION_REQUEST_CODE, Manifest.permission.CALL_PHONE)) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                startActivity(callIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean canDrawOverlays(Context context) {
        boolean result = Settings.canDrawOverlays(this);
        if (!result) {
            try {
                Class clazz = Class.forName("android.provider.Settings");
                Method method = clazz.getDeclaredMethod("isCallingPackageAllowedToDrawOverlays", Context.class, int.class, String.class, boolean.class);
                Object o = method.invoke(null, context, Process.myUid(), context.getPackageName(), false);
                result = Boolean.parseBoolean(o.toString());
                Log.d(TAG, "isCallingPackageAllowedToDrawOverlays:" + o.toString());
            } catch (Exception e) {
                Log.d(TAG, "isCallingPackageAllowedToDrawOverlays: Error:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Opens the dialer with the number filled in; unlike ACTION_CALL this needs no CALL_PHONE
     * permission, and a failure to start the dialer is caught.
     */
    public void dialPhone(String number) {
        try {
            Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Before layout
     * the container width is 0, so the full screen width is used instead. Example: 1080 px / 2.75
     * density = 392 dp.
     */
    public final AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Opens the contact editor for one slot; the position is the 1-based slot number that
     * bindContact stored on the item view.
     */
    public void editPhone(int contactPosition) {
        Intent intent = new Intent(this, EditDialActivity.class);
        intent.putExtra("pos", contactPosition);
        startActivity(intent);
    }

    /**
     * Looks up and wires the views of the current layout; it runs from onCreate and again after
     * each configuration change, since setContentView replaces every view.
     */
    public final void initViews() {
        adContainerView = findViewById(R.id.fl_ad_container);
        findViewById(R.id.btn_about).setOnClickListener(this);
        //加载及刷新Banner广告
        if (AppOpenManager.canRequestAds()) loadBannerAd();

        //联系人
        this.item1 = this.findViewById(R.id.item1);
        this.item2 = this.findViewById(R.id.item2);
        this.item3 = this.findViewById(R.id.item3);
        this.item4 = this.findViewById(R.id.item4);
        bindContactButtons();
    }

    public final void bindContactButtons() {
        // One listener is shared by all four contact items. The contact and slot come from the
        // view tags set in bindContact, so a click whose tag is not yet a CallSetInfo does
        // nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object bean = v.getTag();
                if (bean instanceof CallSetInfo) {
                    CallSetInfo contact = (CallSetInfo) bean;
                    // An empty slot opens the editor so it can be filled; a filled slot dials its
                    // number.
                    if (contact.isEmpty) {
                        int pos = (int) v.getTag(R.id.contact_pos);
                        editPhone(pos);
                    } else {
                        dialPhone(contact.number);
                    }
                }
            }
        };
        this.item1.setOnClickListener(listener);
        this.item2.setOnClickListener(listener);
        this.item3.setOnClickListener(listener);
        this.item4.setOnClickListener(listener);
        // A long press opens the editor for any slot, so filled slots can be changed too.
        View.OnLongClickListener longListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = (int) v.getTag(R.id.contact_pos);
                editPhone(pos);
                return true;
            }
        };
        this.item1.setLongClickable(true);
        this.item2.setLongClickable(true);
        this.item3.setLongClickable(true);
        this.item4.setLongClickable(true);
        this.item1.setOnLongClickListener(longListener);
        this.item2.setOnLongClickListener(longListener);
        this.item3.setOnLongClickListener(longListener);
        this.item4.setOnLongClickListener(longListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    /**
     * Creates a new BANNER AdView and loads an ad into it.
     */
    public final void loadBannerAd() {
        // Each call builds a fresh AdView sized by createAdSize, which reads adContainerView, so
        // the container must be looked up first.
        AdView adView = new AdView(this);
        adView.setAdSize(createAdSize());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Failures are only logged; the banner is not retried.
                LogUtils.e("banner: 加载失败.", loadAdError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // Old children are removed first so the container holds one banner even after initViews
        // runs again.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * 联系人刷新
     */
    public final void refreshContacts() {
        // Expects at least four entries; entry i fills slot i+1, for example contacts.get(2) goes
        // to item3 with slot number 3.
        List<CallSetInfo> contacts = EditDialActivity.getContacts(this);
        bindContact(this.item1, 1, contacts.get(0));
        bindContact(this.item2, 2, contacts.get(1));
        bindContact(this.item3, 3, contacts.get(2));
        bindContact(this.item4, 4, contacts.get(3));
    }

    public final void bindContact(View view, int pos, CallSetInfo contact) {
        // The contact and its slot are stored as tags for the shared click listeners in
        // bindContactButtons.
        view.setTag(contact);
        view.setTag(R.id.contact_pos, pos);
        ImageView imageView = view.findViewById(R.id.contact_action);
        TextView nameView = view.findViewById(R.id.contact_name);
        TextView numberView = view.findViewById(R.id.contact_number);
        String number = null;
        // An empty slot shows the add icon and a label formatted from the slot number, for example
        // def_phone_number with 2 for slot 2. The number line is hidden and its text set to null.
        if (contact.isEmpty) {
            imageView.setImageResource(R.drawable.contact_add);
            nameView.setText(getString(R.string.def_phone_number, pos));
            numberView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.drawable.contact_call);
            nameView.setText(contact.personName);
            numberView.setVisibility(View.VISIBLE);
            number = contact.number;
        }
        numberView.setText(number);
    }

    /**
     * 开启Mirror录屏传输服务
     */
    public final void initRecordPresenter() {
        // The started presenter is stored in CacheObject, where MirrorService later fetches it to
        // hand over the capture permission reply.
        recordPresenter = new RecordPresenter(this);
        recordPresenter.doStart();
        CacheObject.getInstance().setPresenter(recordPresenter);
        Server.getInstance().startServer(this);

        upLoadScreenBroadCastReceiver = new UpLoadScreenBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION");
        // The receiver is not exported, so only broadcasts from this app reach it: from API 33 by
        // the flag, before that by a signature permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(upLoadScreenBroadCastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(upLoadScreenBroadCastReceiver, intentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Handles transfer broadcasts that carry a key and a message; only the CAR_SIGN key is acted
     * on.
     */
    public class UpLoadScreenBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action: " + intent.getAction());
            if ("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String key;
                if (bundle != null) {
                    key = bundle.getString("key");
                    // Broadcasts with no extras or an empty key are ignored.
                    if (!TextUtils.isEmpty(key)) {
                        Log.d(TAG, "key: " + key);
                        if (key.equals(KEY_ENUM.CAR_SIGN.toString())) {
                            Log.d(TAG, KEY_ENUM.CAR_SIGN.toString());
                            String json = bundle.getString("message");
                            // The JSON is stored before the sign request is made from it.
                            HttpSign4Vehicle.saveData(json);
                            Log.d(TAG, "json: " + json);
                            HttpSign4Vehicle.getSign4Vehicle(json);
                        }
                    }
                }
            }
        }
    }

    @Override
    public ImageView inflateImageView() {
        // Requires inflateTopView to have run, since topView is only set there.
        return topView.findViewById(R.id.iv_screen_top);
    }

    @Override
    public View inflateTopView() {
        // Inflated without a parent; the view is also kept in topView for inflateImageView.
        topView = View.inflate(this, R.layout.layout_screen_top, null);
        return topView;
    }

    /**
     * 加载插屏广告
     */
    public final void loadInterstitialAd() {
        // Nothing is requested until AppOpenManager allows ads.
        if (AppOpenManager.canRequestAds()) {
            LogUtils.d("InterstitialAd: 准备加载插屏广告.");
            // A one-element array lets the anonymous callback count failures across its retries.
            final int[] attemptCount = new int[1];
            InterstitialAd.load(MainActivity.this, getString(R.string.interst_ad_unit_id), ADKit.adRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    // The interstitialAd reference will be null until an ad is loaded.
                    super.onAdLoaded(ad);
                    LogUtils.d("InterstitialAd: onAdLoaded()");
                    // Stored for onFileEnterClick, which shows it through showInterstitialAd.
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    super.onAdFailedToLoad(loadAdError);
                    LogUtils.e("InterstitialAd: onAdFailedToLoad()", loadAdError);
                    interstitialAd = null;
                    // Each failure retries with the same callback while the count is at most 3:
                    // failures 1, 2 and 3 retry and the fourth stops, so one call makes at most
                    // four loads.
                    attemptCount[0]++;
                    if (attemptCount[0] <= 3) {
                        InterstitialAd.load(MainActivity.this, getString(R.string.interst_ad_unit_id), ADKit.adRequest(), this);
                    }
                }
            });
        }
    }

    /**
     * Opens the dialer with no number filled in.
     */
    public void onPhoneEnterClick(View view) {
        try {
            Intent it = new Intent(Intent.ACTION_DIAL);
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an ad ready, the transfer screen opens from the ad callback once the ad is dismissed or
     * fails to show; otherwise it opens at once.
     */
    public void onFileEnterClick(View view) {
        if (this.interstitialAd != null) {
            showInterstitialAd();
        } else {
            openTransferActivity();
        }
    }

    public final void openTransferActivity() {
        Intent transfer = new Intent(this, TransferActivity.class);
        startActivity(transfer);
    }

    /**
     * 申请全局悬浮窗权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void requestOverlayPermission(int requestCode) {
        Intent i = new Intent(
                android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        // A code of -1 opens the settings screen without expecting a result; any other code uses
        // startActivityForResult.
        if (requestCode == -1) {
            startActivity(i);
        } else {
            startActivityForResult(i, requestCode);
        }
    }

    /**
     * 检查全局弹窗权限
     */
    public final void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 overlays need no runtime grant, so nothing is checked.
            boolean isHavePermission = canDrawOverlays(this);
            Log.d(TAG, "isHavePermission -------" + isHavePermission);
            if (!isHavePermission) {
                requestOverlayPermission(REQUEST_CODE_REQUEST_ALERT_WINDOW);
                // The settings screen opens first and the toast tells the user what to enable;
                // below API 26 a different tip string is shown.
                int tipId = R.string.check_to_above_other_app;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    tipId = R.string.check_to_alert_window;
                }
                Toast.makeText(this, getString(tipId), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void showInterstitialAd() {
        if (interstitialAd != null) {
            // The callback is set before show so every outcome is handled; both closing paths end
            // at the transfer screen.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    LogUtils.d("InterstitialAd: onAdClicked()");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    LogUtils.d("InterstitialAd: onAdDismissedFullScreenContent()");
                    // After a dismissal the used ad is dropped and a new one is loaded for the
                    // next tap.
                    interstitialAd = null;
                    loadInterstitialAd();
                    openTransferActivity();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    LogUtils.e("InterstitialAd: onAdFailedToShowFullScreenContent()", adError);
                    // After a show failure the ad is dropped without loading another.
                    interstitialAd = null;
                    openTransferActivity();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    LogUtils.d("InterstitialAd: onAdImpression()");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    LogUtils.d("InterstitialAd: onAdShowedFullScreenContent()");
                }
            });

            interstitialAd.show(MainActivity.this);
        }
    }

    /**
     * 启动后台保活服务
     */
    public final void startKeepRunning() {
        Log.d(TAG, "startKeepRunning() Begin");
        // On API 26 and later a foreground service start from the background can be refused, so
        // the start is skipped while WatchDog reports the app in the background.
        if (WatchDog.isAppInRealtimeBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "App running in background and sdk >= 26, do not START Keep running service(may crash)");
            return;
        }
        Intent intentService = new Intent(this, KeepRunningService.class);
        // ContextCompat uses startForegroundService on API 26 and later and plain startService
        // below.
        ContextCompat.startForegroundService(this, intentService);

    }

    /**
     * 停止后台保活服务
     */
    public final void stopKeepRunning() {
        Log.d(TAG, "stopKeepRunning() Begin");
        Intent service = new Intent(this, KeepRunningService.class);
        // Stopping a service that is not running has no effect, so onDestroy and onMrStop can both
        // call this.
        stopService(service);
    }

    /**
     * 屏幕录制交互
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "wcs onActivityResult ------ requestCode : " + requestCode);
        // Only the screen capture reply is handled. On API 26 and later it goes through
        // MirrorService so capture starts under a foreground service; below that it goes straight
        // to the presenter.
        if (requestCode == REQUEST_CODE_CAPTURE_PERM) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMirrorService(requestCode, resultCode, data);
            } else {
                try {
                    recordPresenter.doActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void startMirrorService(int requestCode, int resultCode, Intent data) {
        Intent mirrorService = new Intent(this, MirrorService.class);
        // The reply intent and both codes travel as extras; MirrorService reads them back under
        // the same keys.
        mirrorService.putExtra("data", data);
        mirrorService.putExtra("resultCode", resultCode);
        mirrorService.putExtra("requestCode", requestCode);
        // Below API 26 this method starts nothing; onActivityResult only calls it on 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mirrorService);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts are rebound on every resume so edits made in EditDialActivity show when
        // returning.
        refreshContacts();
        this.isBackground = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isBackground = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // An instance that finished early in onCreate never started the presenter or registered the
        // receiver, and leaves the transfer server and keep-running service to the first instance.
        if (recordPresenter != null) {
            // Stops capture, the keep-running service and the transfer server, all started by the
            // root instance.
            recordPresenter.doStop();
            stopKeepRunning();
            Server.getInstance().close();
        }
        if (upLoadScreenBroadCastReceiver != null) unregisterReceiver(upLoadScreenBroadCastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When mayShowRational is false, the action behind the request code is tried again: the
        // stored number is called, or the transfer screen opened; other codes are ignored.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedPermissions, boolean mayShowRational) {
                if (!mayShowRational) {
                    switch (requestCode) {
                        case PERMISSION_REQUEST_CODE:
                            callPhone(phoneNumber);
                            break;
                        case REQUEST_PERMISSION_TRANSFER:
                            startActivity(new Intent(MainActivity.this, TransferActivity.class));
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onIpOk(String ip) {
        Log.e(TAG, "onIpOk : " + ip);
    }

    @Override
    public void onIpFail() {
        Log.e(TAG, "onIpFail");
    }

    @Override
    public void onMrParams(int w, int h) {
        Log.e(TAG, "onMrParams w: " + w + " h: " + h);
    }

    @Override
    public void onMrStart() {
        // Mirroring start and stop switch the keep-running service on and off.
        ToastUtils.showShort(getString(R.string.mirror_start));
        startKeepRunning();
    }

    @Override
    public void onMrStop() {
        ToastUtils.showShort(getString(R.string.mirror_stop));
        stopKeepRunning();
    }

    @Override
    public void onBT(String s, String pin) {
        // Both values are only logged.
        Log.e(TAG, "onBt s:" + s + "  pin:" + pin);
        //Turn on BT
        try {
            // getDefaultAdapter returns null on a device without Bluetooth, and enabling can
            // throw; either error is logged and the settings screen still opens.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            Log.d(TAG, "onBT Can't enable BT:" + e.getMessage());
            e.printStackTrace();
        }

        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK opens Bluetooth settings in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onMrAuthResult(boolean authRes) {
        Log.e(TAG, "onMrAuthResult : " + authRes);
        // The overlay check runs after every auth result, whatever its outcome.
        this.isAuthSuccess = authRes;
        //验证结果返回后检查悬浮窗权限
        checkOverlayPermission();
    }

    @Override
    public void onMrAuthBegin() {
        Log.e(TAG, "onMrAuthBegin  isBackground " + isBackground + " isAuthSuccess " + isAuthSuccess);
        // Brings this screen forward only while it is paused and not yet authorized; after a
        // successful auth, later auth starts leave it in the background.
        if (isBackground && !isAuthSuccess) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);

        }
    }

    @Override
    public void onRequestAlertPermission() {
        Log.e(TAG, "onRequestAlertPermission");
    }

    @Override
    public void onMrConnected() {
        Log.d(TAG, "onMrConnected -------");

    }

    @Override
    public void onMrDisconnected() {
        Log.d(TAG, "onMrDisconnected -------");
    }
}
