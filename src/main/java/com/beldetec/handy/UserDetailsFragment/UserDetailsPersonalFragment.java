/*
 * Shows a user's personal details (first and last name, email, mobile, age and gender) as text
 * read from the fragment's arguments in setupViews.
 */
package com.beldetec.handy.UserDetailsFragment;

import android.os.Bundle;
import android.view.View;

import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.BaseFragment;

/**
 * Fills six read-only text views from string entries of the getArguments() bundle. The keys must
 * match the ones the sender used.
 */
public class UserDetailsPersonalFragment extends BaseFragment {
    private SmartTextView firstName, lastName, email, mobile, age, gender;
    @Override
    public void setupViews(View v) {
        // Null when no arguments were set, which makes the first setText below throw a
        // NullPointerException.
        Bundle bundle = getArguments();
        firstName = (SmartTextView) v.findViewById(R.id.user_detail_firstname);
        lastName = (SmartTextView) v.findViewById(R.id.user_detail_lastname);
        email = (SmartTextView) v.findViewById(R.id.user_detail_email);
        mobile = (SmartTextView) v.findViewById(R.id.user_detail_mobile);
        age = (SmartTextView) v.findViewById(R.id.user_detail_age);
        gender = (SmartTextView) v.findViewById(R.id.user_detail_gender);

        firstName.setText(bundle.getString("firstname"));
        lastName.setText(bundle.getString("lastname"));
        email.setText(bundle.getString("email"));
        mobile.setText(bundle.getString("mobile"));
        // age is read with getString, so a sender that stored it with putInt gets null here rather
        // than the number.
        age.setText(bundle.getString("age"));
        gender.setText(bundle.getString("gender"));

    }

    @Override
    public int getLayoutResId() {
        // The layout must define all six user_detail_ ids looked up in setupViews, or findViewById
        // returns null and setText throws.
        return R.layout.fragment_user_detail_fragement1;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public void loadContent(View v) {

    }

    @Override
    public void configureView(View v) {

    }

}
