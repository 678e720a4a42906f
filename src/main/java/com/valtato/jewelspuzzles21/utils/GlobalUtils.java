/*
 * Static Android helpers: convertDip scales dip values to pixels using resources cached by init,
 * so init must run first; getOrientation compares display width to height, and both startActivity
 * overloads launch the target class with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.valtato.jewelspuzzles21.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Display;

public class GlobalUtils {

 /**
  * Stays null until init runs.
  */
 private static Resources mResources;
 public static int convertDip(int dwSize) {
  // The int cast truncates, e.g. 3 dip at density 1.5 gives 4.5, returned as 4.
  return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dwSize, mResources.getDisplayMetrics());
 }

 public static int getOrientation(Activity activity) {
  Display display = activity.getWindowManager().getDefaultDisplay();

  // Equal width and height count as landscape.
  if(display.getWidth() < display.getHeight())
   return Configuration.ORIENTATION_PORTRAIT;

  return Configuration.ORIENTATION_LANDSCAPE;
 }

 public static void init(Activity activity) {
  mResources = activity.getResources();
 }

 public static void startActivity(Activity srcActivity, Class<?> destActivityClass) {
  startActivity(srcActivity, destActivityClass, new Intent());
 }

 public static void startActivity(Activity srcActivity, Class<?> destActivityClass, Intent intent) {
  // setFlags replaces any flags already set on a caller-supplied intent.
  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  intent.setClass(srcActivity, destActivityClass);

  srcActivity.startActivity(intent);
 }
}
