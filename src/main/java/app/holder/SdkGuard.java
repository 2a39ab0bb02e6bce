package app.holder;

import android.app.Activity;

import com.dradator.shopcore.utils.BuyerPrefs;

public final class SdkGuard {

  public boolean initialized;

  /**
   * Starts initialized only if privacy was already agreed when the shared instance is first built;
   * otherwise markInitialized must set it later.
   */
  public SdkGuard() {
    if (!BuyerPrefs.isPrivacyAgreed()) {
      initialized = false;
      return;
    }
    markInitialized();
  }

  public static SdkGuard getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Safe to call repeatedly; the flag never returns to false.
   */
  public final void markInitialized() {
    if (initialized) {
      return;
    }
    initialized = true;
  }

  /**
   * Asked for the push token (JS getXGToken); no push service is linked in, so the page gets "".
   */
  public final void notify(Activity activity) {
  }

  public static final class InstanceHolder {
    public static final SdkGuard instance = new SdkGuard();
  }

  public static final class Provider {
    public static SdkGuard getInstance() {
      return InstanceHolder.instance;
    }
  }
}
