/*
 * Connects the game's platform bridge to the Sdk, User, Payment, Extend and Platform singletons.
 * Activity lifecycle events are forwarded to the SDK on the main thread. Game requests such as
 * showLogin, showPayPage, sendData and customMethod become SDK login, payment, role-info and
 * node-upload calls. SDK notifier callbacks come back to the game as KYPlatform.callback codes,
 * for example 11000 when init is ready and 11002 with the login payload. onCreate reads the
 * channel, sdk id, suffix and version config, which getValue, getChannelId, getSDKId and the login
 * payload then expose, so it has to run before them. Init readiness is shared between onCreate and
 * initSDK through the _initComplete and _needInited flags, which chkComplete checks.
 */
package com.fenrelia.union;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenrelia.BasePlatform;
import com.fenrelia.KYPlatform;
import com.fenrelia.Utils;
import com.mfzyfxiaomi.Extend;
import com.mfzyfxiaomi.Payment;
import com.mfzyfxiaomi.Platform;
import com.mfzyfxiaomi.Sdk;
import com.mfzyfxiaomi.User;
import com.mfzyfxiaomi.entity.GameRoleInfo;
import com.mfzyfxiaomi.entity.OrderInfo;
import com.mfzyfxiaomi.entity.UserInfo;
import com.mfzyfxiaomi.notifier.ExitNotifier;
import com.mfzyfxiaomi.notifier.InitNotifier;
import com.mfzyfxiaomi.notifier.LoginNotifier;
import com.mfzyfxiaomi.notifier.LogoutNotifier;
import com.mfzyfxiaomi.notifier.PayNotifier;
import com.mfzyfxiaomi.notifier.SwitchAccountNotifier;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QUICKSDKPlatform extends BasePlatform {

    private static final String TAG = "SEND_DATA";
    private String GamePayUrl = "";
    /**
     * Together with isLogin, gates chkLoginComplete's 11002 callback; bindAccount clears both
     * flags.
     */
    private boolean isShowLogin = true;
    private boolean isGooglePlayBinding;
    /**
     * Last login payload, built from loginParams by the login or switch-account notifier and sent
     * with callback 11002.
     */
    private String loginRet;
    private boolean isLogin;
    private Bundle parameters;
    private String GameToken;

    /**
     * One map is reused for every login, so each success overwrites the same keys and the map
     * holds only the latest account's token and uid.
     */
    private HashMap<String, Object> loginParams = null;
    /**
     * Config strings stay empty until onCreate fills them from the bundled text files; sdk_gcid is
     * set as a copy of sdk_channelId.
     */
    private String sdk_idConfig = "";
    private String sdk_channelId = "";
    private String versionName = "";
    private String sdk_gcid = "";
    private String quick_suffix = "";
    /**
     * Set by callInit once the SDK has been initialised; read together with _needInited in
     * chkComplete.
     */
    private Boolean _initComplete = false;
    private Boolean _initFailed = false;
    /**
     * True while an initSDK request still waits for its 11000 callback; chkComplete resets it when
     * it answers.
     */
    private Boolean _needInited = false;
    /**
     * Shared result map for getValue; it only ever holds the single key "value", which each known
     * name overwrites.
     */
    private HashMap<String, Object> mGetValueParams = new HashMap<String, Object>();

    public QUICKSDKPlatform() {
        loginParams = new HashMap<String, Object>();
    }

    /**
     * Wraps the channel id read in onCreate as a JSON object with a single "value" key; before
     * onCreate runs, the value is the empty string.
     */
    @Override
    public String getChannelId(JSONObject jsonParams) {
        print("#getChannelId" + sdk_channelId);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", sdk_channelId);
        return mapToJsonString(params);
    }

    /**
     * Same single-key JSON shape as getChannelId, carrying the sdk id read from sdkidConfig.txt.
     */
    @Override
    public String getSDKId() {
        print("#sdkid" + sdk_idConfig);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", sdk_idConfig);
        return mapToJsonString(params);
    }

    @Override
    public Boolean isDebug() {
        return true;
    }

    /**
     * Always answers the fixed suffix "quick", not the quick_suffix value read from suffix.txt,
     * which is used only in the login payload.
     */
    @Override
    public String getSdkSuffix(JSONObject jsonParams) {
        print("#getSdkSuffix");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", "quick");
        return mapToJsonString(params);
    }

    @Override
    public void onApplicationCreate(Application _app) {
        print("###onApplicationCreate");
        super.onApplicationCreate(_app);
    }

    /**
     * Called from onCreate's main-thread task, before Sdk.onCreate and notifier registration;
     * onRequestPermissionsResult repeats the same init call.
     */
    private void initQkSdk() {
        Sdk.getInstance().init(_app, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
    }

    @Override
    public String initSDK(JSONObject jsonParams) {
        // _initFailed is set just before the check, so the posted callInit always runs. 11000 is
        // sent here if init already completed in onCreate, else by callInit once it completes.
        _needInited = true;
        _initFailed = true;
        chkComplete();
        if (_initFailed) {
            Utils.runOnMain(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    callInit();
                    return false;
                }
            });
        }
        // Returns the base result at once; the 11000 callback arrives later, from chkComplete,
        // either here or on the main thread.
        return super.initSDK(jsonParams);
    }

    /**
     * Can run several times: from onCreate's task, from the InitNotifier success and from
     * initSDK's posted task. Each run sets _initComplete and re-checks whether a pending initSDK
     * request can now be answered.
     */
    private void callInit() {
        _initFailed = false;
        _initComplete = true;
        chkComplete();
    }

    /**
     * Clears _needInited before calling back, so each initSDK request is answered only once.
     * Trace: initSDK sets _needInited to true and chkComplete sends 11000 and clears the flag, so
     * its posted callInit then finds _needInited false and sends nothing. Both version branches
     * send the same callback; only the log line differs.
     */
    private void chkComplete() {
        print("#chkComplete" + _initComplete.toString() + "," + _needInited.toString());
        if (_initComplete && _needInited) {
            _needInited = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
                KYPlatform.callback(11000, "");
            } else {
                print("#chkComplete:::success");
                KYPlatform.callback(11000, "");
            }

        }
    }

    /**
     * Resends the stored loginRet as 11002 only while both isLogin and isShowLogin are true.
     */
    private void chkLoginComplete() {
        if (isLogin && isShowLogin) {
            print("###chkLoginComplete" + loginRet);
            KYPlatform.callback(11002, loginRet);
        }
    }


    /**
     * Like the other lifecycle forwards below, the base class handles the event first, then the
     * SDK call is posted through Utils.runOnMain so the SDK receives it on the main thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Sdk.getInstance().onDestroy(_app);
                return false;
            }
        });
    }

    /**
     * The intent parameter is final so that the posted callback can pass it on to the SDK.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Sdk.getInstance().onNewIntent(intent);
                return false;
            }
        });
    }


    @Override
    public void onRestart() {
        super.onRestart();
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Sdk.getInstance().onRestart(_app);
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Sdk.getInstance().onPause(_app);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Sdk.getInstance().onResume(_app);
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Sdk.getInstance().onStart(_app);
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Sdk.getInstance().onStop(_app);
                return false;
            }
        });
    }

    /**
     * Config reads happen before the posted SDK task, so the ids are set by the time notifiers
     * build a login payload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk_channelId = Utils.getTxtid("sdkchannelId.txt");
        print(sdk_channelId);
        sdk_idConfig = Utils.getTxt("sdkidConfig.txt");
        quick_suffix = Utils.getTxtid("suffix.txt");
        try {
            // A version string that is not valid JSON or lacks "value" only prints the stack trace
            // and leaves versionName as "".
            JSONObject version = new JSONObject(Utils.getVersionName());
            versionName = version.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sdk_gcid = sdk_channelId;
        // Order inside the task: landscape is set, the SDK is initialised, callInit marks init
        // complete without waiting for the InitNotifier, then Sdk.onCreate runs and the notifiers
        // are registered last.
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Platform.getInstance().setIsLandScape(true);
                initQkSdk();
                callInit();
                Sdk.getInstance().onCreate(_app);
                initQkNotifiers();
                return false;
            }
        });

    }

    /**
     * Posts the SDK login to the main thread; the result reaches the game later through the
     * LoginNotifier as 11002.
     */
    public String showLogin(JSONObject jsonParams) {
        print("###showLogin");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                User.getInstance().login(_app);
                return false;
            }
        });
        // Checked synchronously on the caller's thread; 11019 "true" is sent only when the SDK
        // reports an exit dialog, and nothing is sent otherwise.
        if (Platform.getInstance().isShowExitDialog()) {
            KYPlatform.callback(11019, "true");
        }
        return super.showLogin(jsonParams);
    }

    /**
     * Unlike the other lifecycle forwards, this one calls the SDK directly on the calling thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(_app, requestCode, resultCode, data);
    }


    /**
     * The SDK logout is posted to the main thread; the LogoutNotifier callbacks are empty, so this
     * path sends the game no logout callback of its own.
     */
    public String loginOut(JSONObject jsonParams) {
        print("###loginOut");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                User.getInstance().logout(_app);
                return false;
            }
        });
        return super.loginOut(jsonParams);
    }


    /**
     * Only logs; quitting goes through pressback, where Sdk.exit leads to the ExitNotifier
     * finishing the activity.
     */
    @Override
    public void exit(JSONObject jsonParams) {
        print("###exit");
    }

    /**
     * Clears both login flags on the main thread, which stops chkLoginComplete from sending 11002;
     * returns "" before the posted task runs.
     */
    @Override
    public String bindAccount(JSONObject jsonParams) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                print("###bindAccount");
                isLogin = false;
                isShowLogin = false;
                return false;
            }
        });
        return "";
    }

    /**
     * Only logs; the posted callback does nothing, so the result is the base class's.
     */
    @Override
    public String showTWService(JSONObject jsonParams) {
        print("###showTWService");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        return super.showTWService(jsonParams);
    }

    /**
     * params is captured by the posted callback; roleName and level are read only for logging, and
     * a missing key just prints the stack trace.
     */
    @Override
    public String transferAccount(JSONObject params) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String role_name = params.getString("roleName");
                    String level = params.getString("level");
                    print("transferAccount roleName:" + role_name + "level:" + level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        return super.transferAccount(params);
    }


    @Override
    public String webAccount(JSONObject webAccount) {
        return super.webAccount(webAccount);
    }

    @Override
    public String showTWVIP(JSONObject jsonParams) {
        return super.showTWVIP(jsonParams);
    }

    @Override
    public String showTWFiveStart(JSONObject jsonParams) {
        return super.showTWFiveStart(jsonParams);
    }

    @Override
    public String isTwCurrency(JSONObject jsonParams) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        return super.isTwCurrency(jsonParams);
    }


    /**
     * Reads serverId and roleUid on the main thread, but only serverId is logged; a missing key
     * ends at the catch with no SDK call.
     */
    @Override
    public String showCustomerService(final JSONObject jsonParams) {
        print("#showCustomerService");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String roleId = "";
                String serverId = "";
                try {
                    serverId = jsonParams.getString("serverId");
                    roleId = jsonParams.getString("roleUid");
                    print("#showCustomerService serverId:" + serverId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.showCustomerService(jsonParams);
    }

    @Override
    public String showFiveStart(JSONObject jsonParams) {
        print("#showFiveStart");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        return super.showFiveStart(jsonParams);
    }


    /**
     * Calls Sdk.exit directly on the calling thread, before the base handling; the ExitNotifier's
     * success then finishes _app.
     */
    @Override
    public void pressback(JSONObject jsonParams) {
        print("#pressback");
        Sdk.getInstance().exit(_app);
        super.pressback(jsonParams);
    }

    /**
     * Same pattern as showCustomerService: the ids are read on the main thread and only serverId
     * is logged.
     */
    @Override
    public String showFaceBookGift(final JSONObject jsonParams) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String roleId = "";
                String serverId = "";
                try {
                    serverId = jsonParams.getString("serverId");
                    roleId = jsonParams.getString("roleUid");
                    print("#showFaceBookGift serverId:" + serverId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.showFaceBookGift(jsonParams);
    }

    /**
     * Every key below is required; if any getString throws, the catch prints the stack trace and
     * no order is placed, and the game receives no callback from this class.
     */
    @Override
    public String showPayPage(final JSONObject jsonParams) {
        print("#showPayPage");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String serverId = jsonParams.getString("serverId");
                    String serverName = jsonParams.getString("serverName");
                    String role_name = jsonParams.getString("roleName");
                    String roleId = jsonParams.getString("roleUid");
                    String productId = jsonParams.getString("productId");
                    String productName = jsonParams.getString("productName");
                    String productNum = jsonParams.getString("productNum");
                    String exchange = jsonParams.getString("exchange");
                    String payInfo = jsonParams.getString("payInfo");
                    String payMoney = jsonParams.getString("payMoney");
                    String orderNO = jsonParams.getString("orderId");
                    GamePayUrl = jsonParams.getString("payUrl");
                    String vipLevel = jsonParams.getString("vipLevel");
                    String level = jsonParams.getString("level");
                    String shortAccount = jsonParams.getString("shortAccount");
                    // Role info sent with the order uses a fixed balance of "0" and an empty party
                    // name.
                    final GameRoleInfo myGameRoleInfo = new GameRoleInfo();
                    myGameRoleInfo.setServerID(serverId);
                    myGameRoleInfo.setServerName(serverName);
                    myGameRoleInfo.setGameRoleName(role_name);
                    myGameRoleInfo.setGameRoleID(roleId);
                    myGameRoleInfo.setGameUserLevel(level);
                    myGameRoleInfo.setVipLevel(vipLevel);
                    myGameRoleInfo.setGameBalance("0");
                    myGameRoleInfo.setRoleCreateTime(registerTime);
                    myGameRoleInfo.setPartyName("");

                    final OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID(orderNO);
                    orderInfo.setGoodsName(productName);
                    // productNum must be an integer string such as "1" and payMoney a decimal
                    // string such as "6.00"; other text makes parseInt or parseDouble throw
                    // NumberFormatException, which the JSONException catch does not cover.
                    orderInfo.setCount(Integer.parseInt(productNum));
                    orderInfo.setAmount(Double.parseDouble(payMoney));
                    orderInfo.setGoodsID(productId);
                    // The product id is passed both as the goods id and as the extras params.
                    orderInfo.setExtrasParams(productId);
                    orderInfo.setGoodsDesc(payInfo);
                    // Payment.pay runs on a new background thread rather than on the main thread
                    // where the order was built; the PayNotifier callbacks are empty, so no pay
                    // result is sent back from here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Payment.getInstance().pay(_app, orderInfo,
                                    myGameRoleInfo);
                        }
                    }).start();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return false;
            }
        });
        // Returns the base result before the posted task has even built the order.
        return super.showPayPage(jsonParams);
    }

    @Override
    public String showMorePayPage(JSONObject jsonParams) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        return super.showMorePayPage(jsonParams);
    }

    /**
     * The base sendData runs first and its result is returned on every path, including the failure
     * paths below.
     */
    @Override
    public String sendData(JSONObject jsonParams) {
        String ret = super.sendData(jsonParams);
        final GameRoleInfo roleInfo = new GameRoleInfo();
        if (jsonParams != null) {
            // If any getString here throws, the setters after it are skipped and no role info is
            // sent to the SDK.
            try {
                // serverId is written to an inherited field, not a local. serverName, roleId,
                // vipLevel and level are not taken from jsonParams but read from inherited fields.
                serverId = jsonParams.getString("serverId");
                String roleName = jsonParams.getString("roleName");
                String createRoleTime = jsonParams.getString("createRoleTime");
                String userPower = jsonParams.getString("userPower");
                roleInfo.setServerID(serverId);
                roleInfo.setServerName(serverName);
                roleInfo.setGameRoleName(roleName);
                roleInfo.setGameRoleID(roleId);
                // The balance, gender and party values are fixed constants, not taken from the
                // game's parameters.
                roleInfo.setGameBalance("5000");
                roleInfo.setVipLevel(vipLevel);
                roleInfo.setGameUserLevel(level);
                roleInfo.setPartyName("");
                roleInfo.setRoleCreateTime(createRoleTime);
                roleInfo.setPartyId("");
                roleInfo.setGameRoleGender("男");
                roleInfo.setGameRolePower(userPower);
                roleInfo.setPartyRoleId("");
                roleInfo.setPartyRoleName("");
                roleInfo.setProfessionId("");
                roleInfo.setProfession("");
                roleInfo.setFriendlist("");
            } catch (JSONException e) {
                Log.i(TAG, "sendData: error serverId");
                return ret;
            }
            try {
                // A missing "type" key is caught and printed, and no role info reaches the SDK.
                final String callFunc = jsonParams.getString("type");
                Utils.runOnMain(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only enterGameServer, createRole and levelChange reach the SDK, and only
                        // createRole passes true as the last argument. The other listed types, and
                        // any unlisted type, do nothing.
                        switch (callFunc) {
                            case "enterGameServer":
                                User.getInstance().setGameRoleInfo(_app,
                                        roleInfo, false);
                                break;
                            case "createRole":
                                User.getInstance().setGameRoleInfo(_app,
                                        roleInfo, true); // 角色创建时调用
                                break;
                            case "levelChange":
                                User.getInstance().setGameRoleInfo(_app,
                                        roleInfo, false);
                                break;
                            case "createRoleBegin":
                                break;
                            case "createRoleFirst":
                                break;
                            case "rechargeReturn":
                                break;
                            case "dailyCheck":
                                break;
                            case "firstRechargeReturn":
                                break;
                            case "finishNewbieTask":
                                break;
                            case "receiveNewbieTask":
                                break;
                            case "finishCommonlyTask":
                                break;
                            case "receiveCommonlyTask":
                                break;
                        }
                        return false;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The base handling runs first; if paramsStr is not valid JSON, jsonParams stays null.
     */
    @Override
    public void customMethod(int code, String paramsStr) {
        super.customMethod(code, paramsStr);
        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject(paramsStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only code 11045 is handled, and uploadNode is called even when parsing fails. Trace:
        // paramsStr {"code":"a"} gives nodeCode "a", then getString("Params") throws, so
        // uploadNode gets "a" and "".
        if (code == 11045) {
            String nodeCode = "";
            String nodeParams = "";
            try {
                if (jsonParams != null) {
                    nodeCode = jsonParams.getString("code");
                    nodeParams = jsonParams.getString("Params");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Extend.getInstance().uploadNode(_app, nodeCode, nodeParams);
        }
    }

    public String getValue(JSONObject params) {
        String paramsJson = "";
        // A null request returns "" without falling back to the base class.
        if (params == null) {
            return paramsJson;
        }
        print("#getValue");
        try {
            // A missing valueName key, like an unknown name, ends in the catch and falls back to
            // super.getValue.
            String valueName = params.getString("valueName");
            // mGetValueParams is shared, so "game_id" and "pcid" set their own empty "value".
            if ("game_id".equals(valueName)) {
                mGetValueParams.put("value", "");
            } else if ("sdk_id".equals(valueName)) {
                mGetValueParams.put("value", sdk_idConfig);
            } else if ("gcid".equals(valueName)) {
                mGetValueParams.put("value", sdk_gcid);
            } else if ("kcid".equals(valueName)) {
                // "kcid" and "channelId" both answer sdk_channelId, and "ky_code" and "imei" both
                // answer getImei().
                mGetValueParams.put("value", sdk_channelId);
            } else if ("channelId".equals(valueName)) {
                mGetValueParams.put("value", sdk_channelId);
            } else if ("sh_ver".equals(valueName)) {
                mGetValueParams.put("value", versionName);
            } else if ("ky_id".equals(valueName)) {
                // Appending "" turns the id into its string form.
                mGetValueParams.put("value", getFenreliaId() + "");
            } else if ("ky_code".equals(valueName)) {
                mGetValueParams.put("value", getImei());
            } else if ("imei".equals(valueName)) {
                mGetValueParams.put("value", getImei());
            } else if ("pcid".equals(valueName)) {
                mGetValueParams.put("value", "");
            } else {
                // Thrown on purpose so that names not listed here are answered by the base class.
                throw new JSONException("don't have value");
            }
            paramsJson = mapToJsonString(mGetValueParams);
        } catch (JSONException e) {
            e.printStackTrace();
            paramsJson = super.getValue(params);
        }
        return paramsJson;
    }

    /**
     * The asset copy runs via runOnUiThread, while the fixed {"value":"0"} reply is returned
     * before the copy. 10053 is sent only after copyAssets returns; a missing logoPath sends no
     * callback.
     */
    @Override
    public String copyAssetsImageToSD(final JSONObject params) {
        _app.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String path = params.getString("logoPath");
                    Utils.copyAssets("kkk_res", path);
                    KYPlatform.callback(10053, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return "{\"value\":\"0\"}";
    }

    /**
     * Always reports "true", whatever params holds.
     */
    @Override
    public String hasLoginOut(JSONObject params) {
        return "true";
    }

    /**
     * Registers all six notifiers on Platform in one chain; onCreate's task calls this after SDK
     * init and Sdk.onCreate.
     */
    private void initQkNotifiers() {

        Platform.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // If initSDK was already answered, chkComplete finds _needInited false and sends
                // no second 11000.
                callInit();
            }

            @Override
            public void onFailed(String error, String msg) {

            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    System.out.println("onLoginSuccess");
                    // The timestamp is in whole seconds from dateToStamp. The payload is built
                    // with mapToString, not the mapToJsonString used by the getters.
                    loginParams.put("timestamp", dateToStamp());
                    loginParams.put("tokenkey", userInfo.getToken());
                    loginParams.put("product_code", "YOUR_PRODUCT_CODE");
                    loginParams.put("uid", userInfo.getUID());
                    loginParams.put("suffix", quick_suffix);
                    loginParams.put("sdk_id", sdk_idConfig);
                    loginParams.put("gcid", sdk_gcid);
                    loginParams.put("kcid", sdk_channelId);
                    loginParams.put("sh_ver", versionName);
                    loginParams.put("ky_id", getFenreliaId() + "");
                    loginParams.put("ky_code", getImei());
                    loginRet = mapToString(loginParams);
                    print("###login:" + loginRet);
                    // The login callback is posted to the main thread, whereas the switch-account
                    // callback below sends 11002 directly on the notifier's thread.
                    Utils.runOnMain(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            KYPlatform.callback(11002, loginRet);
                            return false;
                        }
                    });

                }
            }

            @Override
            public void onFailed(String error, String msg) {
                // A login failure is only logged; the game receives no failure callback.
                print(error);
            }

            @Override
            public void onCancel() {

            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(String error, String msg) {

            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Builds the same keys as the login notifier into the same map, so loginRet
                // reflects the switched account.
                if (userInfo != null) {
                    System.out.println("onLoginSuccess");
                    loginParams.put("timestamp", dateToStamp());
                    loginParams.put("tokenkey", userInfo.getToken());
                    loginParams.put("product_code", "YOUR_PRODUCT_CODE");
                    loginParams.put("uid", userInfo.getUID());
                    loginParams.put("sdk_id", sdk_idConfig);
                    loginParams.put("suffix", quick_suffix);
                    loginParams.put("gcid", sdk_gcid);
                    loginParams.put("kcid", sdk_channelId);
                    loginParams.put("sh_ver", versionName);
                    loginParams.put("ky_id", getFenreliaId() + "");
                    loginParams.put("ky_code", getImei());
                    loginRet = mapToString(loginParams);
                    print("###login:" + loginRet);
                    KYPlatform.callback(11002, loginRet);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(String error, String msg) {

            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String orderID, String productCode, String channel) {

            }

            @Override
            public void onFailed(String orderID, String error, String msg) {

            }

            @Override
            public void onCancel(String orderID) {

            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // An SDK-confirmed exit finishes the activity; exit failures are ignored.
                _app.finish();
            }


            @Override
            public void onFailed(String error, String msg) {

            }
        });
    }

    /**
     * Both branches call init with the same arguments, so the SDK is initialised again whatever
     * the request code or grant result; an empty grantResults takes the else branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Sdk.getInstance().init(_app, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
        } else {
            Sdk.getInstance().init(_app, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
        }
    }

    /**
     * Gives the MD5 of the UTF-8 bytes as 32 lowercase hex digits. b & 0xFF maps a signed byte to
     * 0..255, and values below 0x10 get a leading zero: 0x0a gives "0a" and -1 gives "ff". A null
     * string throws NullPointerException at getBytes.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    /**
     * Whole seconds since the epoch as a decimal string, truncated by integer division; for
     * example, 5999 ms gives "5".
     */
    public static String dateToStamp() {

        long timestamp = System.currentTimeMillis() / 1000;
        return String.valueOf(timestamp);
    }


}
