/*
 * The launcher: installs the patcher stand-in, starts MainActivity as Android's launcher would
 * and prints what the screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velrorel.btpluginhidd.DevMgrListItem;
import com.velrorel.btpluginhidd.MainActivity;
import com.velrorel.btpluginhidd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the app from the launcher. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The action bar's menu, built through the activity's callbacks as its window builds it. */
    public static Menu optionsMenu(Activity act) {
        Menu menu = new RoboMenu(act);
        act.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        act.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    @Test
    public void start() {
        BtPatcher.install(RuntimeEnvironment.getApplication());
        MainActivity act = launch().get();
        System.out.println("== " + act.getTitle() + (act.isFinishing() ? " (finished)" : ""));
        Menu menu = optionsMenu(act);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("menu: " + menu.getItem(i).getTitle());
        ListView list = act.findViewById(R.id.devmgr_listview);
        ListAdapter rows = list == null ? null : list.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            DevMgrListItem row = (DevMgrListItem) rows.getItem(i);
            System.out.println("host: " + row.name + " | " + row.description);
        }
        if (rows == null || rows.getCount() == 0)
            System.out.println("hosts: none saved yet");
    }
}
