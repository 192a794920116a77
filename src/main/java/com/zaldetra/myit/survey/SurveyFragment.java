/*
 * Empty Fragment subclass; declares no members or behaviour beyond its base class.
 */
package com.zaldetra.myit.survey;

import android.support.v4.app.Fragment;

public class SurveyFragment extends Fragment {

}
