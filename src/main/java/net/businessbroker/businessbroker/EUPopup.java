package net.businessbroker.businessbroker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Consent screen shown before the lead form when MainActivity.inEU is set. Agreeing opens
 * LeadFormFragment in its place, declining returns to the screen below.
 */
public class EUPopup extends Fragment implements View.OnClickListener {

    public EUPopup() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_eupopup, container, false);
        Button agreeBtn = (Button) v.findViewById(R.id.agreeBtn);
        agreeBtn.setOnClickListener(this);
        Button declineBtn = (Button) v.findViewById(R.id.declineBtn);
        declineBtn.setOnClickListener(this);
        return v;
    }

    /**
     * The form takes this screen's place over its opener, and tells from the opener what to ask
     * for, so it needs no arguments.
     */
    @Override
    public void onClick(View v) {
        if (((MainActivity) getActivity()).canClick()) {
            FragmentManager fm = getFragmentManager();
            switch (v.getId()) {
                case R.id.agreeBtn:
                    fm.popBackStack();
                    FragmentTransaction transaction = fm.beginTransaction();
                    LeadFormFragment fragment = new LeadFormFragment();
                    transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                    transaction.replace(R.id.fragment_container, fragment, "leadForm");
                    transaction.addToBackStack("leadForm");
                    transaction.commitAllowingStateLoss();
                    break;
                case R.id.declineBtn:
                    fm.popBackStack();
                    break;
            }
        }
    }
}
