/*
 * Shows a short toast, centred on screen, that uses the custom_toast_layout view and the given
 * message as its text.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.dornelia.cloudterrace.R;

public class ToastHelper {

    private static TextView mTextView;
    private static ImageView imageView;

    public static void show(Context context,  String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the toast attaches the view itself when shown.
        View layout = inflater.inflate(R.layout.custom_toast_layout, null);
        mTextView = layout.findViewById(R.id.message);
        mTextView.setText(message);
        imageView = layout.findViewById(R.id.imageView);
        Toast toast = new Toast(context);
        // Centred with zero x and y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
