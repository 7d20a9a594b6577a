/*
 * Drives payments through the runtime's doPay script call and through SDKCentral.pay, and checks
 * three things for each payment. These are the codes that reach the listener, kept as "what obj"
 * strings; the parameters GmApiServer received on order.create; and what the platform or the
 * payment plugin was given. Every test except the first starts from a logged-in game.
 */
package com.gm.xmj.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.Map.entry;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKPayDialog;
import com.gm88.thirdskeleton.SDKUser;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payments as the game script asks for them with doPay on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestBase {

    /**
     * The script's keys differ from SDKPayInfoBean's: the order request must show price as coins,
     * serverId as serverid, and extra as developerinfo.
     */
    private static final String PAY = "{\"productId\":\"p1\",\"productName\":\"60灵玉\",\"price\":\"6.99\",\"roleId\":\"r9\","
            + "\"roleName\":\"阿青\",\"serverId\":\"s3\",\"serverName\":\"三区\",\"extra\":\"cp-extra\",\"notifyUrl\":\"http://127.0.0.1:1/n\"}";

    /**
     * The listener may be called from a worker thread while the test thread reads the list, so a
     * thread-safe list is used.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    private OverSeaGameActivity loggedInGame() {
        OverSeaGameActivity game = startGame();
        // The listener is set only after startGame returns, so results collect only what the
        // payments send.
        GM.setListener(msg -> results.add(msg.what + " " + msg.obj));
        return game;
    }

    @Test
    public void notLoggedInOnlyToasts() {
        // The screen is built without startGame, so no permissions are granted and no login is
        // waited for.
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        SDKCentral.getInstance().setActivity(game);
        GM.setListener(msg -> results.add(msg.what + " " + msg.obj));
        runtime(game).callFromScript("doPay", PAY);
        // The fixed wait gives any worker thread time to send a request or a callback that should
        // never come.
        sleep(300);
        // The payment stops at the login check: only this toast appears, with no order request and
        // no listener call.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(api.lastRequest("order.create"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void orderRoutePaysOnPlatformAndMapsItsAnswer() {
        OverSeaGameActivity game = loggedInGame();
        // Each platform answer is paired with the listener output at the same index in expected.
        // The -18006 answer must send nothing at all, and -1 is expected to read as a cancel.
        int[] codes = {MiCommplatform.PAY_CANCEL, 0, -18003, -18006, -1};
        List<List<String>> expected = List.of(List.of("402 PAY_CANCEL"), List.of("400 PAY_SUCCESS"),
                List.of("401 PAY_FALIED"), List.of(), List.of("402 PAY_CANCEL"));
        for (int i = 0; i < codes.length; i++) {
            results.clear();
            MiCommplatform.getInstance().setPayAnswer(codes[i]);
            MiBuyInfo before = MiCommplatform.getInstance().getLastBuyInfo();
            runtime(game).callFromScript("doPay", PAY);
            int n = expected.get(i).size();
            // The loop waits for a new buy info object, which shows this payment reached the
            // platform, and for the expected number of results. n must be declared inside the loop
            // so that the lambda captures it.
            waitFor(() -> MiCommplatform.getInstance().getLastBuyInfo() != before && results.size() == n);
            // The extra 50 ms lets a late second callback show up, so an extra code fails the
            // equality check.
            sleep(50);
            assertEquals(expected.get(i), results);
        }
        SDKUserInfo user = SDKUser.getInstance().getUserInfo();
        // For the whole request map to be equal, the order request must carry exactly these keys.
        // Both sid and token come from the logged-in user, and 6.99 is sent unchanged as coins.
        assertEquals(Map.ofEntries(entry("action", "order.create"), entry("sid", user.getSeesionId()),
                entry("token", user.getToken()), entry("coins", "6.99"), entry("game_id", "2882303761517000000"),
                entry("serverid", "s3"), entry("roleid", "r9"), entry("item_name", "60灵玉"),
                entry("developerinfo", "cp-extra"), entry("notify_url", "http://127.0.0.1:1/n"), entry("platfromid", "7")),
                api.lastRequest("order.create"));
        MiBuyInfo buy = MiCommplatform.getInstance().getLastBuyInfo();
        assertNotEquals("0", buy.getCpOrderId());
        assertEquals("cp-extra", buy.getCpUserInfo());
        // The platform receives the whole part of the price: 6.99 gives an amount of 6.
        assertEquals(6, buy.getAmount());
        Bundle role = buy.getExtraInfo();
        // The role bundle is expected to carry the serverId value s3 under serverName, and an
        // empty vip.
        assertEquals(List.of("阿青", "r9", "s3", ""), List.of(role.getString("roleName"), role.getString("roleId"),
                role.getString("serverName"), role.getString("vip")));
    }

    @Test
    public void payNowRouteChoosesChannelAndMapsPluginResult() {
        OverSeaGameActivity game = loggedInGame();
        // The server now answers orders with the pay-now route, which shows SDKPayDialog before
        // any order is created.
        api.setPayNowRoute(true);
        String[] answers = {"00", "02", "01", "03", "99"};
        // Only "00" counts as success and "02" as cancel; every other plugin answer, including an
        // unknown one such as "99", is reported as a failure.
        String[] expected = {"400 PAY_SUCCESS", "402 PAY_CANCEL", "401 PAY_FALIED", "401 PAY_FALIED", "401 PAY_FALIED"};
        for (int i = 0; i < answers.length; i++) {
            results.clear();
            IpaynowPlugin.getInstance().setAnswer(answers[i]);
            runtime(game).callFromScript("doPay", PAY);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SDKPayDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("60灵玉", ((TextView) dialog.findViewById(R.id.sdk_pay_product)).getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.sdk_pay_price)).getText().toString().contains("6.99"));
            // Even rounds click the first button and odd rounds the second, so both channels are
            // tested.
            dialog.findViewById(i % 2 == 0 ? R.id.sdk_pay_ali : R.id.sdk_pay_wc).performClick();
            // The dialog must be gone right after the click, before any result arrives.
            assertFalse(dialog.isShowing());
            waitFor(() -> !results.isEmpty());
            assertEquals(List.of(expected[i]), results);
            Map<String, String> sent = api.lastRequest("order.create");
            // The channel chosen in the dialog sets payChannelType: 12 for the first button and 13
            // for the second. This route sends type native and platfromid 0, and no notify_url.
            assertEquals(List.of(i % 2 == 0 ? "12" : "13", "native", "0"),
                    List.of(sent.get("payChannelType"), sent.get("type"), sent.get("platfromid")));
            assertFalse(sent.containsKey("notify_url"));
        }
        String request = IpaynowPlugin.getInstance().getLastRequest();
        // The replaceAll call removes every value and leaves the key names in order, so this
        // checks the plugin request's key order exactly.
        assertEquals("appId&mhtOrderNo&mhtOrderName&mhtOrderType&mhtCurrencyType&mhtOrderAmt&mhtOrderDetail&funcode"
                + "&mhtOrderStartTime&notifyUrl&mhtCharset&payChannelType&mhtSignature&mhtSignType", request.replaceAll("=[^&]*", ""));
        // The plugin request comes from the last round, where i is 4 and the first button was
        // clicked, so the channel is 12; its amount is 6.99 times 100, giving 699.
        assertTrue(request.contains("&mhtOrderAmt=699&") && request.contains("&payChannelType=12&"));
        results.clear();
        runtime(game).callFromScript("doPay", PAY);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // The server is stopped while the dialog is still open. This shows that the order is
        // created only after a channel is chosen, and a failed order is reported as 401 "get
        // orderId error".
        api.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_pay_ali).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("401 get orderId error"), results);
    }

    @Test
    public void incompleteMessageSendsNothingAndBadAnswerFails() {
        OverSeaGameActivity game = loggedInGame();
        // A message without the price and server fields sends no order request at all.
        runtime(game).callFromScript("doPay", "{\"productId\":\"p1\",\"productName\":\"x\"}");
        sleep(300);
        assertNull(api.lastRequest("order.create"));
        // With the server stopped, the order request fails before the platform is reached, and the
        // listener gets 401 "get orderId error".
        api.stop();
        runtime(game).callFromScript("doPay", PAY);
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("401 get orderId error"), results);
    }

    @Test
    public void payFromJsonString() {
        loggedInGame();
        // The JSON string uses SDKPayInfoBean's keys, so productPrice, zoneId and productName must
        // become coins, serverid and item_name.
        SDKCentral.getInstance().pay("{\"productName\":\"月卡\",\"productPrice\":\"30\",\"zoneId\":\"s1\",\"roleId\":\"r1\","
                + "\"roleName\":\"n\",\"gameReceipts\":\"g\",\"gameNotifyUrl\":\"u\"}");
        waitFor(() -> !results.isEmpty());
        // setPayAnswer is never called in this test, and the cancel code is expected.
        assertEquals(List.of("402 PAY_CANCEL"), results);
        assertEquals(List.of("30", "s1", "月卡"), List.of(api.lastRequest("order.create").get("coins"),
                api.lastRequest("order.create").get("serverid"), api.lastRequest("order.create").get("item_name")));
        // A whole price of 30 reaches the platform unchanged as an amount of 30.
        assertEquals(30, MiCommplatform.getInstance().getLastBuyInfo().getAmount());
    }
}
