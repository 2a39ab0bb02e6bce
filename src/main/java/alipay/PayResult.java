package alipay;

import java.util.Map;

/**
 * The result map PayTask.payV2 returns; resultStatus "9000" means paid.
 */
public final class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
