package app.web.bridge;

import android.os.Environment;

import app.web.util.AppUtils;

import java.io.File;

public class SaveFileCallback extends c.d.a.a.a_2 {

    public final String fileName;
    public final c.a.a.e resultJson;

    public SaveFileCallback(String fileName, c.a.a.e resultJson) {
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
        resultJson.i_2.put("recode", 0);
        resultJson.i_2.put("info","保存失败");
    }
}
