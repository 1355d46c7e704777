package stub;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stub of the update server that VersionTask asks. It serves one app, given by its start
 * arguments: the check URL (.../Common_AutoUpdate/checkUpdate/appid=...&path=...&...) is answered
 * with that app's record and the md5 of the APK file as it is now, and the APK itself is served
 * at the record's url. Another appid gets an error status.
 */
public class UpdateServer extends StubServer {
    private final File apk;
    private final String appid;
    private final int versionCode;
    private final String isNecessary;
    private final String intro;

    public UpdateServer(File apk, String appid, int versionCode, String isNecessary, String intro) {
        this.apk = apk;
        this.appid = appid;
        this.versionCode = versionCode;
        this.isNecessary = isNecessary;
        this.intro = intro;
    }

    @Override
    protected byte[] answer(String path, String query) throws Exception {
        if (path.equals("/apk/" + apk.getName())) {
            return Files.readAllBytes(apk.toPath());
        }
        if (!path.startsWith("/Common_AutoUpdate/checkUpdate/")) {
            return null;
        }
        Map<String, String> check = params(path.substring(path.lastIndexOf('/') + 1));
        JSONObject answer = new JSONObject();
        if (appid.equals(check.get("appid"))) {
            answer.put("status", "ok").put("md5", md5(Files.readAllBytes(apk.toPath())))
                    .put("url", url + "apk/" + apk.getName()).put("newversioncode", versionCode)
                    .put("isNecessary", isNecessary).put("updateintro", intro);
        } else {
            answer.put("status", "error").put("errcode", "404").put("errinfo", "unknown appid " + check.get("appid"));
        }
        return answer.toString().getBytes("UTF-8");
    }
}
