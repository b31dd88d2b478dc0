/*
 * Holds one scheduled action: an action name, hour, minute and extra text. It converts to and from
 * a JSON string with fixed ACTION_TIMER_* keys, so toJSONString output can be read back by
 * stringToObject.
 */
package com.landeria.student.mdm;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerObject {
    public int hour;
    public int minute;
    public String action;
    public String extra;

    public TimerObject(String action, int hour, int minute, String extra){
        this.action = action;
        this.hour = hour;
        this.minute = minute;
        this.extra = extra;
        // A null extra is stored as an empty string, so the extra key is always written.
        if(extra == null) this.extra = "";
    }

    public String toJSONString(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ACTION_TIMER_ACTION", action);
            jsonObject.put("ACTION_TIMER_HOUR", hour);
            jsonObject.put("ACTION_TIMER_MINUTE", minute);
            if(extra==null) extra = "";
            jsonObject.put("ACTION_TIMER_EXTRA",extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns null when the text is not valid JSON or lacks any of the four keys. For example,
     * {"ACTION_TIMER_ACTION":"unlock","ACTION_TIMER_HOUR":8,"ACTION_TIMER_MINUTE":30,"ACTION_TIMER_EXTRA":""}
     * gives action unlock at hour 8, minute 30.
     */
    public static TimerObject stringToObject(String jsonString){
        try {
            JSONObject object = new JSONObject(jsonString);
            String action = object.getString("ACTION_TIMER_ACTION");
            int hour = object.getInt("ACTION_TIMER_HOUR");
            int minute = object.getInt("ACTION_TIMER_MINUTE");
            String extra = object.getString("ACTION_TIMER_EXTRA");
            return new TimerObject(action, hour, minute, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
