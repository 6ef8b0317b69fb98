/*
 * Shows a prediction history list in which String entries become group headers and PredictLog
 * entries become match rows. The view owns one ArrayList that it shares with its HistoryAdapter,
 * so setItems refills that list in place and notifies the adapter. The adapter chooses the header
 * or row layout from each element's class, and each holder looks up only the views for its type
 * before bind fills them.
 */
package plus.stream.footballtip.widget.predicthistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Collection;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.predict.model.PredictLog;

public class PredictHistoryView extends RelativeLayout {

  private LayoutInflater inflater;
  private RecyclerView recyclerView;
  private HistoryAdapter adapter;
  /**
   * This is the same list object the adapter holds; replacing this field instead of editing it
   * would leave the adapter on the old list.
   */
  private ArrayList<Object> items;

  public PredictHistoryView(Context context) {
    super(context);
    getWidget();
  }

  /**
   * A null collection just empties the list; entries keep their order, and duplicates are kept.
   */
  public void setItems(Collection<?> collection) {
    items.clear();
    if (collection != null) {
      items.addAll(collection);
    }
    adapter.notifyDataSetChanged();
  }

  void getWidget() {
    inflater = LayoutInflater.from(getContext());
    // Inflated with attachToRoot true, so the returned group is this view and the RecyclerView is
    // found inside it.
    ViewGroup main = (ViewGroup) inflater.inflate(R.layout.predict_history_main_view, this, true);
    recyclerView = (RecyclerView) main.findViewById(R.id.recycle);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    items = new ArrayList<>();
    adapter = new HistoryAdapter(inflater, items);
    recyclerView.setAdapter(adapter);
  }

  public static class HistoryAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    ArrayList<Object> items;

    public HistoryAdapter(LayoutInflater inflater, ArrayList<Object> items) {
      this.inflater = inflater;
      this.items = items;
    }

    @Override
    public int getItemCount() {
      // A null list counts as empty.
      return items == null ? 0 : items.size();
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
      // Type 0 uses the header layout; any other type uses the match row layout.
      View view = inflater.inflate(viewType == 0 ? R.layout.predict_history_main_item_header : R.layout.predict_history_main_item, parent, false);
      return new HistoryViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((HistoryViewHolder) holder, position);
    }

    public void bindItem(HistoryViewHolder holder, int position) {
      holder.bind(items.get(position));
    }

    // String items are group headers (type 0), everything else a predict row (type 1)
    @Override
    public int getItemViewType(int position) {
      return items.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      return createHolder(parent, viewType);


    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

      private TextView teamA;
      private TextView teamB, teamAScore, teamBScore, scorePredict;
      private TextView teamPredictStatus, scorePredictStatus
          , teamPredictPointCollect, scorePredictPointCollect;
      private SimpleDraweeView teamALogo;
      private SimpleDraweeView teamBLogo;
      private SimpleDraweeView predictLogo;
      private TextView groupName;

      /**
       * Lets bind refuse a String on a row holder.
       */
      int viewType;

      public HistoryViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        if (viewType == 0) {
          groupName = (TextView) itemView.findViewById(R.id.tvGroupName);
        } else {
          teamA = (TextView) itemView.findViewById(R.id.tvTeamA);
          teamB = (TextView) itemView.findViewById(R.id.tvTeamB);
          teamAScore = (TextView) itemView.findViewById(R.id.tvTeamAScore);
          teamBScore = (TextView) itemView.findViewById(R.id.tvTeamBScore);
          scorePredict = (TextView) itemView.findViewById(R.id.tvScorePredict);
          teamPredictStatus = (TextView) itemView.findViewById(R.id.tvTeamPredictStatus);
          scorePredictStatus = (TextView) itemView.findViewById(R.id.tvScorePredictStatus);
          teamPredictPointCollect = (TextView) itemView.findViewById(R.id.tvTeamPredictPointCollect);
          scorePredictPointCollect = (TextView) itemView.findViewById(R.id.tvScorePredictPointCollect);

          teamALogo = (SimpleDraweeView) itemView.findViewById(R.id.imgTeamA);
          teamBLogo = (SimpleDraweeView) itemView.findViewById(R.id.imgTeamB);
          predictLogo = (SimpleDraweeView) itemView.findViewById(R.id.imgTeamPredict);
        }
      }

      @SuppressLint("SetTextI18n")
      public void bind(Object item) {
        // A String on a header holder sets the group name, and a PredictLog fills the row;
        // anything else leaves the views unchanged.
        if (item instanceof String && viewType == 0) {
          groupName.setText("" + item);
        } else if (item instanceof PredictLog) {
          PredictLog predictLog = (PredictLog) item;
          teamA.setText(predictLog.homeName);
          teamB.setText(predictLog.awayName);

          boolean hasPredictTeam = predictLog.hasPredictTeam();
          boolean hasPredictScore = predictLog.hasPredictScore();

          if (hasPredictTeam) {
            teamPredictStatus.setText(predictLog.teamStatus);
            // 101 is passed when the status equals "w" in any case, otherwise 1; a point value of
            // 0 shows blank.
            teamPredictStatus.setColorText("w".equalsIgnoreCase(predictLog.teamStatus) ? 101 : 1);
            teamPredictPointCollect.setText(predictLog.teamPoint == 0 ? "" : "" + predictLog.teamPoint);

            // Shows the predicted side's flag, chosen by isPredictedHome.
            AppUtils.loadImage(predictLogo, predictLog.isPredictedHome() ? predictLog.homeFlag : predictLog.awayFlag);
          }

          ((View) predictLogo.getParent()).setVisibility(hasPredictTeam ? VISIBLE : GONE);
          // Visibility is set on every bind because holders are recycled, so a row without a team
          // prediction hides what an earlier row filled in.
          teamPredictStatus.setVisibility(hasPredictTeam ? VISIBLE : GONE);
          teamPredictPointCollect.setVisibility(hasPredictTeam ? VISIBLE : GONE);

          if (hasPredictScore) {
            scorePredict.setText(predictLog.predictScore);
            scorePredictStatus.setText(predictLog.scoreStatus);
            scorePredictStatus.setColorText("w".equalsIgnoreCase(predictLog.scoreStatus) ? 101 : 1);
            scorePredictPointCollect.setText(predictLog.scorePoint == 0 ? "" : "" + predictLog.scorePoint);
          }
          // -1 means no score and shows blank; homeScore 2 with awayScore -1 displays 2 and an
          // empty cell.
          teamAScore.setText(predictLog.homeScore == -1 ? "" : "" + predictLog.homeScore);
          teamBScore.setText(predictLog.awayScore == -1 ? "" : "" + predictLog.awayScore);
          // The score prediction views are hidden when there is no score prediction, so stale text
          // from a recycled row stays out of sight.
          scorePredict.setVisibility(hasPredictScore ? VISIBLE : GONE);
          scorePredictStatus.setVisibility(hasPredictScore ? VISIBLE : GONE);
          scorePredictPointCollect.setVisibility(hasPredictScore ? VISIBLE : GONE);

          // Both team flags load on every row bind.
          AppUtils.loadImage(teamALogo, predictLog.homeFlag);
          AppUtils.loadImage(teamBLogo, predictLog.awayFlag);
        }
      }
    }
  }
}
