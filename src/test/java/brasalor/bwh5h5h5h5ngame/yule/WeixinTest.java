/*
 * Checks the Weixin bridge actions: the install check, login, text sharing and image sharing.
 * launchWithWeixin registers a package named com.tencent.mm with Robolectric's package manager
 * before launching, so the app sees Weixin as installed, then clears started activities so that
 * sentToWeixin reads only the intent the bridge action sent. Each request is rebuilt from that
 * intent's extras with the Open SDK's own Req constructors and compared field by field. The login
 * test also plays Weixin's reply back through MMessageActV2 into WXEntryActivity and reads what
 * reaches the page.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;

import app.web.bridge.BridgeAction;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.File;
import java.nio.file.Files;

import net.changanyl35mhfse.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeixinTest extends AppTestSupport {

    private MainActivity launchWithWeixin() {
        // A PackageInfo carrying only this package name is enough for the app's install check to
        // answer true.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        MainActivity activity = launchGame();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private Intent sentToWeixin() {
        // Fails the test unless the next intent started from the application goes to the
        // com.tencent.mm package.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void checkTellsWhetherWeixinIsInstalled() {
        // The first check runs with no such package and must answer false; relaunching with the
        // package registered must answer true.
        launchGame();
        assertFalse(action(BridgeAction.WEIXIN_CHECK, "{}").getBooleanValue("installed"));
        launchWithWeixin();
        assertTrue(action(BridgeAction.WEIXIN_CHECK, "{}").getBooleanValue("installed"));
    }

    @Test
    public void loginRoundTripGivesThePageTheCode() {
        launchWithWeixin();
        // Login answers recode 1 and asks Weixin for the snsapi_userinfo scope.
        assertEquals(1, action(BridgeAction.WEIXIN_LOGIN, "{}").getIntValue("recode"));
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeixin().getExtras()).scope);

        // Builds the reply as Weixin would send it: a SendAuth response with a code plus the
        // message token, delivered by MMessageActV2 to this app's package, which must land on
        // WXEntryActivity.
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "code-from-weixin";
        Bundle bundle = new Bundle();
        reply.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        // WXEntryActivity finishes as soon as it is set up and passes the code to the page as
        // onAppEvent(3, {code}) evaluated in the main WebView.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("javascript:onAppEvent(3,{\"code\":\"code-from-weixin\"})",
                shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void shareTextReachesWeixin() {
        launchWithWeixin();
        // scene 1 in the request JSON must arrive as WXSceneTimeline, with the text passed through
        // unchanged.
        action(BridgeAction.WEIXIN_SHARE_TEXT, "{\"text\":\"come and play\",\"scene\":1}");
        SendMessageToWX.Req sent = new SendMessageToWX.Req(sentToWeixin().getExtras());
        assertEquals("come and play", ((WXTextObject) sent.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
    }

    @Test
    public void shareImageReachesWeixin() throws Exception {
        launchWithWeixin();
        byte[] png = Files.readAllBytes(new File(WWW, "photo.png").toPath());
        // With no scene given the image goes to WXSceneSession, and the data URL's base64 is
        // decoded so imageData holds the original PNG bytes.
        action(BridgeAction.WEIXIN_SHARE_IMAGE, "{\"url\":\"data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP) + "\"}");
        SendMessageToWX.Req sent = new SendMessageToWX.Req(sentToWeixin().getExtras());
        assertArrayEquals(png, ((WXImageObject) sent.message.mediaObject).imageData);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
    }
}
