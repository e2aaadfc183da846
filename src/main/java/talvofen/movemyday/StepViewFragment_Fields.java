/*
 * Shows weekly step progress as two text lines and a ten-cell image grid, in one of several
 * display variants chosen by an experiment condition read from Model. Step totals come from the
 * shared preferences file "MMDPrefsFile": the week total is the stored week count plus the day
 * count, and updateStepView re-reads it on every refresh. The grid stage is kept in Model as
 * fieldAchieved, a step count that grows in blocks of stepsPerField. setFieldImageIds maps the
 * condition and that stage to one of the prebuilt drawable arrays and stores it in Model. onResume
 * registers this fragment with Model as a step listener and catches the grid up, and onStep
 * repeats the text refresh and catch-up only while this fragment is Model's active fragment.
 */
package talvofen.movemyday;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.logging.Logger;

/**
 * Fragment containing different appearing Views (as in experiment settings)
 * Including a Listener, which gets called when a step is taken. It then updates the above view.
 */
public class StepViewFragment_Fields extends Fragment implements MyStepListener
{
	/**
	 * Weekly goal, used as the divisor for goalPercent and as the base of the remaining-steps text
	 * in updateStepView. The stage thresholds in setFieldImageIds are literal numbers and are not
	 * derived from this value, so changing it alone leaves the grid stages at 5000-step cases up
	 * to 50000.
	 */
	private int totalGoalSteps = 50000;
	/**
	 * Size of one grid block; onStep and onResume advance Model's fieldAchieved by this amount.
	 * setFieldImageIds only matches exact multiples of 5000, so any other block size makes most
	 * stages fall through to its default full grid.
	 */
	private int		stepsPerField   = 5000;
	/**
	 * Kept across onCreateView calls so the inflated layout and the ViewHolder stored in its tag
	 * are reused instead of being inflated again.
	 */
	private View	rootView;
	/**
	 * Display variant, assigned only in onCreate from Model. Conditions 1, 2, 3 and 0 are handled,
	 * and 0 is treated the same as 3 for both the text and the grid.
	 */
	private int		condition;
	/**
	 * Stored week count plus daySteps, recomputed in updateStepView; the grid loops compare it
	 * with Model's fieldAchieved.
	 */
	private int		weekSteps;
	
	// steps counted on the current day
	private int		daySteps;
	
	/**
	 * Set in onCreateView; updateStepView writes the texts through it, so that method can only run
	 * once the view has been created.
	 */
	private ViewHolder	mViewHolder;
	
	public Logger logger = Logger.getLogger(this.getClass().getName());
	
	SharedPreferences sharedPrefs;
	
	/*
	 * Grid View (Fields) 
	 */

    
    
	private ImageAdapter    imageAdapter;

	
	
	/**
	 * Grid image sets, one per condition group and stage. The number after _c names the group, and
	 * the last number is how many of the ten cells use the pos drawable, filled from the first
	 * cell on. Each c1 array uses one pos/neg pair throughout.
	 */
	private Integer[] mThumbIds_c1_0 = { 
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };

	private Integer[] mThumbIds_c1_1 = {R.drawable.fieldpos10,
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };
	
	private Integer[] mThumbIds_c1_2 = {R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };
	
