/*
 * Shows a fixed grid of promotion entries, held as raw HTML snippets in code. The list is built in
 * onViewCreated and handed to PromotionAdapter. No network request is made here, so
 * pull-to-refresh only clears its spinner.
 */
package dev.valnotra.ideal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.PromotionAdapter;

import java.util.ArrayList;

public class FragmentPromotions extends Fragment {

    /**
     * Held only so the refresh listener can stop its spinner, since it never loads anything.
     */
    private SwipeRefreshLayout swipeRefreshPromotion;
    private GridView promotionGrid;
    private TextView noPromotionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is a literal here rather than a string resource, so it does not follow the
        // device language.
        getActivity().setTitle("PROMOTIONS");

        swipeRefreshPromotion = getView().findViewById(R.id.swipe_refresh_promotions);
        promotionGrid = getView().findViewById(R.id.promotion_grid);
        noPromotionText = getView().findViewById(R.id.no_promotion);
        // The grid is fixed, so a pull has nothing to fetch: the spinner stops at once.
        swipeRefreshPromotion.setOnRefreshListener(() -> swipeRefreshPromotion.setRefreshing(false));

        // Each element is one complete HTML fragment, passed to the adapter as a single item in
        // the order added.
        ArrayList<String> arrayList = new ArrayList<>();

        // The first three items are iframe snippets whose inline style sizes them at 120 by 240
        // pixels. They differ only in their query parameters.
        arrayList.add("<iframe style=\"width:120px;height:240px;\" marginwidth=\"0\" marginheight=\"0\" scrolling=\"no\" frameborder=\"0\" src=\"https://rcm-eu.amazon-adsystem.com/e/cm?ref=tf_til&t=AFFILIATE_TAG&m=amazon&o=29&p=8&l=as1&IS1=1&asins=B0083HS1N0&linkId=73b2e5cc27442008764fbe29b9edf9d3&bc1=ffffff&lt1=_top&fc1=333333&lc1=0066c0&bg1=ffffff&f=ifr\">\n" +
                "    </iframe>");

        arrayList.add("<iframe style=\"width:120px;height:240px;\" marginwidth=\"0\" marginheight=\"0\" scrolling=\"no\" frameborder=\"0\" src=\"https://rcm-eu.amazon-adsystem.com/e/cm?ref=tf_til&t=AFFILIATE_TAG&m=amazon&o=29&p=8&l=as1&IS1=1&asins=B07G7MBP49&linkId=fa8152ba97c3a784c181517ea5269660&bc1=FFFFFF&lt1=_top&fc1=333333&lc1=0066C0&bg1=FFFFFF&f=ifr\">\n" +
                "    </iframe>");

        arrayList.add("<iframe style=\"width:120px;height:240px;\" marginwidth=\"0\" marginheight=\"0\" scrolling=\"no\" frameborder=\"0\" src=\"https://rcm-eu.amazon-adsystem.com/e/cm?ref=tf_til&t=AFFILIATE_TAG&m=amazon&o=29&p=8&l=as1&IS1=1&asins=B01N5IB20Q&linkId=fbe5a2172615bc117df1dfcbe121a716&bc1=FFFFFF&lt1=_top&fc1=333333&lc1=0066C0&bg1=FFFFFF&f=ifr\">\n" +
                "    </iframe>");

        // The last item has a different form: a text link followed by a one-pixel image rather
        // than an iframe. Its markup therefore has none of the fixed 120 by 240 sizing of the
        // others.
        arrayList.add("<a target=\"_blank\" href=\"https://www.amazon.it/gp/product/B01N5IB20Q/ref=as_li_tl?ie=UTF8&camp=3414&creative=21718&creativeASIN=B01N5IB20Q&linkCode=as2&tag=AFFILIATE_TAG&linkId=bb85fcd964db24cab4913ca23f264e42\">Kingston SSD A400, 240 GB Drive a Stato Solido, 2.5\", SATA 3</a><img src=\"//ir-it.amazon-adsystem.com/e/ir?t=AFFILIATE_TAG&l=am2&o=29&a=B01N5IB20Q\" width=\"1\" height=\"1\" border=\"0\" alt=\"\" style=\"border:none !important; margin:0px !important;\" />");

        // The adapter is set once per view creation, and the list is rebuilt whenever the view is
        // recreated.
        promotionGrid.setAdapter(new PromotionAdapter(getContext(), arrayList));

    }

}
