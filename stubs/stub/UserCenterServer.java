package stub;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stub of the user-center server that ApiClient calls at serverUrl + module/action. It knows one
 * app's key and secret, given at its start, and refuses a request whose app_key or sig (the MD5 of
 * the body before "&sig=" followed by the secret) is wrong. unit/serverTime answers its own clock,
 * which is the local clock moved by clockOffset seconds; order/getOrderId answers a new order id
 * for the request's coin_num and money. Every answer carries status and data.
 */
public class UserCenterServer extends StubServer {
    private final String appKey;
    private final String secretKey;
    private final long clockOffset;
    private final AtomicInteger orders = new AtomicInteger();

    public UserCenterServer(String appKey, String secretKey, long clockOffset) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.clockOffset = clockOffset;
    }

    @Override
    protected byte[] answer(String path, String query) throws Exception {
        Map<String, String> params = params(query);
        int sig = query.lastIndexOf("&sig=");
        JSONObject answer = new JSONObject().put("status", "ok");
        if (!appKey.equals(params.get("app_key")) || sig < 0
                || !md5((query.substring(0, sig) + secretKey).getBytes("UTF-8")).equals(params.get("sig"))) {
            answer.put("status", "error").put("data", "sign error");
        } else if (path.equals("/unit/serverTime")) {
            answer.put("data", System.currentTimeMillis() / 1000 + clockOffset);
        } else if (path.equals("/order/getOrderId") && params.containsKey("coin_num") && params.containsKey("money")) {
            answer.put("data", new JSONObject().put("order_id", "CY" + System.currentTimeMillis() + "-" + orders.incrementAndGet())
                    .put("coin_num", params.get("coin_num")).put("money", params.get("money")));
        } else {
            answer.put("status", "error").put("data", "unknown request");
        }
        return answer.toString().getBytes("UTF-8");
    }
}
