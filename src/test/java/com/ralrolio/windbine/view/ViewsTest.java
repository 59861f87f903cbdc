/*
 * Renders the app's custom views and dialogs inside a Robolectric activity and checks what they
 * show or report. The digit displays are read through digit(), which turns each digit slot into
 * the drawable resource it shows. The gauges are measured and drawn on a 200 by 200 canvas by
 * drawn(). The dialog, device list and chart tests feed input through the public API and compare
 * the callback, the row count and the visible window that come out.
 */
package com.ralrolio.windbine.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.windbine.AppTestBase;
import com.ralrolio.windbine.R;
import com.ralrolio.windbine.module.Device;
import com.ralrolio.windbine.utillity.DialogFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewsTest extends AppTestBase {

    private Activity activity;

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Used by every drawn() call in a test; the gauge test reads the first text event recorded on
     * it.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

    /**
     * Measures, lays out and draws the view at 200 by 200 pixels.
     */
    private <T extends View> T drawn(T view) {
        // EXACTLY specs fix the size at 200 by 200 whatever the view asks for, so layout and
        // drawing run at a known size.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.draw(canvas);
        return view;
    }

    private static int digit(View root, int id) {
        ImageView view = root.findViewById(id);
        // Any hidden state, GONE as well as INVISIBLE, comes back as View.INVISIBLE, which the
        // asserts use to mark a suppressed digit.
        return view.getVisibility() == View.VISIBLE ? resId(view.getDrawable()) : View.INVISIBLE;
    }

    @Test
    public void digitDisplaysShowTheNumberWithoutLeadingZeros() {
        // checkboxText sets the title text and pointerTextColor its colour; "#ff0000" parses to
        // Color.RED.
        FloatNumberView volts = new FloatNumberView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.checkboxText, "Volts").addAttribute(R.attr.pointerTextColor, "#ff0000").build());
        TextView title = volts.findViewById(R.id.num_title);
        assertEquals("Volts", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        volts.setValue(12.5f);
        // 12.5 fills the three slots as 1, 2 and 5, so the slots are tens, ones and one decimal.
        assertEquals(R.drawable.g_1, digit(volts, R.id.num_1));
        assertEquals(R.drawable.g_2, digit(volts, R.id.num_2));
        assertEquals(R.drawable.g_5, digit(volts, R.id.num_3));
        volts.setValue(5.5f);
        // 5.5 leaves the tens slot empty rather than showing a zero.
        assertEquals(View.INVISIBLE, digit(volts, R.id.num_1));

        FourNumberView power = new FourNumberView(activity);
        // 1005 keeps its inner zeros; only zeros ahead of the first non-zero digit are hidden, as
        // 42 shows next.
        power.setPower(1005);
        assertEquals(R.drawable.g_1, digit(power, R.id.num_th));
        assertEquals(R.drawable.g_0, digit(power, R.id.num_hu));
        assertEquals(R.drawable.g_0, digit(power, R.id.num_ten));
        assertEquals(R.drawable.g_5, digit(power, R.id.num_one));
        power.setPower(42);
        assertEquals(View.INVISIBLE, digit(power, R.id.num_th));
        assertEquals(View.INVISIBLE, digit(power, R.id.num_hu));
        assertEquals(R.drawable.g_4, digit(power, R.id.num_ten));
    }

    @Test
    public void gaugeLabelsThePercentage() {
        PowerPercentageView gauge = new PowerPercentageView(activity);
        gauge.setPercentage(42.6f);
        drawn(gauge);
        // 42.6 is rounded up to 43 in the label, which is the first text drawn.
        assertEquals("43%", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void pointersAskToBeRedrawnForANewPercentageAtTheSameSize() {
        PercentagePointerView gauge = drawn(new PercentagePointerView(activity));
        // Set after a full draw at the same 200 by 200 size, so the dirty flag can only come from
        // the new value.
        gauge.setPercentage(80);
        assertTrue(gauge.isDirty());
        PointerView needle = drawn(new PointerView(activity));
        needle.setPercentage(80);
        assertTrue(needle.isDirty());
    }

    @Test
    public void dialogsHandTheTypedTextToTheCallbackOnConfirmOnly() {
        final List<String> confirmed = new ArrayList<>();
        DialogFactory.OnConfirmCallback callback = new DialogFactory.OnConfirmCallback() {
            @Override
            public void onConfirm(String content) {
                confirmed.add(content);
            }
        };
        DialogFactory.showNameEditDialog(activity, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Shed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogFactory.showCodeEditDialog(activity, callback);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) shadowOf(dialog).getView();
        assertEquals(InputType.TYPE_CLASS_NUMBER, code.getInputType());
        code.setText("1234");
        // Negative dismisses the code dialog without a callback, so only the name typed into the
        // first dialog is confirmed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(1, confirmed.size());
        assertEquals("Shed", confirmed.get(0));
    }

    @Test
    public void deviceListShowsEachControllerOnce() {
        DeviceListAdapter adapter = new DeviceListAdapter();
        DeviceListView list = new DeviceListView(activity, null, 0);
        list.setAdapter(adapter);
        adapter.addDevice(new Device(activity, controller.device));
        // A second Device wrapping the same Bluetooth device is not added again; the third, at
        // another address, is.
        adapter.addDevice(new Device(activity, controller.device));
        adapter.addDevice(new Device(activity, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")));
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, new LinearLayout(activity));
        assertEquals("Windbine", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(R.drawable.device_icon, resId(((ImageView) row.findViewById(R.id.device_icon)).getDrawable()));
    }

    @Test
    public void lineChartKeepsTheNewestHundredPointsInView() {
        DynamicLineChart chart = new DynamicLineChart(activity);
        for (int i = 0; i < 150; i++) {
            // Values run 0 to 99 and then 0 to 49, all inside the 0 to 100 left axis checked
            // below.
            chart.addData(i % 100);
        }
        assertEquals(150, chart.getData().getEntryCount());
        assertEquals(100f, chart.getVisibleXRange(), 0f);
        // In LineChart the lowest visible X is at most xMax minus the range; entries at X 0 to 149
        // give 149 - 100 = 49, so the window ends at the newest point.
        assertEquals(49f, chart.getLowestVisibleX(), 0f);
        assertEquals(100f, chart.getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(0f, chart.getAxisLeft().getAxisMinimum(), 0f);
    }
}
