package cn.valrolor.shopkeeper.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Reuses a single {@link Toast} so that repeated toasts replace each other instead of queueing up.
 * 
 */
public class ToastUtils
{
    private static Toast toast;

    /**
     * Show a toast at its default position.
     * 
     * @param context
     * @param content
     */
    public static void showToast(Context context, String content)
    {
        showToast(context, content, -1);
    }

    /**
     * Show a toast at given position
     * 
     * @param context
     * @param content
     * @param gravity
     *            See {@link android.view.Gravity}; -1 keeps the current position
     */
    public static void showToast(Context context, String content, int gravity)
    {
        // The first caller's context creates the shared toast. Later calls only replace its text,
        // so a toast still on screen is updated rather than queued again.
        if (toast == null)
        {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(content);
        }

        // Once a gravity is set, it stays in effect for later calls that pass -1.
        if (gravity != -1)
        {
            toast.setGravity(gravity, 0, 0);
        }

        toast.show();
    }
}
