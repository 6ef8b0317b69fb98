/*
 * Splits the gift list into pages of 8, each a GiftPageFragment built once in the constructor and
 * returned by position. The adapter listens to every page's clicks and keeps a single highlighted
 * cell across all pages. It runs a pulsing scale on that cell's image and reports the chosen gift,
 * or null on a repeat click, to its ChooseGiftListener. A null list gives an adapter with no
 * pages.
 */
package plus.stream.footballtip.widget.stream.gift;

import android.graphics.Color;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.feed.GiftItem;

class GiftPagerAdapter extends FragmentPagerAdapter implements GiftPageFragment.GiftClickListener {

    private Context context;
    private ArrayList<GiftPageFragment> pages = new ArrayList<>();
    private ChooseGiftListener listener;
    private View currentView;
    private Animation scaleDownAnim;
    private Animation scaleUpAnim;

    GiftPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<GiftItem> gifts, boolean isViewerInLandscapeMode) {
        super(fragmentManager);
        this.context = context;

        if (gifts == null) {
            return;
        }

        // Working on a copy keeps the caller's list unchanged when ids are removed and when
        // placeholders are appended through subList below.
        List<GiftItem> giftsCopy = new ArrayList<>(gifts);

        // In landscape mode the gifts with ids 26, 27 and 28 are left out
        if (isViewerInLandscapeMode) {
            // Walking backwards keeps the remaining indexes valid while removing.
            for (int i = giftsCopy.size() - 1; i >= 0; i--) {
                GiftItem cur = giftsCopy.get(i);
                if (cur != null && (cur.getId() == 28 || cur.getId() == 26 || cur.getId() == 27)) {
                    giftsCopy.remove(i);
                }
            }
        }

        // lastPageIndex is the count of gifts left over for a final partial page: 19 gifts give 2
        // full pages and 3 left over.
        int numOfFullPages = giftsCopy.size() / 8;
        int lastPageIndex = giftsCopy.size() % 8;

        for (int currentPageIndex = 1; currentPageIndex <= numOfFullPages; currentPageIndex++) {
            List<GiftItem> giftRawPage = giftsCopy.subList((currentPageIndex - 1) * 8, currentPageIndex * 8);
            List<GiftItem> giftSortedPage = new ArrayList<>();
            // The grid fills rows first, so this order puts raw items 0, 2, 4 and 6 in the top row
            // and 1, 3, 5 and 7 below, which makes each raw pair a column with raw 0 above raw 1.
            // Landscape shows a single row in raw order.
            if (!isViewerInLandscapeMode) {
                giftSortedPage.add(giftRawPage.get(0));
                giftSortedPage.add(giftRawPage.get(2));
                giftSortedPage.add(giftRawPage.get(4));
                giftSortedPage.add(giftRawPage.get(6));
                giftSortedPage.add(giftRawPage.get(1));
                giftSortedPage.add(giftRawPage.get(3));
                giftSortedPage.add(giftRawPage.get(5));
                giftSortedPage.add(giftRawPage.get(7));
            }
            else {
                giftSortedPage.addAll(giftRawPage);
            }
            GiftPageFragment fragment = GiftPageFragment.newInstance((ArrayList<GiftItem>)giftSortedPage, isViewerInLandscapeMode);
            fragment.setClickListener(this);
            pages.add(fragment);
        }

        if (lastPageIndex > 0) {
            // subList is a view, so adding placeholders grows giftsCopy. With 3 left over, 5
            // references to the same placeholder bring the page to 8.
            List<GiftItem> giftRawPage = giftsCopy.subList(numOfFullPages * 8, giftsCopy.size());
            int limitFlag = lastPageIndex;
            // Fill the last page up to 8 items with placeholders
            GiftItem nullItem = new GiftItem();
            nullItem.setId(-99);
            while (limitFlag < 8) {
                giftRawPage.add(nullItem);
                limitFlag++;
            }

            List<GiftItem> giftSortedPage = new ArrayList<>();
            if (!isViewerInLandscapeMode) {
                giftSortedPage.add(giftRawPage.get(0));
                giftSortedPage.add(giftRawPage.get(2));
                giftSortedPage.add(giftRawPage.get(4));
                giftSortedPage.add(giftRawPage.get(6));
                giftSortedPage.add(giftRawPage.get(1));
                giftSortedPage.add(giftRawPage.get(3));
                giftSortedPage.add(giftRawPage.get(5));
                giftSortedPage.add(giftRawPage.get(7));
            }
            else {
                giftSortedPage.addAll(giftRawPage);
            }
            GiftPageFragment fragment = GiftPageFragment.newInstance((ArrayList<GiftItem>) giftSortedPage, isViewerInLandscapeMode);
            fragment.setClickListener(this);
            pages.add(fragment);
        }

        // Each animation starts the other when it ends, so the highlighted image pulses until its
        // animation is cleared; while it keeps running, each restart goes to whichever cell is
        // currentView at that moment.
        scaleDownAnim = AnimationUtils.loadAnimation(context, R.anim.scale_down);
        scaleUpAnim = AnimationUtils.loadAnimation(context, R.anim.scale_up);

        scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentView != null && currentView.findViewById(R.id.iv) != null)
                    currentView.findViewById(R.id.iv).startAnimation(scaleUpAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentView != null && currentView.findViewById(R.id.iv) != null)
                    currentView.findViewById(R.id.iv).startAnimation(scaleDownAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Clears the old highlight first. A second click on the same cell deselects it and reports
     * null; any other click highlights the new cell, starts the pulse and reports its gift. The
     * listener must be set before any click.
     */
    @Override
    public void onGiftClick(View view, GiftItem gift) {
        if (this.currentView != null) {
            this.currentView.setBackgroundColor(Color.TRANSPARENT);
            this.currentView.findViewById(R.id.iv).clearAnimation();
            if (this.currentView.equals(view)) {
                this.currentView = null;
                listener.onChooseGift(null);
                return;
            }
        }

        this.currentView = view;
        this.currentView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.xml_btn_choose_gift_item_press));
        this.currentView.findViewById(R.id.iv).startAnimation(this.scaleDownAnim);

        listener.onChooseGift(gift);
    }

    void setListener(ChooseGiftListener listener) {
        this.listener = listener;
    }

    interface ChooseGiftListener {
        void onChooseGift(GiftItem giftResponse);
    }

    /**
     * Drops the highlight without calling the listener; callers reset their own selection.
     */
    void clearSelection() {
        if (this.currentView != null) {
            this.currentView.setBackgroundColor(Color.TRANSPARENT);
            this.currentView.findViewById(R.id.iv).clearAnimation();
            this.currentView = null;
        }
    }
}
