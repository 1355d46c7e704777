package stub;

/**
 * Stand-in for the Alipay payment service, which is not rebuilt here. It takes the order and
 * answers "unpaid", unless a test's own call has set paid.
 */
public final class AlipayStandIn {
    public static boolean paid;

    public static String pay(String orderId, String money) {
        return paid ? "paid" : "unpaid";
    }
}
