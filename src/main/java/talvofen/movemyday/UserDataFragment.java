package talvofen.movemyday;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dbLogger.DbLogger;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Sets user specific parameters to activate a gender and user characteristic driven
 * adaption of goals and achievements.
 */
public class UserDataFragment extends Fragment {

	/** The root view */
	private View rootView;
	/** Gender radio buttons */
	private RadioGroup radioGroupSex;
	/** Expertise radio buttons */
	private RadioGroup radioGroupExpertise;
	/** Gender, male radio button */
	private RadioButton radioMale;
	/** Gender, female radio button */
	private RadioButton radioFemale;
	/** Expertise, yes radio button */
	private RadioButton radioExpertise;
	/** Expertise, no radio button */
	private RadioButton radioNoExpertise;
	/** Year of birth input field */
	private EditText textYearOfBirth;
	/** Year of birth value */
	private int yearOfBirth = -1;
	/** Gender value */
	private int sex = -1;
	/** Expertise value */
	private int expertise = -1;
	/** Start date in mills */
	private long startUsage;
	/** Condition the user is assigned to */
	private int condition;
	/** The users id */
	String userID;
	/** Logger */
	public Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Only looks up the views; listeners are attached in onStart and stored values are loaded in
	 * onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout
		rootView = inflater.inflate(R.layout.fragment_user_data, container, false);

		// Initialize gui elements
		radioGroupSex = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
		radioGroupExpertise = (RadioGroup) rootView.findViewById(R.id.radioGroup2);

		radioMale = (RadioButton) rootView.findViewById(R.id.radio0);
		radioFemale = (RadioButton) rootView.findViewById(R.id.radio1);

		radioExpertise = (RadioButton) rootView.findViewById(R.id.radio2);
		radioNoExpertise = (RadioButton) rootView.findViewById(R.id.radio3);

		textYearOfBirth = (EditText) rootView.findViewById(R.id.editText1);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Radio changed listener
		RadioGroup.OnCheckedChangeListener onCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// One listener serves both groups, which works because the four button ids are
				// distinct. Sex is stored as 1 for radioMale and 2 for radioFemale, expertise as 1
				// for yes and 2 for no, and -1 means nothing was chosen.
				switch (checkedId) {
				case R.id.radio0:
					sex = 1;
					break;
				case R.id.radio1:
					sex = 2;
					break;
				case R.id.radio2:
					expertise = 1;
					break;
				case R.id.radio3:
					expertise = 2;
					break;
				}
			}
		};
		// Set the listener to the respective radio group
		radioGroupSex.setOnCheckedChangeListener(onCheckedChangedListener);
		radioGroupExpertise.setOnCheckedChangeListener(onCheckedChangedListener);

		textYearOfBirth.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				try {
					// Gets the entered birth year
					yearOfBirth = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					// Empty or non-numeric text resets the year to -1, the same value used for
					// "not set".
					yearOfBirth = -1;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retrieves the user id
		userID = Model.getInstance().getUserId();
		// Gets the user data from the database
		Database db = Database.getInstance(getActivity());
		ArrayList<Object> userData = db.getUserData(userID);
		// Checks if the database holds user characteristics data
		if (userData != null) {
			// userData has fixed positions: 0 sex, 1 expertise, 2 year of birth, 3 start of usage
			// as Long, 4 condition. The casts below depend on these types.
			if (userData.get(0) != null) {
				sex = (Integer) userData.get(0);
				// Codes other than 1 or 2 are kept in sex but leave both buttons as they were.
				if (sex == 1) {
					radioMale.setChecked(true);
					radioFemale.setChecked(false);
				} else {
					if (sex == 2) {
						radioMale.setChecked(false);
						radioFemale.setChecked(true);
					}
				}
			}

			if (userData.get(1) != null) {
				expertise = (Integer) userData.get(1);
				if (expertise == 1) {
					radioExpertise.setChecked(true);
					radioNoExpertise.setChecked(false);
				} else {
					if (expertise == 2) {
						radioExpertise.setChecked(false);
						radioNoExpertise.setChecked(true);
					}
				}
			}

			if (userData.get(2) != null) {
				yearOfBirth = (Integer) userData.get(2);
				// Only a positive year is shown, so -1 leaves the field empty. setText also fires
				// the watcher, which parses the same value again.
				if (yearOfBirth > 0) {
					textYearOfBirth.setText(String.valueOf(yearOfBirth));
				}
			}

			// Start of usage and condition are not editable here; they are only carried so that
			// onPause writes them back. Without stored data they stay 0.
			if (userData.get(3) != null) {
				startUsage = (Long) userData.get(3);
			}

			if (userData.get(4) != null) {
				condition = (Integer) userData.get(4);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the user data in the data base
		try {
			Database db = Database.getInstance(getActivity());
			// A database failure is only logged; the usage log below runs regardless.
			db.setUserData(userID, sex, expertise, yearOfBirth, startUsage, condition, Model.getInstance()
					.getSensorType());
		} catch (Exception e) {
			logger.severe("onPause(): " + e.toString());
		}
		// Gets the SharedPreferences file
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
		// Gets the wake lock state
		int wakeLockSettings = sharedPrefs.getInt("WakeLockSettings", 1);
		// Stays empty if the package lookup fails.
		String versionName = "";
		// Gets the app version name
		try {
			PackageInfo pInfo = Model.getInstance().getMainActivity().getPackageManager()
					.getPackageInfo(Model.getInstance().getMainActivity().getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.severe("onCreateView(), pInfo: " + e.toString());
		}
		// Log the user data including the version name
		DbLogger.logUserData(userID, yearOfBirth, sex, expertise, condition, Model.getInstance().getSensorType(),
				wakeLockSettings, versionName);
	}
}
