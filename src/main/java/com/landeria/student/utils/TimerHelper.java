/*
 * Schedules one exact wake-up alarm at an hour and minute of today that broadcasts to
 * TimerReceiver, and keeps a JSON copy of it under ACTION_TIMER_OBJECT in the "ESCHOOLTAB"
 * preferences. createActionAlarm builds the alarm from a command's "unlocktime",
 * createActionAlarmFromTimerObject re-arms a stored TimerObject, and removeActionTimer cancels the
 * alarm and blanks the copy, which getTimerObjectFromPref then reads as null. Each save overwrites
 * the one stored timer. The remaining methods add time since boot to stored boot or server
 * timestamps.
 */
package com.landeria.student.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.landeria.student.mdm.TimerObject;
import com.landeria.student.mdm.TimerReceiver;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerHelper {

	/**
	 * Shared by every alarm built here; cancelling or replacing an alarm matches on this code plus
	 * the intent's action and target, not its extras.
	 */
	public static int timerRequestCode = 0x3FB1;
	
	public static long getCurrentTime(){
		return System.currentTimeMillis();
	}
	
	public static long getElapsedTimeSinceBoot(){
		return SystemClock.elapsedRealtime();
	}
	
	public static long getTimeAtBoot(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		return sharedPreferences.getLong("time_at_boot", 0);
	}
	
	public static long getTimeAtLastPowerOff(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		return sharedPreferences.getLong("time_at_last_power_off", 0);
	}
	
	public static long getCurrentTimeByBootTime(Context context){
		// Example: a stored boot time of 1,000,000 ms plus 5,000 ms uptime gives 1,005,000; with
		// nothing stored the result is the uptime alone.
		return getTimeAtBoot(context) + getElapsedTimeSinceBoot();
	}
	
	public static boolean checkBootTimeCorrectness(Context context){
		// False when neither value is stored, since both default to 0.
		return getTimeAtBoot(context) > getTimeAtLastPowerOff(context);
	}
	
	public static long getServerTimeAtBoot(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		return sharedPreferences.getLong("server_time_at_boot", 0);
	}
	
	public static long getCurrentTimeByServerTimeAt(Context context){
		return getServerTimeAtBoot(context) + getElapsedTimeSinceBoot();
	}
	
	public static void saveActionTimer(TimerObject obj, Context context){
		final SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("ACTION_TIMER_OBJECT", obj.toJSONString());
		editor.commit();
	}
	
	public static void removeActionTimer(String action, Context context){
		final SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);		
		Editor editor = sharedPreferences.edit();
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TimerReceiver.class);
		intent.setAction(action);
		
		// Built with the same code, action and target as the armed alarm, so it matches that alarm
		// even though the extras are absent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, timerRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Remove alarm
		Log.d("Timer", "remove timer");
		pendingIntent.cancel();
		alarmManager.cancel(pendingIntent);
		
		// Blanked rather than removed, so getTimerObjectFromPref returns null.
		editor.putString("ACTION_TIMER_OBJECT", "");
		editor.commit();
	}
	
	public static TimerObject getTimerObjectFromPref(Context context){
		final SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		
		String str = sharedPreferences.getString("ACTION_TIMER_OBJECT", "");
		Log.d("Timer", "Timer Obj str: " + str);
		if(str.isEmpty()){
			return null;
		}else{
			return TimerObject.stringToObject(str);
		}
	}
	
	public static void createActionAlarmFromTimerObject(Context context, TimerObject timerObject){
		// Get alarm manager service
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, TimerReceiver.class);
		intent.setAction(timerObject.action);
		intent.putExtra("time_command_extra", timerObject.extra);
		intent.putExtra("hour", timerObject.hour);
		intent.putExtra("minute", timerObject.minute);
		
		// FLAG_UPDATE_CURRENT puts the newest extras into an existing matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, timerRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Date, seconds and milliseconds stay those of the current time. Example: at 14:05:42 with
		// hour 7 and minute 30, the trigger is today at 07:30:42.
		calendar.set(Calendar.HOUR_OF_DAY, timerObject.hour);
		calendar.set(Calendar.MINUTE, timerObject.minute);
		Log.d("Timer", "Hour: "+timerObject.hour);
		Log.d("Timer", "Minute: "+timerObject.minute);
		Log.d("Timer", "TimerObject: "+timerObject.toJSONString());
		Log.d("Timer", "Calendar: "+calendar.toString());
		
		// From KitKat on, set() may be delivered late, so setExact keeps the trigger time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}else{
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}
		
		saveActionTimer(timerObject, context);
	}
	
	public static void createActionAlarm(Context context, String action, JSONObject json){
		Intent intent = null;
		PendingIntent pendingIntent = null;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		intent = new Intent(context, TimerReceiver.class);
		intent.setAction(action);
		// Only the whole command goes into the intent as an extra; no hour or minute extras are
		// added here.
		intent.putExtra("time_command_extra", json.toString());
		pendingIntent = PendingIntent.getBroadcast(context, timerRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		int hour, minute;
		try {
			// A missing "unlocktime" throws JSONException, which is caught below, so nothing is
			// scheduled or saved.
			String unlocktime = json.getString("unlocktime");

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			String[] segments = unlocktime.split(":");
			// Example: "07:30" gives 7 and 30; "0730" is a single segment, so the method ends
			// without scheduling.
			if (segments.length >= 2) {
				String hourString = segments[0];
				String minuteString = segments[1];
				try {
					hour = Integer.parseInt(hourString);
					minute = Integer.parseInt(minuteString);
				} catch (Exception ex) {
					// A non-numeric part ends the method silently with no alarm set.
					return;
				}
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				}else{
					alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				}
				
				// Saved only after the alarm is armed, overwriting any earlier stored timer.
				saveActionTimer(new TimerObject(action, hour, minute, json.toString()), context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
