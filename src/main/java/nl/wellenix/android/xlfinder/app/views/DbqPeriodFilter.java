/*
 * Keeps a period in dateFrom and dateTo and shows it on a bar that is inflated lazily. The
 * previous and next buttons call moveMonths, which shifts dateFrom by whole calendar months,
 * recomputes the end with setMonth, refreshes the label and buttons in updateView and then tells
 * the listener. updateView compares dateFrom with the start of the current month to decide which
 * buttons are enabled. Dates given to the constructor are kept as they are; otherwise the period
 * is the current month.
 */
package nl.wellenix.android.xlfinder.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.wellenix.android.xlfinder.R;

/**
 * A bar above a list that picks a period, one calendar month at a time, with a previous and a next button. The
 * listener hears each change with the first moment of the period, its last day and its number of days.
 */
public class DbqPeriodFilter {

    public interface DbqPeriodFilterListener {
        void onPeriodChanged(Date dateFrom, Date dateTo, int totalDays);
    }

    /**
     * Returned by getHeight; the inflated layout's own height is not read here.
     */
    private static final int HEIGHT_DP = 48;

    private final Context context;
    private final boolean allowsPastPeriods;
    private final boolean allowsFuturePeriods;
    private final DbqPeriodFilterListener listener;
    /**
     * Never null after construction: either both given dates are kept or setMonth fills both.
     */
    private Date dateFrom;
    private Date dateTo;
    private View view;
    private Button previousButton;
    private Button nextButton;
    private TextView periodTextView;

    /**
     * Without dates the period is the current month. Periods before the current one can be chosen only when
     * allowsPastPeriods is set, periods after it only when allowsFuturePeriods is set.
     */
    public DbqPeriodFilter(Context context, boolean allowsPastPeriods, boolean allowsFuturePeriods, Date dateFrom, Date dateTo, DbqPeriodFilterListener listener) {
        this.context = context;
        this.allowsPastPeriods = allowsPastPeriods;
        this.allowsFuturePeriods = allowsFuturePeriods;
        this.listener = listener;
        // Both dates are needed; if only one is given, both are replaced by the current month.
        if (dateFrom == null || dateTo == null) {
            setMonth(monthStart(new Date()));
        } else {
            // Kept without normalising, so a dateFrom on the 15th stays on the 15th: next then
            // gives the 15th of the next month up to the 14th of the month after.
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
        }
    }

    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_period_filter, null);
            view.setId(View.generateViewId());
            previousButton = view.findViewById(R.id.periodPreviousButton);
            nextButton = view.findViewById(R.id.periodNextButton);
            periodTextView = view.findViewById(R.id.periodTextView);
            previousButton.setOnClickListener(v -> moveMonths(-1));
            nextButton.setOnClickListener(v -> moveMonths(1));
            // Runs on the first call only; later changes refresh the bar through moveMonths. The
            // listener is not called for the initial period.
            updateView();
        }
        return view;
    }

    /** The bar's height in dp. */
    public int getHeight() {
        return HEIGHT_DP;
    }

    public void setBackgroundResource(int resourceId) {
        // Inflates the bar first if getView has not been called yet.
        getView().setBackgroundResource(resourceId);
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    private void moveMonths(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);
        // Calendar.add clamps the day, so the 31st plus one month can land on the 28th or 29th of
        // February; month starts always stay on day 1.
        calendar.add(Calendar.MONTH, months);
        setMonth(calendar.getTime());
        updateView();
        if (listener != null) {
            listener.onPeriodChanged(dateFrom, dateTo, getTotalDays());
        }
    }

    private void setMonth(Date start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        dateFrom = calendar.getTime();
        // One month on and one day back gives the last day of the month: 1 February becomes 1
        // March and then 28 or 29 February, keeping dateFrom's time of day.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        dateTo = calendar.getTime();
    }

    /**
     * The number of days in dateFrom's month, for example 30 for April, rather than a count
     * between the two dates.
     */
    private int getTotalDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void updateView() {
        // Before getView has inflated the bar there is nothing to update; getView calls this once
        // the views exist.
        if (view == null) {
            return;
        }
        Date current = monthStart(new Date());
        // The SimpleDateFormat uses the default locale, so the bar shows the full month name and
        // the year in the device's language.
        periodTextView.setText(new SimpleDateFormat("MMMM yyyy").format(dateFrom));
        // On the current month dateFrom equals current, so with past periods disallowed previous
        // is disabled; from a later month it is enabled, which always allows a way back. The next
        // button mirrors this.
        previousButton.setEnabled(allowsPastPeriods || dateFrom.after(current));
        nextButton.setEnabled(allowsFuturePeriods || dateFrom.before(current));
    }

    private static Date monthStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The time fields are zeroed so a period on the current month compares equal to current in
        // updateView; with the time of now left in, after() and before() would misjudge the
        // current month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
