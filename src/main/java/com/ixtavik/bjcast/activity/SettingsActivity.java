/*
 * Turns each settings control into shared state or an EventBus post, and nothing waits for a
 * reply. A rename is saved through DeviceName and then posted as a RenameEvent. The display switch
 * sets MainActivity.showName and posts a DisplayEvent, and the orientation button posts a
 * PortraitEvent. The PIN switch writes straight to CastManager. The starting values come from
 * bjParams and CastManager only once, when initViews builds the views.
 */
package com.ixtavik.bjcast.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bj60Box.base.DeviceName;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.event.DisplayEvent;
import com.ixtavik.bjcast.event.PortraitEvent;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;

import org.greenrobot.eventbus.EventBus;

/**
 * The table of settings named by the extra arg_table_key: the device name, showing it on the main
 * screen, the screen orientation and the PIN code.
 */
public class SettingsActivity extends BaseActivity {
    private EditText etDeviceName;

    @Override
    protected int layoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        // String.valueOf shows "Settings" for ContainerTable.Settings, and "null" rather than
        // throwing when the extra is absent.
        ContainerTable table = (ContainerTable) getIntent().getSerializableExtra("arg_table_key");
        ((TextView) findViewById(R.id.tv_table)).setText(String.valueOf(table));

        etDeviceName = findViewById(R.id.et_device_name);
        etDeviceName.setText(bjParams.getDeviceName(this));
        findViewById(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces reach rename as empty, so it is refused
                // there.
                rename(etDeviceName.getText().toString().trim());
            }
        });

        ((Switch) findViewById(R.id.sw_display)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The static flag is set before the post, so any code that reads
                // MainActivity.showName while handling the DisplayEvent already sees the new
                // value.
                MainActivity.showName = isChecked;
                EventBus.getDefault().post(new DisplayEvent(isChecked));
            }
        });

        findViewById(R.id.btn_orientation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries no state, so each click asks the receiver to flip whatever
                // orientation it has now.
                EventBus.getDefault().post(new PortraitEvent());
            }
        });

        Switch swPin = findViewById(R.id.sw_pin);
        // The state is set before the listener is attached, so showing the current PIN setting
        // does not call setEnablePin again.
        swPin.setChecked(CastManager.getMgr().isEnablePin());
        swPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CastManager.getMgr().setEnablePin(isChecked);
            }
        });
    }

    private void rename(String name) {
        // An empty name shows a toast and stores and posts nothing.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.settings_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is stored before the event is posted, so subscribers such as
        // BJCastSdk.onRenameEvent and the AirPlay rename find it already saved.
        new DeviceName(this).setDeviceName(name);
        EventBus.getDefault().post(new RenameEvent(name));
    }
}
