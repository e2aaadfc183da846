/*
 * Builds the step history screen in code: a key-data block (weekly and daily mean and record), the
 * last eight days, and one row for every past week. Each row is a label view and a right-aligned
 * value view placed in a RelativeLayout at the same top margin, taken from the running offsetTop.
 * The finished view is cached in Model together with the day it was built; later calls on the same
 * day reuse it and only refresh today's and yesterday's counts through the ViewHolder stored as
 * the view's tag. Today's count comes from shared preferences, and earlier days come from
 * Database.
 */
package talvofen.movemyday;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.logging.Logger;

public class HistoryFragment extends Fragment {
    /**
     * Keeps the views that must be reachable after the build; it is stored as the root view's tag
     * so the cached path can find stepViewDays.
     */
    static class ViewHolder {
        public RelativeLayout rl;
        public TextView headerViewKeyData;
        public TextView[] keyDataLabelView;
        public TextView[] keyDataView;
        public TextView headerViewDays;
        public TextView[] dateViewDays;
        public TextView[] stepViewDays;
        public TextView headerViewWeeks;
    }
    
    /**
     * Running top margin in pixels; each header and row adds its height converted from sp before
     * the next view is placed.
     */
    int offsetTop;
    /**
     * Starts at today and moves back one day per row in the days section.
     */
    long date;
    /**
     * Highest daily step total from Database, shown as the daily record.
     */
    int record;
    int meanSteps;
    Database db;
    private View rootView;
    private ViewHolder mViewHolder;
    private TextView dateView;
    private TextView stepView;
    /**
     * Scratch value holding the most recently read step count.
     */
    int steps;
    public Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Set only through setContext and used only in onStart to obtain the Database.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	rootView = Model.getInstance().getRootViewHistory();
        db = Database.getInstance(getActivity());

		// The view is rebuilt when none is cached or when the cached one was built before today; a
		// view built yesterday is therefore rebuilt on the first call today.
		if (rootView == null || Model.getInstance().getLatestUpdateHistory() < Util.getToday()) {
			this.offsetTop = 0;
			this.date = Util.getToday();
	    	this.record = db.getMaxStepsPerDay();
    		Model.getInstance().setLatestUpdateHistory(Util.getToday());
    		
    		rootView = inflater.inflate(R.layout.fragment_history, container, false);
    		mViewHolder = new ViewHolder();
            mViewHolder.rl = (RelativeLayout) rootView.findViewById(R.id.rl);
    		RelativeLayout.LayoutParams params;

	    	// The daily mean excludes today by dividing by days minus one; with 3 days and 10000
	    	// steps before today it is 5000, and with one day or fewer it stays 0, which also
	    	// avoids dividing by zero.
	    	if (db.getDays() > 1)
				this.meanSteps = db.getTotalStepsWithoutToday() / (db.getDays() - 1);
	    	else
	    		this.meanSteps = 0;

	        mViewHolder.headerViewKeyData = new TextView(getActivity());
		    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    params.leftMargin = 0;
		    params.topMargin = this.offsetTop;
			mViewHolder.headerViewKeyData.setBackgroundResource(R.color.orange);
        	mViewHolder.headerViewKeyData.setText("Durchschnitt und Rekorde");
        	mViewHolder.headerViewKeyData.setTextSize(20);
        	mViewHolder.headerViewKeyData.setPadding(20, 5, 20, 5);
        	mViewHolder.headerViewKeyData.setLayoutParams(params);
        	mViewHolder.rl.addView(mViewHolder.headerViewKeyData);

        	// applyDimension converts sp to pixels using the display metrics; with a scaled
        	// density of 2, 7 sp adds 14 pixels.
        	this.offsetTop = this.offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, getActivity().getResources().getDisplayMetrics());
	    	String[] label = new String[]{"Durchschnitt (Woche)", "Rekord (Woche)", "Durchschnitt (Tag)", "Rekord (Tag)"};

	    	String[] keyValues = new String[4];
			
	    	// Walks back one week at a time from the start of the current week: endDate becomes
	    	// the day before the current week start, and firstDayOfWeek becomes the start of that
	    	// earlier week. The loop runs while the first stored entry lies before the week start,
	    	// and a first date of -1 means there is no data at all.
	    	long firstDayOfWeek = Util.getFirstDayOfWeek(Util.getToday());
			long startDate = db.getFirstDateEntryInMS();

			int recordWeek = 0;
			int weekCounter = 0;
			int totalStepsWithoutActualWeek = 0;

