package stub;

/**
 * Stand-in for the YeePay payment service (bank, game card and mobile card channels), which is
 * not rebuilt here. It takes the order and answers "unpaid", unless a test's own call has set paid.
 */
public final class YeePayStandIn {
    public static boolean paid;

    public static String pay(String orderId, String channel, String money) {
        return paid ? "paid" : "unpaid";
    }
}
