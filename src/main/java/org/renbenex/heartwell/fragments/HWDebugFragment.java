/*
 * Debug screen fragment that inflates the debug layout and, once the activity is created, looks up
 * the modal-popups button and keeps it in a field.
 */
package org.renbenex.heartwell.fragments;

import android.os.Bundle;

import org.renbenex.heartwell.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class HWDebugFragment extends MTFragment {

    MTBrandButton modalButton;
    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_gen_debug;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        modalButton = (MTBrandButton) findViewById(R.id.btn_modal_popups);
    }

}