			if (startDate != -1) {
				while(startDate < firstDayOfWeek) {
					long endDate = Util.getYesterday(firstDayOfWeek);
					firstDayOfWeek = Util.getFirstDayOfWeek(endDate);


					try {
						// If a week's query throws, the walk stops and keeps whatever was
						// accumulated so far.
						steps = db.getSteps(firstDayOfWeek, endDate);
					} catch (Exception e) {
						logger.severe("onCreateView(): " + e.toString());
						break;
					}

					// The record considers every visited week, but only weeks starting on or after
					// the first entry count toward the mean; if data starts mid-week, that partial
					// week can set the record but is left out of the average.
					if (steps > recordWeek)
						recordWeek = steps;

					if (startDate <= firstDayOfWeek) {
						totalStepsWithoutActualWeek += steps;
						weekCounter++;
					}
				}
			}

			// Integer division: 25000 steps over 2 full weeks shows 12500.
			if (weekCounter > 0)
				keyValues[0] = Util.formatInt(totalStepsWithoutActualWeek / weekCounter) + " Schritte";
			else
				keyValues[0] = "-";

			// Values of 0 or 1 are shown as "-" because the checks require more than 1.
			if (recordWeek > 1)
				keyValues[1] = Util.formatInt(recordWeek) + " Schritte";
			else
				keyValues[1] = "-";

			if (this.meanSteps > 1)
				keyValues[2] = Util.formatInt(this.meanSteps) + " Schritte";
			else
				keyValues[2] = "-";

			if (this.record > 1)
				keyValues[3] = Util.formatInt(this.record) + " Schritte";
			else
				keyValues[3] = "-";

    		// Sized to the labels, so index i pairs label[i] with keyValues[i].
    		mViewHolder.keyDataLabelView  = new TextView[label.length];
    		mViewHolder.keyDataView  = new TextView[label.length];
			for (int i = 0; i < label.length; i++) {
				this.offsetTop = this.offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getActivity().getResources().getDisplayMetrics());
				
                mViewHolder.keyDataLabelView[i] = new TextView(getActivity());
                // The label wraps its content at the left, while the value view fills the width
                // and is right-aligned; both use the same topMargin, so they share one row.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 20;
                params.topMargin = this.offsetTop;
                mViewHolder.keyDataLabelView[i].setText(label[i]);
                mViewHolder.keyDataLabelView[i].setTextSize(18);
                mViewHolder.keyDataLabelView[i].setPadding(0, 5, 20, 5);
                mViewHolder.keyDataLabelView[i].setLayoutParams(params);
                mViewHolder.rl.addView(mViewHolder.keyDataLabelView[i]);

