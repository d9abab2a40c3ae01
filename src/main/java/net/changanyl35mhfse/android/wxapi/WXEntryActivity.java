/*
 * Receives WeChat's callback intent, lets the SDK route it to onReq or onResp, and closes straight
 * away. Only a login answer goes on, to the page as a WEIXIN_LOGIN_END event carrying the code.
 */
package net.changanyl35mhfse.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import app.common.AppHelper;
import app.web.bridge.AppLifecycleEvent;
import app.web.bridge.WebBridge;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

// WeChat's answers come here (the SDK's fixed place); a login's code goes on to the page
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes the answer to this handler; finish() then closes the activity so
        // that it shows no screen of its own.
        AppHelper.wxApi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && AppHelper.bridge != null) {
            JSONObject data = new JSONObject();
            // A failed or cancelled login sends code "", so the page has to check for an empty
            // code. An answer that arrives before the page's bridge exists is dropped.
            data.put("code", resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "");
            ((WebBridge) AppHelper.bridge).dispatch(AppLifecycleEvent.WEIXIN_LOGIN_END, data);
        }
    }
}
