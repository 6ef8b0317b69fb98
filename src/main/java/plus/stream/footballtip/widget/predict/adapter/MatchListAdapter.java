/*
 * Shows a mixed list of League headers and Match rows in a RecyclerView. getItemViewType maps a
 * League to type 0 and anything else to type 1. createHolder builds a SoccMatchHeaderItem for type
 * 0 or inflates the prediction row for type 1, and MatchViewHolder binds whichever kind it holds.
 * A tap on the row's action button either goes straight to the item click listener or, for an
 * unpredicted match, first sends a request to the server and passes the click on only when the
 * response status is 1. A tap on a team panel opens a left-menu screen with the match id and the
 * side that was tapped.
 */
package plus.stream.footballtip.widget.predict.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.support.UiStrings;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.predict.model.League;
import plus.stream.footballtip.widget.predict.model.Match;
import plus.stream.footballtip.widget.soccer.views.SoccMatchHeaderItem;

public class MatchListAdapter extends RecyclerView.Adapter {
    private ArrayList<Object> items;
    private LayoutInflater inflater;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    public MatchListAdapter(Context context, ArrayList<Object> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public MatchViewHolder createHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1, so one of the two cases below always assigns the
        // view.
        View v = null;
        switch (viewType) {
            case 0:
                v = new SoccMatchHeaderItem(context);
                break;
            case 1:
                v = inflater.inflate(R.layout.predict_prediction_item, parent, false);
                break;
        }
        return new MatchViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MatchViewHolder) holder, position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
        this.itemClickListener = mOnItemClickListener;
    }

    public void bindViewHolder(MatchViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not a League gets type 1, Match included; bind() fills a type-1 row
        // only when the item is a Match.
        if (items.get(position) instanceof League)
            return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder {
        SoccMatchHeaderItem headerItem;
        ViewGroup teamAPanel;
        ViewGroup teamBPanel;
        TextView teamAName;
        TextView teamAScore;
        TextView teamAPosition;
        TextView teamBName;
        TextView teamBPosition;
        TextView teamBScore;
        TextView teamAPredict;
        TextView teamBPredict;
        SimpleDraweeView teamALogo;
        SimpleDraweeView teamBLogo;
        TextView actionButton;
        int viewType;
        Match match;
        int position;
        // guards against sending a second predict request while one is running
        boolean clickable = true;

        /**
         * A type-0 holder keeps only headerItem. A type-1 holder looks up the row's child views
         * once here, so bind() can reuse them.
         */
        public MatchViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == 0) {
                headerItem = (SoccMatchHeaderItem) view;
            } else {
                teamAPanel = (ViewGroup) view.findViewById(R.id.panelTeamA);
                teamBPanel = (ViewGroup) view.findViewById(R.id.panelTeamB);
                teamAName = (TextView) view.findViewById(R.id.tvTeamAName);
                teamAPosition = (TextView) view.findViewById(R.id.tvTeamAPosition);
                teamAScore = (TextView) view.findViewById(R.id.tvTeamAScore);
                teamBName = (TextView) view.findViewById(R.id.tvTeamBName);
                teamBPosition = (TextView) view.findViewById(R.id.tvTeamBPosition);
                teamBScore = (TextView) view.findViewById(R.id.tvTeamBScore);
                teamAPredict = (TextView) view.findViewById(R.id.tvTeamAPredict);
                teamBPredict = (TextView) view.findViewById(R.id.tvTeamBPredict);
                teamALogo = (SimpleDraweeView) view.findViewById(R.id.icTeamANav);
                teamBLogo = (SimpleDraweeView) view.findViewById(R.id.icTeamBNav);
                actionButton = (TextView) view.findViewById(R.id.tvView);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bind(Object object, int position) {
            this.position = position;
            // The headerItem check keeps a League from being bound into a row holder.
            if (object instanceof League && headerItem != null) {
                headerItem.bindLeague((League) object);
            } else if (object instanceof Match) {
                // The bound match and position stay on the holder, and the click listener reads
                // them at tap time.
                match = (Match) object;
                teamAName.setText(match.teamAName);
                teamBName.setText(match.teamBName);
                setPositionText(teamAPosition, match, true);
                setPositionText(teamBPosition, match, false);
                // A score of -1 means there is no score and shows as blank text.
                teamAScore.setText(match.homeScore != -1 ? match.homeScore + "" : "");
                teamBScore.setText(match.awayScore != -1 ? match.awayScore + "" : "");
                // Scores are shown only when status is 2; otherwise they are GONE and take no
                // space.
                teamAScore.setVisibility(match.status == 2 ? View.VISIBLE : View.GONE);
                teamBScore.setVisibility(match.status == 2 ? View.VISIBLE : View.GONE);
                teamAPredict.setText(match.getPredictionText(true));
                teamBPredict.setText(match.getPredictionText(false));
                AppUtils.loadImage(teamALogo, match.teamALogo);
                AppUtils.loadImage(teamBLogo, match.teamBLogo);
                // The button is shown for an already-predicted match or a match with status 0. For
                // example, predictStatus 0 with status 2 hides it; INVISIBLE keeps its space in
                // the layout.
                boolean showEdit = match.predictStatus == 1 || match.status == 0;
                actionButton.setVisibility(showEdit ? View.VISIBLE : View.INVISIBLE);
                // predictStatus 1 labels the button "View"; any other value labels it "Predict".
                if (match.predictStatus == 1) {
                    actionButton.setText("View");
                    actionButton.setBackgroundResource(R.drawable.xml_btn_bring_solid);
                } else {
                    actionButton.setText("Predict");
                    actionButton.setBackgroundResource(R.drawable.xml_btn_red_solid);
                }
                // One listener serves the button and both panels, and onClick tells them apart by
                // view id.
                actionButton.setOnClickListener(clickListener);
                teamAPanel.setOnClickListener(clickListener);
                teamBPanel.setOnClickListener(clickListener);
            }
        }

        void setPositionText(TextView textView, Match match, boolean isTeamA) {
            // Gives text like " (3)" when three users predicted that team.
            String s = " (" + (isTeamA ? match.homeUserPredict : match.awayUserPredict) + ")";
            SpannableString spannableString = new SpannableString(s);
            textView.setText(spannableString);
        }

        /**
         * The listener belongs to each holder, so it uses that holder's current match and
         * position.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.tvView:
                        // Taps are ignored while no item listener is set or the button is not
                        // visible.
                        if (itemClickListener != null && v.getVisibility() == View.VISIBLE) {
                            if (match.predictStatus == 0) {
                                if (clickable) {
                                    // The flag stays false until a response arrives, so repeated
                                    // taps in that time send no more requests.
                                    clickable = false;
                                    // The URL is built from the current date-time, the match id
                                    // and the signed-in user's id.
                                    new Request.RequestBuilder(context, new Request.ResponseCallback() {
                                        @Override
                                        public void onResponse(String response, int requestCode) {
                                            try {
                                                JSONObject jso = new JSONObject(response);
                                                // A status of 1 passes the tap on with a null parent
                                                // and id -1. Any other status shows the server's
                                                // "msg", or the default error text when it is
                                                // absent.
                                                if (jso.optInt("status") == 1) {
                                                    itemClickListener.onItemClick(null, v, position, -1);
                                                } else {
                                                    AppUtils.showMessage(context, jso.optString("msg", UiStrings.errorMessage));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // This line runs after both a parsed response and a
                                            // JSON parse error, so the button is tappable again
                                            // either way.
                                            clickable = true;
                                        }
                                    }).setShowDialog(false).build().execute(AppUtils.getPredictMatchDetailUrl(DateUtils.getCurrentDateTime(), match.matchId, Navigator.getCurrentUser().getUserId()));
                                }
                            }
                            else {
                                // A match that is already predicted opens without a server check.
                                itemClickListener.onItemClick(null, v, position, -1);
                            }
                        }
                        break;
                    case R.id.panelTeamB:
                    case R.id.panelTeamA:
                        Bundle bundle = new Bundle();
                        // "home_team" is true only for a tap on team A's panel.
                        bundle.putBoolean("home_team", v.getId() == R.id.panelTeamA);
                        bundle.putString("Match", match.matchId);
                        Navigator.openLeftMenu(20, bundle);
                        break;
                }
            }
        };
    }

}
