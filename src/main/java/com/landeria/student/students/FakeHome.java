/*
 * An empty activity adding nothing to Activity's default behaviour.
 */
package com.landeria.student.students;

import android.app.Activity;

public class FakeHome extends Activity {
}
