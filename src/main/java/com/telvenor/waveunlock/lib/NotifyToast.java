/*
 * Shows short or long toasts that use the toast_template layout in place of the default toast
 * look, with the text placed near the bottom of the screen. Each show variant resolves a string
 * resource when given one and then calls createCustomToast. createCustomToast can also be used on
 * its own to get a configured toast without showing it.
 */
package com.telvenor.waveunlock.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.waveunlock.R;

public class NotifyToast {
    public static void show (Context context, String strToastMessage) {
        createCustomToast(context, strToastMessage, Toast.LENGTH_SHORT).show();
    }

    public static void show (Context context, int iToastMessageResource) {
        createCustomToast(context, context.getString(iToastMessageResource), Toast.LENGTH_SHORT).show();
    }

    public static void showWithLongTime (Context context, String strToastMessage) {
        createCustomToast(context, strToastMessage, Toast.LENGTH_LONG).show();
    }

    public static void showWithLongTime (Context context, int iToastMessageResource) {
        createCustomToast(context, context.getString(iToastMessageResource), Toast.LENGTH_LONG).show();
    }

    @SuppressLint("InflateParams")
    public static Toast createCustomToast (Context context, String strToastMessage, int toastLength) {
        LayoutInflater inflater;
        View layoutCustomToast;
        TextView tvCustomToast;
        Toast resultToast;

        // The layout is inflated with no parent, because a toast view is not attached to a view
        // hierarchy until the toast is shown.
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutCustomToast = inflater.inflate(R.layout.toast_template, null, false);

        tvCustomToast = layoutCustomToast.findViewById(R.id.toast_custom_tvText);
        tvCustomToast.setText(strToastMessage);

        resultToast = new Toast(context);
        // The offset is 100 dp above the bottom edge, converted to pixels so that it keeps the
        // same physical size on any screen density.
        resultToast.setGravity(Gravity.BOTTOM, 0, (int) DisplayUtils.convertDpToPixel(100, context));
        resultToast.setDuration(toastLength);
        resultToast.setView(layoutCustomToast);

        return resultToast;
    }
}
