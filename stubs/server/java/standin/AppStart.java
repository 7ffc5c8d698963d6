package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrinix.emos.pt.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the API stand-in on 127.0.0.1, points the app's server setting (wsURL)
 * at it and opens the launcher activity under Robolectric, then prints what the screen shows.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("port", 0));
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("CEMUserPrefs", 0).edit()
                    .putString("wsURL", server.getBaseUrl()).commit();
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity shown = next == null ? main
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("API stand-in: " + server.getBaseUrl());
            System.out.println("Screen: " + shown.getClass().getSimpleName());
            print(shown.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() != null ? "(" + tv.getHint() + ")" : "";
            if (!text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
