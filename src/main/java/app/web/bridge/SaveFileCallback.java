/*
 * A c.d.a.a.a_2 callback for a saved file: c rebuilds the external-storage path from fileName and
 * passes it to AppUtils.refreshFile, and b writes recode 0 and a failure message into the shared
 * resultJson.
 */
package app.web.bridge;

import android.os.Environment;

import app.web.util.AppUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class SaveFileCallback extends c.d.a.a.a_2 {

    public final String fileName;
    public final JSONObject resultJson;

    public SaveFileCallback(String fileName, JSONObject resultJson) {
        this.fileName = fileName;
        this.resultJson = resultJson;
    }

    @Override
    public void c(Object value) {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
        AppUtils.refreshFile(file);
    }

    @Override
    public void b(Throwable throwable) {
        resultJson.put("recode", 0);
        resultJson.put("info","保存失败");
    }
}
