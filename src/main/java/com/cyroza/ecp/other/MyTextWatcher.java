/*
 * Text watcher that shows the view given to the constructor while the watched text is non-empty
 * and hides it once the text is cleared.
 */
package com.cyroza.ecp.other;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

public class MyTextWatcher implements TextWatcher
{
    View view;

    public MyTextWatcher(View phone_number_watcher)
    {
        view = phone_number_watcher;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (TextUtils.isEmpty(s))
        {
            // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
            view.setVisibility(View.GONE);
        } else
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
