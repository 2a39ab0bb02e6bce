/*
 * A Dialog whose every constructor inflates the umshare_loading layout and sets it as content, so
 * an instance is ready to show as soon as it is built; UmengPlugin creates one as its loading
 * indicator.
 */
package com.solvilio.umeng;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.garmeren.app.mobile.R;

public class ShareLoaing extends Dialog {
    public ShareLoaing(Context context) {
        super(context);
        Init(context);
    }

    public ShareLoaing(Context context, int theme) {
        super(context, theme);
        Init(context);
    }

    protected ShareLoaing(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        Init(context);

    }

    private void Init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root view gets no parent layout params from this
        // call.
        View view = inflater.inflate(R.layout.umshare_loading, null);
        setContentView(view);
    }

}
