package stub;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stub of the social server that SocializeClient asks. Its users are read from a data file
 * (social-users.json: "platform:usid" to the user's data, the usids that the user follows and
 * whether the user's authorization has expired). /user answers a user's data, /multistatus
 * whether the user follows each target (1 or 0); code 200, or 404 for an unknown user and 401
 * for an expired authorization.
 */
public class SocialServer extends StubServer {
    private final JSONObject users;

    public SocialServer(File data) throws Exception {
        users = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
    }

    @Override
    protected byte[] answer(String path, String query) throws Exception {
        Map<String, String> params = params(query);
        JSONObject user = users.optJSONObject(params.get("platform") + ":" + params.get("usid"));
        JSONObject answer = new JSONObject();
        if (user == null) {
            answer.put("st", 404);
        } else if (user.optBoolean("expired")) {
            answer.put("st", 401);
        } else if (path.equals("/user")) {
            answer.put("st", 200).put("data", user.getJSONObject("data"));
        } else if (path.equals("/multistatus")) {
            JSONArray follows = user.getJSONArray("follows");
            JSONObject statuses = new JSONObject();
            for (String target : params.get("targets").split(",")) {
                int status = 0;
                for (int i = 0; i < follows.length(); i++) {
                    status = target.equals(follows.getString(i)) ? 1 : status;
                }
                statuses.put(target, status);
            }
            answer.put("st", 200).put("data", statuses);
        } else {
            return null;
        }
        return answer.toString().getBytes("UTF-8");
    }
}
