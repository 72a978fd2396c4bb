package util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Text helpers shared by the calculator screens: labels and hints from string resources (read as
 * HTML), the "answer shown?" test and the message of the host checks in onAttach.
 */
public class ViewUtils {

    public static void setText(Resources resources, int id, TextView view) {
        view.setText(Html.fromHtml(resources.getString(id)));
    }

    public static void setText(Context context, int id, TextView view) {
        setText(context.getResources(), id, view);
    }

    public static void setHint(Resources resources, int id, TextInputLayout layout) {
        layout.setHint(Html.fromHtml(resources.getString(id)));
    }

    public static void setHint(Context context, int id, TextInputLayout layout) {
        setHint(context.getResources(), id, layout);
    }

    public static boolean isEmpty(TextView view) {
        return TextUtils.isEmpty(view.getText());
    }

    public static String buildMessage(Context context, StringBuilder builder, String suffix) {
        return builder.append(context).append(suffix).toString();
    }
}
