/*
 * Shows a user's medical profile (height, weight, chronic disease, food allergies, liked food and
 * psychiatric illness) as text taken straight from the fragment's arguments in setupViews; nothing
 * is fetched or edited.
 */
package com.beldetec.handy.UserDetailsFragment;

import android.os.Bundle;
import android.view.View;

import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.BaseFragment;

/**
 * Fills six read-only text views from the getArguments() bundle. Long keys such as
 * "allergies_from_any_kind_of_food" must match the sender's spelling exactly.
 */
public class UserDetailsMedicalFragment extends BaseFragment {
    private SmartTextView height, weight, chronicDisease, allergies, favoriteFood, psychiatricIllness ;
    @Override
    public void setupViews(View v) {
        // getArguments() is null when the fragment was created without setArguments, and the first
        // setText below then throws a NullPointerException.
        Bundle bundle = getArguments();
        height = (SmartTextView) v.findViewById(R.id.user_detail_height);
        weight = (SmartTextView) v.findViewById(R.id.user_detail_weight);
        chronicDisease = (SmartTextView) v.findViewById(R.id.user_detail_chronic);
        allergies = (SmartTextView) v.findViewById(R.id.user_detail_allergies);
        favoriteFood = (SmartTextView) v.findViewById(R.id.user_detail_food);
        psychiatricIllness = (SmartTextView) v.findViewById(R.id.user_detail_psychiatric);

        // Bundle.getString returns null for a key the sender left out, and that null is passed to
        // setText as it is.
        height.setText(bundle.getString("height"));
        weight.setText(bundle.getString("weight"));
        chronicDisease.setText(bundle.getString("chronic_disease"));
        allergies.setText(bundle.getString("allergies_from_any_kind_of_food"));
        favoriteFood.setText(bundle.getString("kind_of_food_you_like"));
        psychiatricIllness.setText(bundle.getString("any_psychiatric_illness"));

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_user_detail_fragement2;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    /**
     * Empty because every value arrives through the arguments read in setupViews.
     */
    @Override
    public void loadContent(View v) {

    }

    @Override
    public void configureView(View v) {

    }

}
