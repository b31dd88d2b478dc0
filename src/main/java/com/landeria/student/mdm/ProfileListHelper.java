/*
 * Keeps a set of profile file names under PROFILE_LIST in the "ESCHOOLTAB" preferences. Adding and
 * removing read the stored set, change a copy, and write the whole set back through
 * updateProfileList with a synchronous commit. getProfileList returns the stored set as read.
 */
package com.landeria.student.mdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ProfileListHelper {
    public static final String PROFILE_LIST = "PROFILE_LIST";

    public static void addToProfileList(final Context context, String addFileName){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        // a copy: the stored set itself must not change, or commit finds nothing to write
        HashSet<String> profileList = new HashSet<>(sharedPreferences.getStringSet(PROFILE_LIST, new HashSet<String>()));
        // Adding a name already present leaves the set unchanged, but the set is still written
        // back.
        profileList.add(addFileName);
        updateProfileList(context, profileList);
    }

    public static void removeFromProfileList(final Context context, String removeFileName){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        HashSet<String> profileList = new HashSet<>(sharedPreferences.getStringSet(PROFILE_LIST, new HashSet<String>()));
        // Removing an absent name leaves the set unchanged, and the commit still runs.
        profileList.remove(removeFileName);
        updateProfileList(context, profileList);
    }

    public static Set<String> getProfileList(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        // An empty set is returned when nothing has been stored. The returned set should not be
        // modified, for the reason given in addToProfileList.
        Set<String> profileList = sharedPreferences.getStringSet(PROFILE_LIST, new HashSet<String>());
        Log.d("ProfileList", profileList.toString());
        return profileList;
    }

    private static void updateProfileList(Context context, HashSet<String> profileList){
        SharedPreferences.Editor editor = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE).edit();
        editor.putStringSet(PROFILE_LIST, profileList);
        // commit writes before returning, so a following getProfileList sees the new set.
        editor.commit();
        Log.d("ProfileList", profileList.toString());
    }
}
