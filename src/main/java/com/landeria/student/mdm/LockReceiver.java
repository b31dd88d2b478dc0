/*
 * Shows one of two short toasts depending on which reminder action was broadcast. The text comes
 * from the prohibit and prohibit_2 string resources, and any other action is ignored.
 */
package com.landeria.student.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.landeria.student.R;

public class LockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.avrio.eschooltab.LockRemind")){
            Toast.makeText(context, context.getResources().getString(R.string.prohibit), Toast.LENGTH_SHORT).show();
        }
        else if(intent.getAction().equals("com.avrio.eschooltab.SingleLockRemind")){
            Toast.makeText(context, context.getResources().getString(R.string.prohibit_2), Toast.LENGTH_SHORT).show();
        }
    }
}
