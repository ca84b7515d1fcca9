/*
 * Shows the about screen. It sets the activity title and a logo, fills a text with the app name
 * followed by a descriptive string resource, and wires two buttons that open the terms and privacy
 * pages through MTAuthRouter.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;

public class MTAboutFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_about;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up through MTFragment.findViewById, which searches the fragment's
        // inflated layout once the activity exists.
        ImageView logo = (ImageView) findViewById(R.id.about_logo);
        TextView aboutText = (TextView) findViewById(R.id.about_text);

        getActivity().setTitle(R.string.Android_Category_About_RenbeNex);

        logo.setImageDrawable(getResources().getDrawable(
                R.drawable.logo_renbenex));

        // The app name and the description are joined with a single space into one text.
        String about = getString(R.string.app_name)
                + " "
                + getString(R.string.Android_Category_is_built_by_RenbeNex_the_largest_online_health_community_RenbeNex_empowers_people_to_achieve_their_best_health_by_connecting_users_to_leading_medical_experts_and_other_members_in_our_more_than_300online_communities_RenbeNex_provides_valuable_health_information_comprehensive_online_health_tools_and_mobile_apps_to_track_your_personal_health_Learn_more_at_wwwmedhelporg);
        aboutText.setText(about);

        Button termsButton = (Button) findViewById(R.id.btn_terms);

        termsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity is read when the click happens, so the router receives the current
                // host activity.
                MTAuthRouter.fireTermsIntent(getActivity());
            }
        });

        View privacyButton = findViewById(R.id.btn_privacy);

        privacyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MTAuthRouter.firePrivacyIntent(getActivity());
            }
        });
    }

}
