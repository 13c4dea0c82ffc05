/*
 * Lets the user pick an alarm time and a snooze option on a working copy of the stored alarm. It
 * then asks, through one of three dialogs, whether to set, update or cancel that alarm. setAlarm
 * cancels any pending alarm, runs scheduleAlarm and writes the settings back to AppData.
 * scheduleAlarm picks the next occurrence of the chosen hour and minute and saves the voice file
 * and snooze flag to shared preferences for AlarmDialogActivity. It then asks AlarmManager to
 * launch that activity at that moment.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.co.d3p.dreamclock00.amane.data.AlarmSettings;
import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.CatalogData;
import jp.co.d3p.dreamclock00.amane.data.DateTime;
import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;

public class AlarmActivity extends Activity {

    /**
     * Working copy of AppData's alarm, filled in onCreate. Edits here leave the stored alarm
     * untouched until something copies it back, as setAlarm does.
     */
    AlarmSettings alarm = null;
    
    /**
     * Writes each number followed by its unit string, so hour 7 shows as 7 plus the R.string.hour
     * text.
     */
    void showTime(int hour, int minute) {
        
        TextView textView = (TextView)findViewById(R.id.alarm_hour);
        if (textView != null) {
            textView.setText(Integer.toString(hour));
            textView.append(ResourceHelper.getString(this, R.string.hour));
        }

        textView = (TextView)findViewById(R.id.alarm_minute);
        if (textView != null) {
            textView.setText(Integer.toString(minute));
            textView.append(ResourceHelper.getString(this, R.string.minute));
        }       
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.alarm);

        AppData appData = DreamClockApplication.getAppData();
        alarm           = new AlarmSettings();
        // Copied so that picker changes stay off the saved alarm until the user confirms.
        alarm.copyFrom(appData.getAlarm());
        showTime(alarm.getTime().getHour(), alarm.getTime().getMinute());

        TimePicker timePicker = (TimePicker)findViewById(R.id.alarm_time_picker);

        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(alarm.getTime().getHour());
            timePicker.setCurrentMinute(alarm.getTime().getMinute());
        }

        //  アラームがセットされているかどうかでアラームのチェックボックスを有効、無効にする
        CheckBox checkBox = (CheckBox)findViewById(R.id.alarm_checkbox);
        // With no alarm set, the box is disabled and unchecked, so it can only untick an alarm
        // that already exists. onClickDecideButton reads its state only in that case.
        if (checkBox != null) {
            if (DreamClockApplication.getAppData().getAlarm().enabled == false) {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            }
            else
            {
                checkBox.setChecked(true);
            }
        }
        
        CheckBox snoozeCheckbox = (CheckBox)findViewById(R.id.snooze_checkbox);
        if (snoozeCheckbox != null)
            snoozeCheckbox.setChecked(alarm.snooze);
            
        // The listener is attached after setChecked, so the initial state does not reach it; the
        // time picker below follows the same order.
        if (snoozeCheckbox != null)
            snoozeCheckbox.setOnCheckedChangeListener(new SnoozeCheckListener(this));
            
        if (timePicker != null)
            timePicker.setOnTimeChangedListener(new TimeChangeListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        if (id == 0) {
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.set_alarm_dialog_title)
                .setMessage(R.string.set_alarm_dialog_message)
                .setPositiveButton(R.string.set_alarm_dialog_yes, new SetAlarmYesListener(this))
                .setNegativeButton(R.string.set_alarm_dialog_no, null)
                .create();
        } else if (id == 1) {
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_alarm_dialog_title)
                .setMessage(R.string.update_alarm_dialog_message)
                .setPositiveButton(R.string.update_alarm_dialog_yes, new UpdateAlarmYesListener(this))
                .setNegativeButton(R.string.update_alarm_dialog_no, null)
                .create();
        } else if (id == 2) {
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.cancel_alarm_dialog_title)
                .setMessage(R.string.cancel_alarm_dialog_message)
                .setPositiveButton(R.string.cancel_alarm_dialog_yes, new CancelAlarmYesListener(this))
                .setNegativeButton(R.string.cancel_alarm_dialog_no, null)
                .create();
        }

        return dialog;
    }

    public void onClickBackButton(View target) {
        finish();
    }
    
    /**
     * Chooses the dialog from the stored alarm, not the working copy. No alarm set gives 0; an
     * alarm set with the box checked gives 1; an alarm set with the box unchecked gives 2. Nothing
     * is shown if the checkbox view is missing.
     */
    public void onClickDecideButton(View target) {
		// 現在アラームがセットされているかを確認し、それに応じたダイアログを表示
    	 
    	  CheckBox checkBox = (CheckBox)findViewById(R.id.alarm_checkbox);
              
    	  if (checkBox != null)
    	  {
    		  AppData appData =  DreamClockApplication.getAppData();
    		  if (appData.getAlarm().enabled == false) 
    		  {
    				
    				//アラーム設定のダイアログを表示
    				showDialog(0);
    				
    			}
    		  else
    			{
    			//既にアラームがセットされている場合
    			//チェックボックスがチェックされているかどうかを確認
    			  
    			  //チェックが入っている場合
    			  if(appData.getAlarm().enabled == true && checkBox.isChecked() == true)
    				  // アラーム更新のダイアログの表示
    				  showDialog(1);
    			  else
    			  //チェックが入っていない場合
    	    			// アラーム設定キャンセルのダイアログを表示
        				showDialog(2);
    			}
    	  }
    	  
    }

    /**
     * Schedules one wake-up for the next time the clock shows the alarm's hour and minute. It also
     * records that date and the catalog's voice count on the passed alarm.
     */
    static void scheduleAlarm(Context context, AlarmSettings alarm) {

        DateTime nowDate = new DateTime(Calendar.getInstance().getTimeInMillis());
                
        int year, month, day;

        int nowHour = nowDate.getHour();
        int nowMinute = nowDate.getMinute();

        DateTime targetDate;
        // Uses today only when the alarm time is strictly later than now by hour and minute; an
        // equal minute goes to tomorrow. At 07:30, an alarm of 07:31 fires today, while one of
        // 07:30 or 06:00 fires tomorrow.
        if ((nowHour < alarm.getTime().getHour()) ||
            ((nowHour == alarm.getTime().getHour()) &&
             (nowMinute < alarm.getTime().getMinute()))) {

            year = nowDate.getYear();
            month = nowDate.getMonth();
            day = nowDate.getDay();

            targetDate = 
                new DateTime(
                    year,
                    month, 
                    day,
                    alarm.getTime().getHour(),
                    alarm.getTime().getMinute());                          
        } else {

            // Tomorrow's year, month and day come from adding one day in milliseconds to now.
            DateTime nextDate = new DateTime(
                            nowDate.getTimeInMillis() + AlarmManager.INTERVAL_DAY);

            year = nextDate.getYear();
            month = nextDate.getMonth();
            day = nextDate.getDay();

            targetDate = 
                new DateTime(
                    year, 
                    month, 
                    day, 
                    alarm.getTime().getHour(),
                    alarm.getTime().getMinute());
        }

        long delay = targetDate.getTimeInMillis() - nowDate.getTimeInMillis();

        CatalogData catalogData =
            DreamClockApplication.getCatalog();
        // The call info is looked up by the alarm's hour, so the stored voice depends on the hour
        // chosen.
        PhoneCallInfo info = 
            CatalogData.getCallInfo(alarm.getTime().getHour());
        int maxVoice = catalogData.getVoiceCount();
        String soundFileName = info.getSoundFileName();

        Calendar cl = Calendar.getInstance();

        // The trigger time is the delay added to a second clock reading, not targetDate's own
        // value.
        DateTime dateTime = new DateTime(delay + cl.getTimeInMillis());

        // 設定したアラーム時刻のエポックミリ秒を取得
        long alarmTime = dateTime.getTimeInMillis();

        // Written with commit before the alarm is set. AlarmDialogActivity reads alarm_voice and
        // snooze from this same preference file when the alarm fires. The sound name passes
        // through replaceExtension with caf and mp3 first.
        SharedPreferences pref = context.getSharedPreferences(
            ResourceHelper.getString(context, R.string.preference_name), 
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("alarm_voice", ResourceHelper.replaceExtension(soundFileName, "caf", "mp3"));
        editor.putBoolean("snooze", alarm.snooze);
        editor.commit();
        
        Intent intent =
            new Intent(context, AlarmDialogActivity.class);
        // NEW_TASK is required to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code and intent are the same on every call, so each call yields a matching
        // PendingIntent. AlarmManager.set therefore replaces an earlier alarm for it instead of
        // adding a second.
        PendingIntent pending =
            PendingIntent.getActivity(context, 0, intent, 0);
        
        AlarmManager alarmManager =
            (AlarmManager)context.getSystemService(
                    Context.ALARM_SERVICE);
        
        // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pending);

        // Runs after the date branch, so the stored date is the day actually chosen, today or
        // tomorrow.
        alarm.getTime().setYear(year);     
        alarm.getTime().setMonth(month);
        alarm.getTime().setDay(day);
        alarm.voiceCount = maxVoice;
    }

    /**
     * Order matters: cancel the old alarm, then schedule the new one, which fills in the date and
     * voice count on alarm. Only then mark it enabled, copy it into AppData and save, so the saved
     * settings include what scheduleAlarm set.
     */
    public static void setAlarm(Context context, AlarmSettings alarm) {
        AppData appData =  DreamClockApplication.getAppData();
        appData.cancelAlarm(context, false);
        
        scheduleAlarm(context, alarm);
     
        alarm.enabled = true;
        appData.getAlarm().copyFrom(alarm);

        appData.save(context);
    }
}
