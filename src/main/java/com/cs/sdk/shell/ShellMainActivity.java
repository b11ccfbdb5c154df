/*
 * Launcher screen that prepares the SDK and then hands off to the game activity. onCreate counts
 * the launch, starts Firebase work when enabled, and chooses a permission path. It then sets up
 * Facebook, fullscreen, logging and shared preferences. Every path ends with
 * MSG_ENTER_GAME_PERMISSION posted to mHandler. The handler calls _realEnterGame, which starts the
 * activity for action "com.cs.gameAct" in this package and then finishes this one through exit.
 * The static instance is cleared by exit, so messages that arrive after the hand-off do nothing.
 */
package com.cs.sdk.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.cs.sdk.AabResControler;
import com.cs.sdk.DataCenter;
import com.cs.sdk.GlobalHelper;
import com.cs.sdk.Logger;
import com.cs.sdk.PermissionUtils;
import com.cs.sdk.Utils;
import com.cs.sdk.fcm.FirebaseRemoteConfigManager;
import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;

public class ShellMainActivity extends Activity {
    /**
     * Set in onCreate and cleared by exit. The handler and _realEnterGame both return early when
     * it is null.
     */
    public static ShellMainActivity instance = null;
    private static final int MSG_ENTER_GAME_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 工具包中的config中保存 上下文
        GlobalHelper.setCurrentActivity(this);
        // 初始化
        instance  = this;

        DataCenter.addGameTimes();

        // Throwable is caught so that errors as well as exceptions from Firebase setup cannot stop
        // the launch.
        try{
            if (DataCenter.isFcm(this)){
                Log.e("Unity", "FCM Token:" + FirebaseInstanceId.getInstance().getToken());
                // Remote config setup runs on its own thread so onCreate is not held up by it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseRemoteConfigManager.initModule();
                    }
                }).start();

            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // The shell asks for storage permission only when the manifest meta-data flag is true and
        // PermissionUtils still reports a needed storage permission. In every other case the game
        // is entered straight away.
        if(Utils.getMetaDataBool(this, "unityplayer.SkipPermissionsDialog", false) && PermissionUtils.hasStoragePermissionNeedToRequest(this)){
            // 走脚手架 申请权限流程
            Log.e("Unity", "check permission by sdk shell");
            // The stored value defaults to "true" until onRequestPermissionsResult writes "false".
            // After that, the dialog is shown only if CanRequestStoragePermission allows it.
            final String showTipFlag = DataCenter.GetStringFromSp("showTipFlag", "true");
            if("true".equals(showTipFlag) || PermissionUtils.CanRequestStoragePermission(this)){
                Log.e("Unity", "obb read error");
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalHelper.getmCurrentActivity());
                builder.setTitle("Request Permission");
                builder.setMessage("The game needs to save your progress into the device. To do this we need permission to assess storage on your device.");
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestExternalPermissions(GlobalHelper.getmCurrentActivity(), new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                Log.i("Unity", "onPermissionGranted: "+requestCode);
                                // onRequestPermissionsResult may also post this message. The
                                // second message finds instance already null and is ignored.
                                mHandler.sendEmptyMessage(MSG_ENTER_GAME_PERMISSION);
                            }
                        });
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed by touch or back, so the ok button is the only
                // way forward.
                dialog.setCancelable(false);
                dialog.show();
            }else{
                Log.i("Unity", "on no permission check");
                mHandler.sendEmptyMessage(MSG_ENTER_GAME_PERMISSION);
            }
        }else{
            // 走unity 申请权限流程
            Log.e("Unity", "check permission by unity");
            mHandler.sendEmptyMessage(MSG_ENTER_GAME_PERMISSION);
        }

        // The empty catch keeps a Facebook setup failure from blocking the launch.
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(this, 1, new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        Log.e("Unity", "facebook onInitialized");
                    }
                });
            }
        } catch (Exception e) {
        }

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 尝试全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Logger.initLog(this);
        Logger.i("onCreate");

        DataCenter.InitSp(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("Unity", "onRequestPermissionsResult...");
        Log.i("Unity", "permissions:"+permissions.length+",grantResults:"+grantResults.length);
        boolean needAskAgain = false;
        for(int i=0;i<grantResults.length;++i){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if(showRationale){
                    needAskAgain=true;
                }
            }
        }
        // Written on every result, so later launches skip the first dialog unless
        // CanRequestStoragePermission allows it.
        DataCenter.SetStringToSp("showTipFlag", "false");
        if(needAskAgain){
            Log.i("Unity", "有权限被拒绝");
            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalHelper.getmCurrentActivity());
            builder.setTitle("Permission Denied");
            builder.setMessage("Since you denied to give us permission for storage access. Ask for permission again?");
            // The positive button enters the game without the permission. The negative button asks
            // again.
            builder.setPositiveButton("Enter Game", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.sendEmptyMessage(MSG_ENTER_GAME_PERMISSION);
                }
            });
            builder.setNegativeButton("Ask Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.requestExternalPermissions(GlobalHelper.getmCurrentActivity(), new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            Log.i("Unity", "onPermissionGranted: "+requestCode);
                            mHandler.sendEmptyMessage(MSG_ENTER_GAME_PERMISSION);
                        }
                    });
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }else{
            mHandler.sendEmptyMessage(MSG_ENTER_GAME_PERMISSION);
        }
    }

    /**
     * Created during field initialisation on the main thread, so its messages are handled there
     * one at a time.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_ENTER_GAME_PERMISSION){
                Logger.i("instance?"+instance);
                if(instance == null){
                    return;
                }
                _realEnterGame(instance);
            }
        }
    };

    /**
     * Checks the static instance rather than the activity argument. A stale call after exit
     * therefore starts nothing.
     */
    public void _realEnterGame(Activity activity){
        Log.i("Unity", "enter : "+instance);
        if(instance == null){
            return;
        }
        Intent intent = new Intent();
        // Action plus setPackage limit the intent to an activity inside this app that declares
        // "com.cs.gameAct".
        intent.setAction("com.cs.gameAct");
        intent.setPackage(activity.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Finishes this launcher, so it does not stay behind the game activity.
        exit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AabResControler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AabResControler.onResume();
    }

    /**
     * Calling exit a second time does nothing, because instance is already null.
     */
    public static void exit(){
        if(instance != null){
            instance.finish();
        }
        instance = null;
    }
}
