// Stand-in for MobTech's FlySDK (not served by any registry): records whether the user granted the
// privacy policy; the verify calls refuse to work until it is granted.
package cn.fly;

public class FlySDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
