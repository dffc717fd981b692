/*
 * Shows the exchange tab's static layout; it loads no data and handles no input.
 */
package cn.selbelor.bhrw.healthcoin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.selbelor.bhrw.R;

/**
 * 兑换
 */
public class HealthExchangeFragment extends Fragment {

	private Context context;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with no parent, so the returned view is the layout's own root.
        rootView = inflater.inflate(R.layout.fragment_healthexchange, null);

        return rootView;
    }


}