	private Integer[] mThumbIds_c1_3 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };

	private Integer[] mThumbIds_c1_4 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };

	private Integer[] mThumbIds_c1_5 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };

	private Integer[] mThumbIds_c1_6 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };

	private Integer[] mThumbIds_c1_7 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };

	
	private Integer[] mThumbIds_c1_8 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };
	
	private Integer[] mThumbIds_c1_9 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldneg10 };
	
	private Integer[] mThumbIds_c1_10 = { R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
			R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10,
            R.drawable.fieldpos10 };


	/**
	 * Each c2 array uses the fieldpos01/fieldneg01 pair for every stage.
	 */
	private Integer[] mThumbIds_c2_0 = {
			R.drawable.fieldneg01,
			R.drawable.fieldneg01,
			R.drawable.fieldneg01,
			R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };

	private Integer[] mThumbIds_c2_1 = {R.drawable.fieldpos01,
			R.drawable.fieldneg01,
			R.drawable.fieldneg01,
			R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01};
	
	private Integer[] mThumbIds_c2_2 = {
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldneg01,
			R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };
	
	private Integer[] mThumbIds_c2_3 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };

	private Integer[] mThumbIds_c2_4 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };

	private Integer[] mThumbIds_c2_5 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };

	private Integer[] mThumbIds_c2_6 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };

	private Integer[] mThumbIds_c2_7 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };

	
	private Integer[] mThumbIds_c2_8 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldneg01,
            R.drawable.fieldneg01 };
	
	private Integer[] mThumbIds_c2_9 = {R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldneg01 };
	
	private Integer[] mThumbIds_c2_10 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01};
	
	
	
	/**
	 * c3 arrays change drawable pair with the stage: stage k uses the pair whose suffix is 10
	 * minus k, stage 10 keeps suffix 01, and stage 0 is the same all-neg10 grid as c1 stage 0.
	 */
	private Integer[] mThumbIds_c3_0 = { 
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
			R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10,
            R.drawable.fieldneg10 };

	private Integer[] mThumbIds_c3_1 = { R.drawable.fieldpos09,
			R.drawable.fieldneg09,
			R.drawable.fieldneg09,
			R.drawable.fieldneg09,
            R.drawable.fieldneg09,
            R.drawable.fieldneg09,
            R.drawable.fieldneg09,
            R.drawable.fieldneg09,
            R.drawable.fieldneg09,
            R.drawable.fieldneg09 };
	
	private Integer[] mThumbIds_c3_2 = {
			R.drawable.fieldpos08,
			R.drawable.fieldpos08,
			R.drawable.fieldneg08,
			R.drawable.fieldneg08,
            R.drawable.fieldneg08,
            R.drawable.fieldneg08,
            R.drawable.fieldneg08,
            R.drawable.fieldneg08,
            R.drawable.fieldneg08,
            R.drawable.fieldneg08 };
	
	private Integer[] mThumbIds_c3_3 = { R.drawable.fieldpos07,
			R.drawable.fieldpos07,
			R.drawable.fieldpos07,
			R.drawable.fieldneg07,
            R.drawable.fieldneg07,
            R.drawable.fieldneg07,
            R.drawable.fieldneg07,
            R.drawable.fieldneg07,
            R.drawable.fieldneg07,
            R.drawable.fieldneg07 };

	private Integer[] mThumbIds_c3_4 = { R.drawable.fieldpos06,
			R.drawable.fieldpos06,
			R.drawable.fieldpos06,
			R.drawable.fieldpos06,
            R.drawable.fieldneg06,
            R.drawable.fieldneg06,
            R.drawable.fieldneg06,
            R.drawable.fieldneg06,
            R.drawable.fieldneg06,
            R.drawable.fieldneg06 };

	private Integer[] mThumbIds_c3_5 = { R.drawable.fieldpos05,
			R.drawable.fieldpos05,
			R.drawable.fieldpos05,
			R.drawable.fieldpos05,
            R.drawable.fieldpos05,
            R.drawable.fieldneg05,
            R.drawable.fieldneg05,
            R.drawable.fieldneg05,
            R.drawable.fieldneg05,
            R.drawable.fieldneg05 };

	private Integer[] mThumbIds_c3_6 = { R.drawable.fieldpos04,
			R.drawable.fieldpos04,
			R.drawable.fieldpos04,
			R.drawable.fieldpos04,
            R.drawable.fieldpos04,
            R.drawable.fieldpos04,
            R.drawable.fieldneg04,
            R.drawable.fieldneg04,
            R.drawable.fieldneg04,
            R.drawable.fieldneg04 };

	private Integer[] mThumbIds_c3_7 = { R.drawable.fieldpos03,
			R.drawable.fieldpos03,
			R.drawable.fieldpos03,
			R.drawable.fieldpos03,
            R.drawable.fieldpos03,
            R.drawable.fieldpos03,
            R.drawable.fieldpos03,
            R.drawable.fieldneg03,
            R.drawable.fieldneg03,
            R.drawable.fieldneg03 };

	
	private Integer[] mThumbIds_c3_8 = { R.drawable.fieldpos02,
			R.drawable.fieldpos02,
			R.drawable.fieldpos02,
			R.drawable.fieldpos02,
            R.drawable.fieldpos02,
            R.drawable.fieldpos02,
            R.drawable.fieldpos02,
            R.drawable.fieldpos02,
            R.drawable.fieldneg02,
            R.drawable.fieldneg02 };
	
	private Integer[] mThumbIds_c3_9 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldneg01 };
	
	private Integer[] mThumbIds_c3_10 = { R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
			R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01,
            R.drawable.fieldpos01};
	
	
	
	
	/**
	 * View caching for gridview rendering
	 * 
	 */
	static class ViewHolder
	{
		/**
		 * Looked up once when the layout is inflated and stored as the root view's tag, so later
		 * onCreateView calls skip the findViewById lookups.
		 */
		public TextView	goalView;
		public TextView	stepViewBig;
		public TextView	stepViewSmall;
		public GridView	gridView;
	}
	
	/**
	 * Fragment Methods
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		
		/*
		 * Read saved values (you're back)
		 */
		try
		{
			// If getActivity() is unavailable and the call throws, the method returns here,
			// leaving sharedPrefs null and condition at 0; updateStepView retries the lookup
			// later, and condition 0 is displayed like condition 3.
			sharedPrefs = getActivity().getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS); // shared settings file
		}
		catch (Exception e)
		{
			return;
		}
		// fetch stored values
		daySteps = sharedPrefs.getInt("StepCountDay", 0); // start step count
		// Example: a stored week count of 20000 and a day count of 3000 give weekSteps 23000.
		int savedSteps = sharedPrefs.getInt("StepCountWeek", 0);
		
		// week total includes today's steps
		weekSteps = savedSteps + daySteps;
		
		// Read once here; a condition change in Model takes effect only when a new instance of
		// this fragment is created.
		condition = Model.getInstance().getCondition();
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		if (rootView == null)
		{
			// root view could be null in the case of view pager
			// (this fragment has been removed)
			// reload view from fragment inflater
			rootView = inflater.inflate(R.layout.fragment_step_view_fields, container,
					false);
			// Fresh holder for a newly inflated layout; it is attached to rootView so the branch
			// above is skipped on later calls.
			ViewHolder vh = new ViewHolder();
			vh.goalView = (TextView) rootView.findViewById(R.id.goal);
			vh.stepViewBig = (TextView) rootView.findViewById(R.id.steps_big);
			vh.stepViewSmall = (TextView) rootView.findViewById(R.id.steps_small);
			vh.gridView = (GridView) rootView.findViewById(R.id.gridview);
			rootView.setTag(vh);
		}
		
		// Read back from the tag on every call, whether the layout was just inflated or reused.
		mViewHolder = (ViewHolder) rootView.getTag();
		// The grid is display-only: no scroll bar and no click handling.
		mViewHolder.gridView.setVerticalScrollBarEnabled(false);
		mViewHolder.gridView.setClickable(false);
		
		// Created once and then reused, so the notifyDataSetChanged calls in onStep and onResume
		// go to the same adapter that is attached to the grid.
		if (imageAdapter == null)
		{
			imageAdapter = new ImageAdapter(getActivity());
		}
		
		mViewHolder.gridView.setAdapter(imageAdapter);
		
		return rootView;
	}
	
	/**
	 * Update step view.
	 */
	public void updateStepView()
	{
		// sharedPrefs stays null if the lookup in onCreate failed; it is retried here, and if it
		// fails again the method returns without touching the views.
		if (sharedPrefs == null)
		{
			try
			{
				sharedPrefs = getActivity().getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS); // shared settings file
			}
			catch (Exception e)
			{
				return;
			}
		}
		
		// fetch stored values
		daySteps = sharedPrefs.getInt("StepCountDay", 0); // start step count for the day
		// Both counts are re-read on every call, so weekSteps follows whatever was last written to
		// the preferences file.
		int savedSteps = sharedPrefs.getInt("StepCountWeek", 0);

		// week total includes today's steps
		weekSteps = savedSteps + daySteps;
		
		String weekStepFormatted = Util
				.formatInt(weekSteps);
		// This value turns negative once weekSteps passes the goal, but it is only shown in
		// branches where goalPercent is below 100.
		String goalRemainFormatted = Util
				.formatInt(totalGoalSteps - weekSteps);
		// Integer division truncates: 24999 steps give 49, 25000 and 25499 both give 50, 25500
		// gives 51, and 50000 or more gives 100 or higher.
		int goalPercent = weekSteps * 100
				/ totalGoalSteps;
		
		// Only conditions 0 to 3 are handled; any other value leaves both text views unchanged.
		if (condition == 1)
		{
			// show achieved steps on top and remaining steps in small font
			if (goalPercent < 100)
			{
				mViewHolder.stepViewBig.setText(weekStepFormatted
						+ " Schritte geschafft");
				mViewHolder.stepViewSmall.setText("Noch "
						+ goalRemainFormatted + " Schritte");
			}
			else
			{
				mViewHolder.stepViewBig.setText(weekStepFormatted
						+ " Schritte geschafft");
				mViewHolder.stepViewSmall
						.setText("Gratulation! Du hast dein Wochenziel erreicht!");
			}
		}
		else if (condition == 2)
		{
			
			// show remaining steps on top and achieved steps in small font
			if (goalPercent < 100)
			{
				mViewHolder.stepViewBig.setText("Noch "
						+ goalRemainFormatted + " Schritte");
				mViewHolder.stepViewSmall.setText(weekStepFormatted
						+ " Schritte geschafft");
			}
			else
			{
				// At the goal, condition 2 replaces the remaining-steps line with a fixed message
				// and keeps the achieved count in small font.
				mViewHolder.stepViewBig.setText("Ziel erreicht!");
				mViewHolder.stepViewSmall.setText(weekStepFormatted
						+ " Schritte geschafft");
			}
		}
		else if (condition == 3 || condition == 0)
		{
			// up to half the goal show achieved steps on top, after that remaining steps
			if (goalPercent <= 50)
			{
				// With goalPercent at most 50 (up to 25499 steps because of truncation), the
				// achieved count stays on top.
				mViewHolder.stepViewBig.setText(weekStepFormatted
						+ " Schritte geschafft");
				mViewHolder.stepViewSmall.setText("Noch "
						+ goalRemainFormatted + " Schritte");
			}
			else if (goalPercent > 50 && goalPercent < 100)
			{
				// Reached from goalPercent 51, which is 25500 steps, up to 49999 steps, which
				// gives 99.
				mViewHolder.stepViewBig.setText("Noch "
						+ goalRemainFormatted + " Schritte");
				mViewHolder.stepViewSmall.setText(weekStepFormatted
						+ " Schritte geschafft");
			}
			else
			{
				// From 50000 steps on, the achieved count goes back on top next to the
				// congratulation message.
				mViewHolder.stepViewBig.setText(weekStepFormatted
						+ " Schritte geschafft");
				mViewHolder.stepViewSmall
						.setText("Gratulation! Du hast dein Wochenziel erreicht!");
			}
		}
	}
	
	
	/**
	 * Chooses a grid image array from the condition argument and Model's fieldAchieved, then
	 * stores it in Model. The stage cases match exact multiples of 5000 from 0 to 50000; any other
	 * value, such as 55000 once the week total passes the goal, falls to default and gets the full
	 * grid. A condition outside 0 to 3 leaves Model's array unchanged.
	 */
	public void setFieldImageIds(int condition) {
		
		switch (condition) {
		
		// Condition 0 uses the c3 arrays, in line with updateStepView treating 0 like 3.
		case 0:
			
			switch (Model.getInstance().getFieldAchieved()) {
			
			case 0 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_0);
				break;
			case 5000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_1);
				break;
			case 10000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_2);
				break;
			case 15000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_3);
				break;
			case 20000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_4);
				break;
			case 25000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_5);
				break;
			case 30000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_6);
				break;
			case 35000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_7);
				break;
			case 40000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_8);
				break;
			case 45000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_9);
				break;
			case 50000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_10);
				break;
			
			default:
				Model.getInstance().setFieldImageIds(mThumbIds_c3_10);
				break;
			}
			
			break;
		
		// Condition 1 picks from the c1 arrays by stage.
		case 1:
			
			switch (Model.getInstance().getFieldAchieved()) {
			
			case 0 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_0);
				break;
			case 5000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_1);
				break;
			case 10000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_2);
				break;
			case 15000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_3);
				break;
			case 20000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_4);
				break;
			case 25000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_5);
				break;
			case 30000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_6);
				break;
			case 35000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_7);
				break;
			case 40000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_8);
				break;
			case 45000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_9);
				break;
			case 50000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c1_10);
				break;
			
			default:
				Model.getInstance().setFieldImageIds(mThumbIds_c1_10);
				break;
			}
			
			break;
		
		// Condition 2 picks from the c2 arrays by stage.
		case 2:
			
			switch (Model.getInstance().getFieldAchieved()) {
			
			case 0 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_0);
				break;
			case 5000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_1);
				break;
			case 10000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_2);
				break;
			case 15000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_3);
				break;
			case 20000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_4);
				break;
			case 25000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_5);
				break;
			case 30000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_6);
				break;
			case 35000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_7);
				break;
			case 40000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_8);
				break;
			case 45000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_9);
				break;
			case 50000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c2_10);
				break;
			
			default:
				Model.getInstance().setFieldImageIds(mThumbIds_c2_10);
				break;
			}
			
			break;
		
		// Condition 3 picks from the c3 arrays by stage.
		case 3:
			
			switch (Model.getInstance().getFieldAchieved()) {
			
			case 0 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_0);
				break;
			case 5000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_1);
				break;
			case 10000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_2);
				break;
			case 15000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_3);
				break;
			case 20000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_4);
				break;
			case 25000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_5);
				break;
			case 30000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_6);
				break;
			case 35000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_7);
				break;
			case 40000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_8);
				break;
			case 45000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_9);
				break;
			case 50000 :
				Model.getInstance().setFieldImageIds(mThumbIds_c3_10);
				break;
			
			default:
				Model.getInstance().setFieldImageIds(mThumbIds_c3_10);
				break;
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Called through Model's step listener list. The body only runs while Model reports this
	 * instance as the active fragment, so other registered instances ignore the step.
	 */
	@Override
	public void onStep()
	{
		// need to check for current active fragment
		// Forwarding listener calls to all Fragments
		// (this could be a performace problem)
		if (Model.getInstance().getActiveFragment() == this) {
			
			// Re-reads the preferences first, so weekSteps is current before it is compared with
			// the stored stage.
			updateStepView();
			
			// When the week total falls below the stage, for example stage 20000 with weekSteps
			// 3000, the stage goes back to 0 and the grid is redrawn empty before the loop below
			// rebuilds it.
			if (weekSteps < Model.getInstance().getFieldAchieved()) {
				Model.getInstance().setFieldAchieved(0);
				setFieldImageIds(condition);
				imageAdapter.notifyDataSetChanged();
			}

			// light up one more field for each completed block of stepsPerField
			while (weekSteps >= Model.getInstance().getFieldAchieved() + stepsPerField) {
								
				// Each pass adds one block and redraws, so the grid moves through every stage in
				// turn. For example, weekSteps 12000 with stage 5000 moves to 10000 and stops,
				// because 15000 is more than 12000. The stage keeps climbing past 50000 as
				// weekSteps does, and setFieldImageIds then uses its default full grid.
				Model.getInstance().setFieldAchieved(Model.getInstance().getFieldAchieved() + stepsPerField);
				setFieldImageIds(condition);
				imageAdapter.notifyDataSetChanged();
				
			}
			
		}
		
		
	}
	
	

	
	@Override
	public void passValue()
	{
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// register listeners
		Model.getInstance().addMyStepListener(this);
		// Refreshes the texts and weekSteps before the stage checks below rely on it.
		updateStepView();
		
		// The week total can fall below the stored stage, for example after the week count is
		// cleared. Restart from zero so the images below are rebuilt from stage 0.
		if (weekSteps < Model.getInstance().getFieldAchieved()) {
			Model.getInstance().setFieldAchieved(0);
		}

		// Images are chosen when Model has no array yet (its first entry is null) or when the
		// stage is 0; otherwise the array already stored in Model is kept for the current stage.
		// Model.getFieldImageIds() must return a non-null array here, or the index access throws.
		if (Model.getInstance().getFieldImageIds()[0] == null || Model.getInstance().getFieldAchieved() == 0) {
			setFieldImageIds(condition);
		}
		
		// As in onStep, >= is used. With weekSteps 15000 and fieldAchieved 0, it steps through
		// 5000, 10000 and 15000, lighting three fields. With 12000 it stops at 10000.
		while (weekSteps >= Model.getInstance().getFieldAchieved() + stepsPerField) {
			
			Model.getInstance().setFieldAchieved(Model.getInstance().getFieldAchieved() + stepsPerField);
			
			setFieldImageIds(condition);
			
			// Tells the grid to redraw after each advance, using the adapter created in
			// onCreateView.
			imageAdapter.notifyDataSetChanged();
			
			
		}
		
	}
	
}
