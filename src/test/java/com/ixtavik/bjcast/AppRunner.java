package com.ixtavik.bjcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.castserver.CastServerStandIn;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the app on its host, Robolectric: not a test (plain `mvn test` skips it). Run it
 * with `mvn -q test -Dtest=AppRunner -Drun.seconds=30`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the port is taken from the conf.server.url asset value.
        CastServerStandIn castServer = new CastServerStandIn(
                URI.create(UtilTool.getAssetsValue(app, "conf.server.url")).getPort());
        castServer.start();

        // The launcher class comes from the package's launch intent, so the runner never names the
        // main activity itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        // The services that the app asked Android to start, created and started as Android would.
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        // Deadline in wall-clock milliseconds: run.seconds times 1000, so 30 gives 30000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 5);
        while (System.currentTimeMillis() < end) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each controller is kept so its service can be destroyed at the end.
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
                System.out.println("started " + cls.getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        TextView device = main.findViewById(R.id.tv_device);
        ImageView qr = main.findViewById(R.id.iv_qr_code);
        PopupWindow pop = ReflectionHelpers.getField(main, "mPop");
        System.out.println("main screen: device name '" + device.getText() + "'");
        // The mPop field may still be null, so it is checked before isShowing.
        if (pop != null && pop.isShowing()) {
            View view = pop.getContentView();
            System.out.println("main screen: licence popup '" + ((TextView) view.findViewById(R.id.popu_tv_title))
                    .getText() + "' '" + ((TextView) view.findViewById(R.id.tv_errorinfo)).getText() + "'");
        } else {
            System.out.println("main screen: licence popup closed");
        }
        // The QR code counts as shown only if the view is visible and holds a drawable.
        System.out.println("main screen: QR code " + (qr.getVisibility() == View.VISIBLE
                && qr.getDrawable() != null ? "shown" : "not shown"));
        System.out.println("main screen: network-down banner " + (main.findViewById(R.id.ll_network_disable)
                .getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        castServer.stop();
    }
}
