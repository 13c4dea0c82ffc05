/*
 * Edits the month and day of the stored birthday on a working copy and writes it back when the
 * back button is pressed. Before Honeycomb, a DatePicker with a fixed year is shown. From
 * Honeycomb on, a row of two NumberPickers is shown, and their text fields get a max-value filter.
 * onMonthChanged and onDayChanged keep the copy, the day picker's limits and the labels in step,
 * and they expect the day picker at index 1 of pickerRow.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.DateTime;

public class BirthdayActivity extends Activity {
    
	/**
	 * Month is stored 0-based, with 0 for January, and day 1-based. showDate adds 1 to the month
	 * for display.
	 */
	DateTime birthday = null;
	/**
	 * Built only on Honeycomb and later and null otherwise, which is why the change handlers check
	 * the version first.
	 */
	LinearLayout pickerRow = null;

	// n月の最終日を返す
	private static int daysInMonth(int month) {
		Calendar cl = Calendar.getInstance();
		cl.set(2012, month - 1, 1);
		return cl.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Checks direct children only and returns the first EditText found, or null.
	 */
	private static EditText findEditText(ViewGroup parent) {
		EditText result = null;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof EditText) {
				result = (EditText)v;
				break;
			}
		}
		return result;
	}

	final void showDate(int month, int day) {
    	TextView textView = (TextView)findViewById(R.id.birthday_month);
        if (textView != null) {
            textView.setText(Integer.toString(month + 1));
            textView.append(ResourceHelper.getString(this, R.string.month));
        }    	
    	textView = (TextView)findViewById(R.id.birthday_day);
        if (textView != null) {
            textView.setText(Integer.toString(day));
            textView.append(ResourceHelper.getString(this, R.string.day));
        }       	
    }

	// 月が変更されたとき、日の上限を合わせて表示を更新する
	void onMonthChanged(int month) {
		// month arrives 1-based. The day is clamped to the new month's length, so 31 March
		// switched to month 4 becomes 30 April. The day picker's maximum and input filter then
		// follow that length.
		int max = daysInMonth(month);
		birthday.setMonth(month - 1);
		birthday.setDay(Math.min(birthday.getDay(), max));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View v = pickerRow.getChildAt(1);
			if (v instanceof NumberPicker) {
				NumberPicker dayPicker = (NumberPicker)v;
				dayPicker.setMaxValue(max);
				EditText dayEditText = findEditText(dayPicker);
				if (dayEditText != null) {
					dayEditText.setFilters(new InputFilter[] {
						new MaxValueInputFilter(this, max)});
				}
			}
		}
		showDate(birthday.getMonth(), birthday.getDay());
	}

	// 日が変更されたとき、ピッカーと表示を更新する
	void onDayChanged(int day) {
		birthday.setDay(day);
		// Pushes the day back into the day picker so it shows the same value as the copy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View v = pickerRow.getChildAt(1);
			if (v instanceof NumberPicker) {
				((NumberPicker)v).setValue(day);
			}
		}
		showDate(birthday.getMonth(), day);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the soft keyboard hidden on entry, even though the pickers contain text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.birthday);
        
        AppData appData =  DreamClockApplication.getAppData();        
		birthday = new DateTime();
		birthday.copyFrom(appData.getBirthday());        
        showDate(birthday.getMonth(), birthday.getDay());
        
		// 月日の選択を行うピッカーを表示
        FrameLayout pickerHolder = (FrameLayout)findViewById(R.id.birthday_picker_holder);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && pickerHolder != null)
        {        
        	DatePicker datePicker = new DatePicker(this);
        	
        	((ViewGroup)datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
        	
        	datePicker.init(2012, birthday.getMonth(), birthday.getDay(), new DatePickerChangeListener(this));
        	
        	pickerHolder.addView(datePicker, 
        			new FrameLayout.LayoutParams(        					
        					ViewGroup.LayoutParams.WRAP_CONTENT,
        					ViewGroup.LayoutParams.WRAP_CONTENT,
        					Gravity.CENTER
        			));      	
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && pickerHolder != null){
        		
        	pickerRow = new LinearLayout(this);
        	pickerRow.setOrientation(LinearLayout.HORIZONTAL);

        	// 月選択
        	NumberPicker monthPicker = new NumberPicker(this);
        	// The picker is 1-based while birthday's month is 0-based, hence the +1 here and month
        	// - 1 in onMonthChanged.
        	monthPicker.setMinValue(1);
        	monthPicker.setMaxValue(12);
            monthPicker.setValue( birthday.getMonth() + 1);        	
        	monthPicker.setOnValueChangedListener(new MonthChangeListener(this));

            EditText monthEditText = findEditText(monthPicker);            
            if (monthEditText != null) {
                // Both text fields finish editing with a Done action, which their editor action
                // listeners handle.
                monthEditText.setFilters(new InputFilter[] {
                	new MaxValueInputFilter(this, 12)});
                monthEditText.setImeOptions(
                    EditorInfo.IME_ACTION_DONE);
                monthEditText.setOnEditorActionListener(
                		new MonthEditorActionListener(this));                
            }    
        	
        	// 日付選択
            NumberPicker dayPicker = new NumberPicker(this);
            // The day range starts at the stored month's length, for example 29 when February is
            // stored.
            int max = daysInMonth( birthday.getMonth() + 1);
            dayPicker.setFormatter(new DayFormatter(this));
        	dayPicker.setMinValue(1);        	
        	dayPicker.setMaxValue(max);
        	dayPicker.setValue(birthday.getDay());
        	dayPicker.setOnValueChangedListener(new DayChangeListener(this));
            
        	EditText dayEditText = findEditText(dayPicker);
            if (dayEditText != null) {
                dayEditText.setFilters(new InputFilter[] {
                    new MaxValueInputFilter(this, max)});
                dayEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                dayEditText.setOnEditorActionListener(
                		new DayEditorActionListener(this));                
            }    	
            
        	// The explicit indices 0 and 1 matter, because onMonthChanged and onDayChanged fetch
        	// the day picker with getChildAt(1). The equal weights split spare width between the
        	// two pickers.
        	pickerRow.addView(monthPicker, 0,new LinearLayout.LayoutParams(  
        		LinearLayout.LayoutParams.WRAP_CONTENT,  
        		LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));  
        	pickerRow.addView(dayPicker, 1,new LinearLayout.LayoutParams(  
            		LinearLayout.LayoutParams.WRAP_CONTENT,  
            		LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));  

                                
        	pickerHolder.addView(pickerRow, 
        			new FrameLayout.LayoutParams(        					
        					ViewGroup.LayoutParams.WRAP_CONTENT,
        					ViewGroup.LayoutParams.WRAP_CONTENT,
        					Gravity.CENTER
        			));        	
        }
    }

 public void onClickBackButton(View target) {
	 
        AppData appData =  DreamClockApplication.getAppData();
        // Saves AppData only when the date differs, but sets birthday_saved on every exit through
        // this button.
        if (!birthday.isSameDate(appData.getBirthday())) 
        {
        	appData.getBirthday().copyFrom(birthday);
        	appData.save(this);
        }
        
        SharedPreferences pref = getSharedPreferences(ResourceHelper.getString(this, R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("birthday_saved", true);
        editor.commit();
        
        finish();
    }
}