                mViewHolder.keyDataView[i] = new TextView(Model.getInstance().getMainActivity());
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = this.offsetTop;
                mViewHolder.keyDataView[i].setText(keyValues[i]);
                mViewHolder.keyDataView[i].setTextSize(18);
                mViewHolder.keyDataView[i].setPadding(20, 5, 20, 5);
                mViewHolder.keyDataView[i].setGravity(Gravity.RIGHT);
                mViewHolder.keyDataView[i].setLayoutParams(params);
                mViewHolder.rl.addView(mViewHolder.keyDataView[i]);
            }

	    	this.offsetTop = this.offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 45, Model.getInstance().getMainActivity().getResources().getDisplayMetrics());
            mViewHolder.headerViewDays = new TextView(getActivity());
		    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    params.leftMargin = 0;
		    params.topMargin = this.offsetTop;
			mViewHolder.headerViewDays.setBackgroundResource(R.color.orange);
        	mViewHolder.headerViewDays.setText("Die letzten Tage");
        	mViewHolder.headerViewDays.setTextSize(20);
        	mViewHolder.headerViewDays.setPadding(20, 5, 20, 5);
        	mViewHolder.headerViewDays.setLayoutParams(params);
        	mViewHolder.rl.addView(mViewHolder.headerViewDays);

	    	this.offsetTop = this.offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, getActivity().getResources().getDisplayMetrics());

            // Eight rows: today followed by the seven previous days.
            mViewHolder.dateViewDays = new TextView[8];
            mViewHolder.stepViewDays = new TextView[8];

	        for (int i = 0; i < 8; i++) {
	          	offsetTop = offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getActivity().getResources().getDisplayMetrics());
		   
				// Row 0 reads today's count from the shared preferences file; every later row
				// first moves date back one day, so row 1 shows yesterday, then reads that day's
				// count from Database.
				if (i == 0) {
					SharedPreferences prefs = getActivity().getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
					steps = prefs.getInt("StepCountDay", 0);
				}
				else {
	    			date = Util.getYesterday(date);
	    			steps = db.getSteps(date);
				}
				
                mViewHolder.dateViewDays[i] = new TextView(getActivity());
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 20;
                params.topMargin = this.offsetTop;
                if (i == 0)
                    mViewHolder.dateViewDays[0].setText("Heute");
                else
                    mViewHolder.dateViewDays[i].setText(DateFormat.format("EE dd.MM.yyyy", this.date));
                mViewHolder.dateViewDays[i].setTextSize(18);
                mViewHolder.dateViewDays[i].setPadding(0, 5, 20, 5);
                mViewHolder.dateViewDays[i].setLayoutParams(params);
                mViewHolder.rl.addView(mViewHolder.dateViewDays[i]);

                mViewHolder.stepViewDays[i] = new TextView(Model.getInstance().getMainActivity());
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = this.offsetTop;
                // Negative counts are shown as "-" instead of a number.
                if (steps < 0)
                    mViewHolder.stepViewDays[i].setText("-");
                else
                    mViewHolder.stepViewDays[i].setText(Util.formatInt(steps) + " Schritte");
                mViewHolder.stepViewDays[i].setTextSize(18);
                mViewHolder.stepViewDays[i].setPadding(20, 5, 20, 5);
                mViewHolder.stepViewDays[i].setGravity(Gravity.RIGHT);
                mViewHolder.stepViewDays[i].setLayoutParams(params);
                mViewHolder.rl.addView(mViewHolder.stepViewDays[i]);
            }

	    	this.offsetTop = this.offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getActivity().getResources().getDisplayMetrics());
            mViewHolder.headerViewWeeks = new TextView(Model.getInstance().getMainActivity());
		    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    params.leftMargin = 0;
		    params.topMargin = this.offsetTop;
		    mViewHolder.headerViewWeeks.setBackgroundResource(R.color.orange);
        	mViewHolder.headerViewWeeks.setText("Die letzten Wochen");
        	mViewHolder.headerViewWeeks.setTextSize(20);
        	mViewHolder.headerViewWeeks.setPadding(20, 5, 20, 5);
        	mViewHolder.headerViewWeeks.setLayoutParams(params);
        	mViewHolder.rl.addView(mViewHolder.headerViewWeeks);

	    	this.offsetTop = this.offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, getActivity().getResources().getDisplayMetrics());
			// Second walk over past weeks using the same stepping as the key-data loop, this time
			// adding one row per week. There is no partial-week filter here, so the earliest
			// partial week is listed as well.
			firstDayOfWeek = Util.getFirstDayOfWeek(Util.getToday());
			startDate = db.getFirstDateEntryInMS();

			if (startDate != -1) {
				while(startDate < firstDayOfWeek) {
					this.offsetTop = this.offsetTop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getActivity().getResources().getDisplayMetrics());

					long endDate = Util.getYesterday(firstDayOfWeek);
					firstDayOfWeek = Util.getFirstDayOfWeek(endDate);

					try {
						steps = db.getSteps(firstDayOfWeek, endDate);
					} catch (Exception e) {
						logger.severe("onCreateView(): " + e.toString());
						break;
					}

                    dateView = new TextView(Model.getInstance().getMainActivity());
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = 20;
                    params.topMargin = this.offsetTop;
                    // The label shows the start day of the week and the full end date.
                    dateView.setText(DateFormat.format("dd.", firstDayOfWeek) + "-" + DateFormat.format("dd.MM.yyy", endDate));
                    dateView.setTextSize(18);
                    dateView.setPadding(0, 5, 20, 5);
                    dateView.setLayoutParams(params);
                    mViewHolder.rl.addView(dateView);

                    stepView = new TextView(Model.getInstance().getMainActivity());
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = this.offsetTop;
                    stepView.setText(Util.formatInt(steps) + " Schritte");
                    stepView.setTextSize(18);
                    stepView.setPadding(20, 5, 20, 5);
                    stepView.setGravity(Gravity.RIGHT);
                    stepView.setLayoutParams(params);
                    mViewHolder.rl.addView(stepView);
                }
            }

			// The holder is attached before the view is cached, because the cached path reads it
			// back through getTag; the build day was already recorded via setLatestUpdateHistory.
			rootView.setTag(mViewHolder);
			Model.getInstance().setRootViewHistory(rootView);
		}
    	else {
    		// Cached path: only the today and yesterday rows are refreshed, while key data and
    		// older rows keep the values from when the view was built that day.
    		mViewHolder = (ViewHolder) rootView.getTag();

	        SharedPreferences prefs = getActivity().getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
	        steps = prefs.getInt("StepCountDay", 0);
	    	mViewHolder.stepViewDays[0].setText(Util.formatInt(steps) + " Schritte");
	    	// Yesterday is derived from today on each call, so this row stays current while the
	    	// view is reused within the same day.
	    	steps = db.getSteps(Util.getYesterday(Util.getToday()));
	    	// A day without a row is shown as "-", as when the rows are built.
	    	mViewHolder.stepViewDays[1].setText(steps < 0 ? "-" : Util.formatInt(steps) + " Schritte");
		}
    	
        return rootView;
    }


    /**
     * Resets the build fields using the context from setContext rather than getActivity, so
     * setContext must have been called first.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.db = Database.getInstance(this.context);
        this.offsetTop = 0;
        this.date = Util.getToday();
        this.record = db.getMaxStepsPerDay();
    }


    /**
     * Supplies the context onStart uses to obtain the Database.
     */
    public void setContext(Context c) {
    	this.context = c;
    }
}
