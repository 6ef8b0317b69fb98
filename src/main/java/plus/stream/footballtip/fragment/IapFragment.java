/*
 * Coin shop list. initViews takes the "MapGia" map from the arguments, clears the host
 * BuyCoinActivity's pending flag and fills a RecyclerView with one row per map entry, in the map's
 * iteration order. Each row shows the entry's value as the coin text and, when the key is in
 * priceLabels, a dollar price from that table. Tapping a row passes the key to
 * BuyCoinActivity.buyItem; with any other host a crash report is logged instead.
 */
package plus.stream.footballtip.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.LinkedHashMap;

import plus.stream.footballtip.activities.BuyCoinActivity;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.widget.TextView;

public class IapFragment extends BaseFragment {
    /**
     * Created lazily by the first holder and reused for every later row.
     */
    LayoutInflater inflater;
    RecyclerView coinList;
    /**
     * Fixed key-to-price table used for display only; e.g. key "5usd" is shown as "$4,99".
     */
    LinkedHashMap<String, String> priceLabels = new LinkedHashMap<String, String>(){{
        put("1usd", "0,99");
        put("5usd", "4,99");
        put("10usd", "9,99");
        put("20usd", "19,99");
        put("50usd", "49,99");
        put("100usd", "99,99");
    }};

    LinkedHashMap<String, String> prices;

    @Override
    public void onResponse(String result, int responseCode) {

    }

    private void purchaseCoin(String item) {
        if (getActivity() != null && getActivity() instanceof BuyCoinActivity) {
            ((BuyCoinActivity) getActivity()).buyItem(item);
        }else{
            CrashReporter.logException(new Exception("BuyCoinActivity == null => ko purchase duoc"));
        }
    }

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_iap;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.TTnganHangFragmentTitle);
    }

    @Override
    protected void initViews() {
        assert getArguments() != null;
        prices = (LinkedHashMap<String, String>) getArguments().getSerializable("MapGia");
        if (getActivity() != null && getActivity() instanceof BuyCoinActivity) {
            ((BuyCoinActivity) getActivity()).setPending(false);
        }
        coinList = rootView.findViewById(R.id.rcvIAP);
        coinList.setLayoutManager(new LinearLayoutManager(getContext()));
        coinList.setAdapter(new CoinAdapter());
    }

    public class CoinAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // With no map argument the list is empty, so bindHolder never reads a null map.
            return prices == null ? 0 : prices.size();
        }

        public CoinAdapter.CoinViewHolder createHolder(ViewGroup parent, int viewType) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            View v = inflater.inflate(R.layout.iap_item, parent, false);
            return new CoinAdapter.CoinViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CoinViewHolder) holder, position);
        }

        public void bindHolder(CoinAdapter.CoinViewHolder holder, int position) {
            // The position picks the key at that index of the key set, e.g. keys ("1usd", "5usd")
            // and position 1 give "5usd". This relies on the map's iteration order staying fixed
            // while the list is shown, and it builds a new array on each bind.
            String coinKey = (String) prices.keySet().toArray()[position];
            holder.bind(coinKey,
                    prices.get(coinKey));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class CoinViewHolder extends RecyclerView.ViewHolder {
            TextView coinText;
            TextView moneyText;

            public CoinViewHolder(View itemView) {
                super(itemView);
                coinText = itemView.findViewById(R.id.tvCoin);
                moneyText = itemView.findViewById(R.id.tvMoney);
            }

            private void onCoinClick(String coinId, View view) {
                purchaseCoin(coinId);
            }

            public void bind(String coinId, String coinPrice) {
                coinText.setText(coinPrice);
                // A key outside priceLabels leaves the money text as the view already had it.
                if (priceLabels.containsKey(coinId)) {
                    moneyText.setText("$" + priceLabels.get(coinId));
                }
                itemView.setOnClickListener(v -> onCoinClick(coinId, v));
            }
        }
    }

}
