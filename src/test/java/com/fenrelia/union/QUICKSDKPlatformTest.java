/*
 * Exercises QUICKSDKPlatform end to end under Robolectric. The test Application installs it in
 * KYPlatform and MainNativeActivity drives its lifecycle. Results come back through a GameCallback
 * recorded as "code data" strings, and the SDK's calls are observed as log messages under the
 * ChannelSdk tag. Many bridge calls return at once and do their work in messages on the main
 * looper, so tests idle that looper before checking callbacks or logs. The platform is
 * process-wide static state that outlives each test, which is why setUp resets the account and the
 * callback.
 */
package com.fenrelia.union;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.fenrelia.KYPlatform;
import com.mfzyfxiaomi.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge jobs, run through the game screen and the platform that MainApplication gives
 * KYPlatform, with the SDK stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class QUICKSDKPlatformTest {

    /**
     * Gives each test a fresh directory for copyAssetsImageToSD and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the callback installed in setUp, in arrival order. JUnit makes a new test instance
     * per method, so each test starts with an empty list.
     */
    private final List<String> callbacks = new ArrayList<String>();
    private ActivityController<MainNativeActivity> game;
    private QUICKSDKPlatform platform;

    @Before
    public void setUp() {
        // The stand-in keeps its account between tests, as an SDK keeps it between screens.
        User.getInstance().logout(null);
        KYPlatform.setGameCallback(new KYPlatform.GameCallback() {
            @Override
            public void onCallback(int code, String data) {
                callbacks.add(code + " " + data);
            }
        });
        // The cast fails with ClassCastException if the Application installed another platform,
        // which pins the channel under test.
        platform = (QUICKSDKPlatform) KYPlatform.getPlatform();
    }

    private void startGame() {
        // setup() runs create, start, postCreate, resume and visible. The idle afterwards lets
        // work posted during those calls run, such as the init result.
        game = Robolectric.buildActivity(MainNativeActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // All messages logged so far under the tag, oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> sdkLog() {
        return logs("ChannelSdk");
    }

    private static String lastSdkLog(String prefix) {
        String found = null;
        for (String msg : sdkLog()) {
            // Later matches overwrite earlier ones, so the last message with the prefix wins; null
            // when none matches.
            if (msg.startsWith(prefix)) found = msg;
        }
        return found;
    }

    /**
     * The key=value&amp;... payload of a 11002 callback.
     */
    private static Map<String, String> payload(String callback) {
        Map<String, String> values = new HashMap<String, String>();
        // Drops the six-character "11002 " prefix before splitting, so "11002 uid=7&suffix=qk"
        // gives {uid=7, suffix=qk}.
        for (String pair : callback.substring("11002 ".length()).split("&")) {
            // The -1 limit keeps a trailing empty value, so "pcid=" splits into two parts. A value
            // holding '=' yields three parts and fails the assertion named by the pair.
            String[] keyValue = pair.split("=", -1);
            assertEquals(pair, 2, keyValue.length);
            values.put(keyValue[0], keyValue[1]);
        }
        return values;
    }

    @Test
    public void appStartGivesKYPlatformTheChannelPlatformWithContextAndApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertTrue(KYPlatform.getPlatform() instanceof QUICKSDKPlatform);
        // Fenrelia is BasePlatform's print tag, which logs only while isDebug answers true.
        assertTrue(logs("Fenrelia").contains("###onApplicationCreate"));
        // The base context reaches the assets before any screen exists.
        assertEquals(7001, platform.getFenreliaId());
    }

    @Test
    public void gameScreenReadsAssetsInitsSdkAndForwardsEveryLifecycleEvent() throws Exception {
        startGame();
        // Each lookup answers JSON of the form {"value":...}.
        assertEquals("{\"value\":\"2031\"}", platform.getChannelId(null));
        assertEquals("{\"value\":\"118\"}", platform.getSDKId());
        assertEquals("{\"value\":\"1.0.3\"}", platform.getValue(json("{\"valueName\":\"sh_ver\"}")));
        assertTrue(sdkLog().containsAll(Arrays.asList("setIsLandScape true",
                "init YOUR_PRODUCT_CODE YOUR_PRODUCT_KEY", "onCreate", "onStart", "onResume")));

        // Walks the remaining lifecycle in order; the controller calls the activity's own
        // callbacks, which forward to the platform.
        game.pause().stop().restart().start().newIntent(new Intent("again"));
        game.get().onActivityResult(7, 1, null);
        game.get().onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        game.destroy();
        idle();
        List<String> log = sdkLog();
        for (String event : new String[]{"onPause", "onStop", "onRestart", "onDestroy", "onActivityResult 7 1"}) {
            assertTrue(event, log.contains(event));
        }
        assertTrue(lastSdkLog("onNewIntent").contains("again"));
        // A permission result inits the SDK again, granted or not.
        String init = "init YOUR_PRODUCT_CODE YOUR_PRODUCT_KEY";
        // lastIndexOf exceeds indexOf only when the init line was logged at least twice.
        assertTrue(log.lastIndexOf(init) > log.indexOf(init));
    }

    @Test
    public void initSdkAnswers11000OnceInitHasCompleted() {
        // Asked before the game screen has run the SDK's init: answered when init completes.
        assertEquals("", platform.initSDK(null));
        assertTrue(callbacks.isEmpty());
        startGame();
        // "11000 " is the code, a space and empty data, as the recorder joins them.
        assertEquals(Arrays.asList("11000 "), callbacks);
        // Asked again after init: answered at once, and only once.
        platform.initSDK(null);
        // Idled before checking, since the answer may be posted to the main looper.
        idle();
        assertEquals(Arrays.asList("11000 ", "11000 "), callbacks);
    }

    @Test
    public void loginSendsThePayloadAndExitDialogFlag() {
        // Permission and device id are set before the game starts so the login payload's ky_code
        // carries the IMEI.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        startGame();
        long before = System.currentTimeMillis() / 1000;
        platform.showLogin(null);
        // 11019 arrives synchronously inside showLogin, before any idling; the login result
        // follows on the main looper.
        assertEquals(Arrays.asList("11019 true"), callbacks);
        idle();
        assertEquals(2, callbacks.size());
        Map<String, String> login = payload(callbacks.get(1));
        assertEquals(new HashSet<String>(Arrays.asList("timestamp", "tokenkey", "product_code", "uid", "suffix",
                "sdk_id", "gcid", "kcid", "sh_ver", "ky_id", "ky_code")), login.keySet());
        // uid and tokenkey must be the same values the SDK logged for its login.
        assertEquals("login uid=" + login.get("uid") + " token=" + login.get("tokenkey"), lastSdkLog("login"));
        assertEquals("qk", login.get("suffix"));
        assertEquals("118", login.get("sdk_id"));
        assertEquals("2031", login.get("gcid"));
        assertEquals("2031", login.get("kcid"));
        assertEquals("1.0.3", login.get("sh_ver"));
        assertEquals("7001", login.get("ky_id"));
        assertEquals("356938035643809", login.get("ky_code"));
        // timestamp is in seconds, like before, so the comparison holds even within the same
        // second.
        assertTrue(Long.parseLong(login.get("timestamp")) >= before);
    }

    @Test
    public void switchedAccountSendsTheNewAccountAsLogin() {
        startGame();
        platform.showLogin(null);
        idle();
        // A second showLogin while signed in is logged by the SDK as a switch of account.
        platform.showLogin(null);
        idle();
        String first = payload(callbacks.get(1)).get("uid");
        // The newest callback holds the switched account's login payload.
        Map<String, String> second = payload(callbacks.get(callbacks.size() - 1));
        assertTrue(lastSdkLog("switch account").startsWith("switch account uid=" + second.get("uid")));
        assertFalse(first.equals(second.get("uid")));
    }

    @Test
    public void loginOutSignsOutOfTheSdk() {
        startGame();
        platform.showLogin(null);
        idle();
        String uid = payload(callbacks.get(1)).get("uid");
        platform.loginOut(null);
        idle();
        // The signed-out uid must be the one the login reported.
        assertEquals("logout " + uid, lastSdkLog("logout"));
    }

    @Test
    public void payPageSendsTheOrderAndRoleAndIsAnsweredUnpaid() throws Exception {
        startGame();
        // sendData stores the role fields in BasePlatform before the payment is asked for.
        platform.sendData(json("{\"type\":\"enterGameServer\",\"serverId\":\"s1\",\"serverName\":\"Dawn\","
                + "\"roleName\":\"Aria\",\"roleUid\":\"r42\",\"vipLevel\":\"3\",\"level\":\"27\","
                + "\"createRoleTime\":\"1765000000\",\"userPower\":\"900\"}"));
        assertEquals("", platform.showPayPage(json("{\"serverId\":\"s1\",\"serverName\":\"Dawn\",\"roleName\":\"Aria\","
                + "\"roleUid\":\"r42\",\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productNum\":\"2\","
                + "\"exchange\":\"10\",\"payInfo\":\"60 gems pack\",\"payMoney\":\"6.5\",\"orderId\":\"o1\","
                + "\"payUrl\":\"\",\"vipLevel\":\"3\",\"level\":\"27\",\"shortAccount\":\"\"}")));
        idle();
        String pay = null;
        // The pay log may appear after the looper has idled, so the test polls up to 100 times
        // every 20 ms, about two seconds, before giving up.
        for (int i = 0; i < 100 && pay == null; i++) {
            Thread.sleep(20);
            pay = lastSdkLog("pay ");
        }
        // extrasParams repeats productId, gameBalance is 0, and the empty payUrl and shortAccount
        // do not appear.
        assertEquals("pay {cpOrderID=o1, goodsName=60 gems, count=2, amount=6.5, goodsID=gem60, extrasParams=gem60,"
                + " goodsDesc=60 gems pack} role {serverID=s1, serverName=Dawn, gameRoleName=Aria, gameRoleID=r42,"
                + " gameUserLevel=27, vipLevel=3, gameBalance=0, roleCreateTime=1765000000, partyName=}", pay);
    }

    @Test
    public void sendDataReportsTheRoleForItsThreeTypesOnly() throws Exception {
        startGame();
        String role = "\"serverId\":\"s2\",\"serverName\":\"Dusk\",\"roleName\":\"Bo\",\"roleUid\":\"r7\","
                + "\"vipLevel\":\"1\",\"level\":\"5\",\"createRoleTime\":\"1700000000\",\"userPower\":\"80\"";
        assertEquals("", platform.sendData(json("{\"type\":\"enterGameServer\"," + role + "}")));
        idle();
        // gameBalance 5000, the gender and the empty party and profession fields are fixed by the
        // platform rather than read from the game's keys.
        assertEquals("setGameRoleInfo {serverID=s2, serverName=Dusk, gameRoleName=Bo, gameRoleID=r7, gameBalance=5000,"
                + " vipLevel=1, gameUserLevel=5, partyName=, roleCreateTime=1700000000, partyId=, gameRoleGender=男,"
                + " gameRolePower=80, partyRoleId=, partyRoleName=, professionId=, profession=, friendlist=}"
                + " create=false", lastSdkLog("setGameRoleInfo"));
        platform.sendData(json("{\"type\":\"createRole\"," + role + "}"));
        idle();
        assertTrue(lastSdkLog("setGameRoleInfo").endsWith("create=true"));
        // The replace touches only the level, the one value written as "5" in the role string.
        platform.sendData(json("{\"type\":\"levelChange\"," + role.replace("\"5\"", "\"6\"") + "}"));
        idle();
        assertTrue(lastSdkLog("setGameRoleInfo").contains("gameUserLevel=6"));

        // The log size is taken after the three reports; none of the four calls below may add a
        // message.
        int reports = sdkLog().size();
        platform.sendData(json("{\"type\":\"dailyCheck\"," + role + "}"));
        platform.sendData(json("{\"type\":\"noSuchType\"," + role + "}"));
        platform.sendData(null);
        // A role with a missing key is not reported.
        platform.sendData(json("{\"type\":\"createRole\",\"serverId\":\"s3\"}"));
        idle();
        assertEquals(reports, sdkLog().size());
    }

    @Test
    public void customMethodUploadsANodeFor11045Only() {
        startGame();
        // The JSON's code and Params keys become the node's code and params.
        platform.customMethod(11045, "{\"code\":\"tutorial\",\"Params\":\"step=3\"}");
        assertEquals("uploadNode code=tutorial params=step=3", lastSdkLog("uploadNode"));
        int logged = sdkLog().size();
        platform.customMethod(11046, "{\"code\":\"other\",\"Params\":\"x\"}");
        assertEquals(logged, sdkLog().size());
        // Unparsable text still uploads, with empty code and params.
        platform.customMethod(11045, "not json");
        assertEquals("uploadNode code= params=", lastSdkLog("uploadNode"));
    }

    @Test
    public void lookupsAnswerFromTheAssetsAndTheBase() throws Exception {
        startGame();
        assertEquals("{\"value\":\"quick\"}", platform.getSdkSuffix(null));
        assertTrue(platform.isDebug());
        // hasLoginOut answers plain text, not the {"value":...} form.
        assertEquals("true", platform.hasLoginOut(null));
        // game_id and pcid have no value of their own, whatever the lookup before them.
        assertEquals("{\"value\":\"\"}", platform.getValue(json("{\"valueName\":\"game_id\"}")));
        assertEquals("{\"value\":\"118\"}", platform.getValue(json("{\"valueName\":\"sdk_id\"}")));
        assertEquals("{\"value\":\"\"}", platform.getValue(json("{\"valueName\":\"game_id\"}")));
        assertEquals("{\"value\":\"2031\"}", platform.getValue(json("{\"valueName\":\"gcid\"}")));
        assertEquals("{\"value\":\"\"}", platform.getValue(json("{\"valueName\":\"pcid\"}")));
        assertEquals("{\"value\":\"2031\"}", platform.getValue(json("{\"valueName\":\"kcid\"}")));
        assertEquals("{\"value\":\"2031\"}", platform.getValue(json("{\"valueName\":\"channelId\"}")));
        assertEquals("{\"value\":\"7001\"}", platform.getValue(json("{\"valueName\":\"ky_id\"}")));
        // Without READ_PHONE_STATE there is no IMEI.
        assertEquals("{\"value\":\"\"}", platform.getValue(json("{\"valueName\":\"imei\"}")));
        assertEquals("{\"value\":\"\"}", platform.getValue(json("{\"valueName\":\"ky_code\"}")));
        // Unknown names, a missing valueName and null params answer "", not an empty value object.
        assertEquals("", platform.getValue(json("{\"valueName\":\"nothing\"}")));
        assertEquals("", platform.getValue(json("{}")));
        assertEquals("", platform.getValue(null));
    }

    @Test
    public void copyAssetsImageToSdCopiesTheLogoFolderThenAnswers10053() throws Exception {
        startGame();
        File logos = new File(folder.getRoot(), "logos");
        // Answers {"value":"0"} at once; the copy and its 10053 callback run after idling.
        // Concatenating the File gives its path.
        assertEquals("{\"value\":\"0\"}", platform.copyAssetsImageToSD(json("{\"logoPath\":\"" + logos + "\"}")));
        idle();
        assertTrue(new File(logos, "logo.png").length() > 0);
        assertEquals(Arrays.asList("10053 "), callbacks);
        // Without logoPath nothing is copied and no callback is sent.
        platform.copyAssetsImageToSD(json("{}"));
        idle();
        assertEquals(1, callbacks.size());
    }

    @Test
    public void backKeyExitsTheSdkAndClosesTheGameScreenButExitOnlyLogs() {
        startGame();
        platform.exit(null);
        assertFalse(game.get().isFinishing());
        assertTrue(lastSdkLog("exit") == null);
        // Both events are needed, because the framework calls onBackPressed on the key's up only
        // after it tracked the down.
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("exit", lastSdkLog("exit"));
        // The back key path reached the SDK's exit and finished the screen, which exit(null) above
        // did not.
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void bindAccountClearsTheLoginFlagsOnTheMainThread() throws Exception {
        startGame();
        // isShowLogin is private, so it is read through reflection; renaming the field breaks this
        // test.
        Field showLogin = QUICKSDKPlatform.class.getDeclaredField("isShowLogin");
        showLogin.setAccessible(true);
        assertEquals("", platform.bindAccount(null));
        // Still true right after the call, because the flags are cleared in a message on the main
        // looper.
        assertTrue((Boolean) showLogin.get(platform));
        idle();
        assertFalse((Boolean) showLogin.get(platform));
    }

    @Test
    public void passThroughCallsLogWhatTheyReadAndGiveTheBaseAnswer() throws Exception {
        startGame();
        JSONObject params = json("{\"roleName\":\"Aria\",\"level\":\"27\",\"serverId\":\"s1\",\"roleUid\":\"r42\"}");
        for (String answer : new String[]{platform.transferAccount(params), platform.showCustomerService(params),
                platform.showFaceBookGift(params), platform.showFiveStart(params), platform.showTWService(params),
                platform.showMorePayPage(params), platform.isTwCurrency(params), platform.webAccount(params),
                platform.showTWVIP(params), platform.showTWFiveStart(params)}) {
            // Every one of the ten answers is the base class's "".
            assertEquals("", answer);
        }
        idle();
        // The logged text is matched exactly, including values joined without a separator, as in
        // roleName:Arialevel:27.
        assertTrue(logs("Fenrelia").containsAll(Arrays.asList("transferAccount roleName:Arialevel:27",
                "#showCustomerService serverId:s1", "#showFaceBookGift serverId:s1")));
    }

    @Test
    public void md5PadsEachByteToTwoDigitsAndDateToStampGivesSeconds() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", QUICKSDKPlatform.md5(""));
        // The hash of "a" begins with 0c, so a byte below 0x10 must keep its leading zero.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", QUICKSDKPlatform.md5("a"));
        long before = System.currentTimeMillis() / 1000;
        // dateToStamp answers seconds as text; the bounds are read before and after the call, so
        // no fixed clock is needed.
        long stamp = Long.parseLong(QUICKSDKPlatform.dateToStamp());
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis() / 1000);
    }
}
