package com.ralrolio.windbine;

import android.content.Intent;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrolio.windbine.view.DeviceTableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StatusScreenTest extends AppTestBase {

    @Test
    public void selectingAControllerShowsItsReadings() {
        controller.volts = 12.5f;
        controller.amps = 3.2f;
        controller.watts = 150;
        controller.total = 1234.5;
        controller.advertise();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        DeviceTableLayout table = main.get().findViewById(R.id.device_list);
        TextView cell = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
        assertEquals("Windbine", cell.getText().toString());
        cell.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FragmentActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        FragmentActivity status = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        idle(2000);
        TextView watt = status.findViewById(R.id.watt);
        assertEquals("1234.5", watt.getText().toString());
    }
}
