// Stand-in for Android-PickerView's date picker (library not served): a date wheel limited to the
// range given; returnData hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private DatePicker wheel;

    public TimePickerView(Context context, OnTimeSelectListener listener, int layoutRes, CustomListener customListener,
                          Calendar date, Calendar start, Calendar end, boolean isDialog, boolean outSideCancelable) {
        super(context, layoutRes, customListener, isDialog, outSideCancelable);
        this.listener = listener;
        if (start != null) wheel.setMinDate(start.getTimeInMillis());
        if (end != null) wheel.setMaxDate(end.getTimeInMillis());
        if (date != null) setDate(date);
    }

    @Override protected View createWheel(Context context) {
        wheel = new DatePicker(context);
        wheel.setCalendarViewShown(false);
        return wheel;
    }

    public void setDate(Calendar date) {
        wheel.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void returnData() {
        if (listener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        // The date comes back at local midnight, because clear() zeroes the time and only year,
        // month and day are set. The library's picker also keeps hour, minute and second.
        c.set(wheel.getYear(), wheel.getMonth(), wheel.getDayOfMonth());
        listener.onTimeSelect(c.getTime(), customView);
    }
}
