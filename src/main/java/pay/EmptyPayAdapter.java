/*
 * PayAdapter whose pay method does nothing, so any payment request returns without effect.
 */
package pay;

import android.app.Activity;

import com.dradator.shopcore.adapter.third.PayAdapter;

// EmptyPayAdapter: 空支付适配器，不执行任何支付操作。
public final class EmptyPayAdapter extends PayAdapter {
    public EmptyPayAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public final void pay(Object obj) {
    }
}
