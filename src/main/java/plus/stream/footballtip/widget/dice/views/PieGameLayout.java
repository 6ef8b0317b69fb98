/*
 * Shows a pie-shaped dice game menu. It inflates a layout into itself, finds its PieGameView,
 * fills it with named DiceFace entries and turns item taps into calls on a PieGameListener, chosen
 * by the entry's name. The first list is set during construction, and arrangeItems later replaces
 * it with one of two five-entry orders. Taps that arrive before setOnPieGameClick is called are
 * dropped.
 */
package plus.stream.footballtip.widget.dice.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.widget.dice.d.DiceFace;

public class PieGameLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Taken from the inflated layout in initView; the opacity setters still check it for null
     * before using it.
     */
    private PieGameView pieGameView;

    public PieGameLayout(Context context) {
        super(context);

        initView(context, null);
    }

    /**
     * Stays null until setOnPieGameClick is called, and while it is null every click callback
     * returns without effect.
     */
    private PieGameListener listener;

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as root with true attaches the inflated tree as a child of this
        // FrameLayout, so findViewById on the result searches inside it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dice_table_game, this, true);
        pieGameView = v.findViewById(R.id.pielView);
        // Entries with resource -1 carry no drawable; in this first list VQMM and TaiXiu take the
        // fourth and fifth places.
        List<DiceFace> diceFaces = new ArrayList<>();
        diceFaces.add(new DiceFace("temp1",-1));
        diceFaces.add(new DiceFace("temp2",-1));
        diceFaces.add(new DiceFace("temp3",-1));
        diceFaces.add(new DiceFace("VQMM",R.drawable.ic_vqmm));
        diceFaces.add(new DiceFace("TaiXiu",R.drawable.dice_btn_drag));
        pieGameView.setData(diceFaces);
        pieGameView.setOnItemClickListener(new PieGameView.OnItemClickListener() {
            @Override
            public void onCenterClick() {
                if (listener != null) listener.onCenterClick();
            }

            @Override
            public void onItemClick(DiceFace diceFace) {
                if (listener == null || diceFace == null) return;

                // Routing is by exact name string; any other name, such as the temp placeholders,
                // falls through and triggers nothing.
                switch (diceFace.name) {
                    case "TaiXiu":
                        listener.onTaiXiuClick();
                        break;
                    case "Loto":
                        listener.onLotoClick();
                        break;
                    case "VQMM":
                        listener.onVqmmClick();
                        break;
                }
            }
        });
    }

    /**
     * Builds a fresh list on each call and hands it to the pie view, discarding the previous
     * order. TaiXiu is the fifth entry when hasLoto is true and the second otherwise; the other
     * four are placeholders with resource -1.
     */
    public void arrangeItems(boolean hasLoto) {
        List<DiceFace> diceFaces = new ArrayList<>();

        if (hasLoto) {
            diceFaces.add(new DiceFace("temp1",-1));
            diceFaces.add(new DiceFace("temp2",-1));
            diceFaces.add(new DiceFace("temp3",-1));
            diceFaces.add(new DiceFace("temp4",-1));
            diceFaces.add(new DiceFace("TaiXiu", R.drawable.dice_btn_drag));
        }
        else {
            diceFaces.add(new DiceFace("temp1",-1));
            diceFaces.add(new DiceFace("TaiXiu", R.drawable.dice_btn_drag));
            diceFaces.add(new DiceFace("temp2",-1));
            diceFaces.add(new DiceFace("temp3",-1));
            diceFaces.add(new DiceFace("temp4",-1));
        }
        pieGameView.setData(diceFaces);
        // Requests a redraw so the new order appears on screen.
        pieGameView.invalidate();
    }

    public void setOnPieGameClick(PieGameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    }

    public void setOpacityLotoOnLine(float opacity) {
        if (pieGameView != null)
            pieGameView.setOpacityLotoOnline(opacity);
    }

    public void setOpacityLotoOnLine(boolean isLogined) {
        if (pieGameView != null)
            pieGameView.setOpacityLotoOnline(isLogined);
    }

    /**
     * Receives the pie view's taps: the names TaiXiu, Loto and VQMM map to the first three
     * methods, and a tap on the center goes to onCenterClick.
     */
    public interface PieGameListener {
        void onTaiXiuClick();

        void onLotoClick();

        void onVqmmClick();

        void onCenterClick();
    }
}
