/*
 * Shows the privacy policy screen. onCreateView builds a loading dialog and inflates
 * myapp_pp_fragment. onViewCreated then fills tvclick01 and tvclick02 with the HTML in
 * polpriv_link_01 and polpriv_link_02.
 */
package palmeiras.papeldeparede.vikkynsnorth.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;

public class PrivacyPolicyFragment extends Fragment
{
    private Dialog dialog;

    /**
     * LinkMovementMethod makes the anchors that Html.fromHtml turns into URLSpans respond to taps;
     * without it they only render.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);

        ((TextView) view.findViewById(R.id.tvclick01)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(R.id.tvclick01)).setText(Html.fromHtml(getResources().getString(R.string.polpriv_link_01)));

        ((TextView) view.findViewById(R.id.tvclick02)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(R.id.tvclick02)).setText(Html.fromHtml(getResources().getString(R.string.polpriv_link_02)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The dialog is created before the view exists because requireActivity() is already
        // available in onCreateView.
        this.dialog =  DialogFactory.createLoadingDialog(requireActivity());
        // false hands the job of attaching the view to container to the FragmentManager.
        return inflater.inflate(R.layout.myapp_pp_fragment, container, false);
    }
}
