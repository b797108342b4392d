/*
 * Shows the licenses screen as a fragment. onCreateView builds a loading dialog from DialogFactory
 * for the host activity, then returns the inflated myapp_licencas_fragment layout for the fragment
 * machinery to attach.
 */
package palmeiras.papeldeparede.vikkynsnorth.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;

/**
 * Only inflates myapp_licencas_fragment; onViewCreated adds nothing beyond the superclass call.
 */
public class LicensesFragment extends Fragment
{
    private Dialog dialog;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // requireActivity() throws IllegalStateException when there is no host, but a fragment is
        // attached while onCreateView runs.
        this.dialog =  DialogFactory.createLoadingDialog(requireActivity());
        // Passing false leaves adding the view to container to the FragmentManager, which expects
        // the view back unattached.
        return inflater.inflate(R.layout.myapp_licencas_fragment, container, false);
    }
}
