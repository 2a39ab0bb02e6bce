// Stand-in for MobTech's FlyVerify one-tap sign-in (not served by any registry). It signs in the
// number of the operator account the host (or a test) set with setOperatorAccount, as the carrier
// network would: preVerify answers the masked number, verify issues fresh one-time tokens. Before
// the privacy policy is granted, or with no account set, both fail.
package cn.fly.verify;

import cn.fly.FlySDK;
import cn.fly.verify.common.callback.OperationCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.pure.entity.PreVerifyResult;
import cn.fly.verify.pure.entity.UiElement;
import cn.fly.verify.pure.entity.VerifyResult;

import java.util.UUID;

public class FlyVerify {
    public static final int ERROR_POLICY_NOT_GRANTED = 6001;
    public static final int ERROR_NO_OPERATOR_ACCOUNT = 6002;

    private static String phoneNumber;
    private static String operator;

    public static void setOperatorAccount(String phoneNumber, String operator) {
        FlyVerify.phoneNumber = phoneNumber;
        FlyVerify.operator = operator;
    }

    private static VerifyException refusal() {
        if (!FlySDK.isPolicyGranted()) {
            return new VerifyException(ERROR_POLICY_NOT_GRANTED, "privacy policy not granted");
        }
        if (phoneNumber == null || operator == null) {
            return new VerifyException(ERROR_NO_OPERATOR_ACCOUNT, "no operator account on this network");
        }
        return null;
    }

    public static void preVerify(OperationCallback<PreVerifyResult> callback) {
        VerifyException refusal = refusal();
        if (refusal != null) {
            callback.onFailure(refusal);
            return;
        }
        String masked = phoneNumber.length() > 7
                ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4)
                : phoneNumber;
        UiElement ui = new UiElement(operator + " terms of service", "", operator + " verifies this number");
        callback.onComplete(new PreVerifyResult(masked, operator, ui));
    }

    public static void verify(OperationCallback<VerifyResult> callback) {
        VerifyException refusal = refusal();
        if (refusal != null) {
            callback.onFailure(refusal);
            return;
        }
        callback.onComplete(new VerifyResult(operator, UUID.randomUUID().toString(), UUID.randomUUID().toString()));
    }
}
