/*
 * Runs the app headless under Robolectric against a local account server. It starts the server on
 * the port given by the "port" system property (0 picks a free one) and publishes its URL in
 * "account.server". It then opens UserCenterActivity with a launcher intent and keeps building
 * whichever activity the front one started, until none is started. After draining the main looper,
 * it prints the front activity's name, its title and every visible text in its view tree. The
 * server is stopped in finally, so a failed launch still releases the port.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.AccountServer;

/**
 * The start command: starts the account-server stand-in, opens UserCenterActivity the way Android
 * opens a launcher activity, follows the activity it starts and prints what the screen in front
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer();
        server.start(Integer.getInteger("port", 0));
        // Set before any activity is built, so the URL carries the bound port, which getPort()
        // reports even when 0 was asked for.
        System.setProperty("account.server", "http://localhost:" + server.getPort());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start, resume and visible, so its layout
            // exists before the next intent is read.
            Activity front = Robolectric.buildActivity(UserCenterActivity.class, launch).setup().get();
            // Takes the started intent off the shadow's queue, or null once none is left, which
            // ends the loop.
            Intent next = shadowOf(front).getNextStartedActivity();
            while (next != null) {
                // Only explicit intents can be followed, because the component's class name is
                // what gets built.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
                next = shadowOf(front).getNextStartedActivity();
            }
            // Runs the tasks still queued on the main looper, so text set by posted work appears
            // in the printout.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + front.getClass().getSimpleName() + ": "
                    + (front.getActionBar() != null ? front.getActionBar().getTitle() : front.getTitle()));
            print(front.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Prints the text, or else the hint, of each shown text view. */
    private static void print(View view) {
        // A view that is invisible or gone skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so an empty field with a hint prints the hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        // Walks children depth-first in index order, so lines come out in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
