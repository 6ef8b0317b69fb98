/*
 * Runs a three-page coin transfer in a pager the user cannot swipe: input, confirm, then result.
 * The Next button drives it. On page 0 the input page sends a "checkTransfer" request, on page 1
 * the confirm page sends the transfer, and on page 2 the dialog closes through a back press.
 * Server replies reach the FragmentCallbacks listener, which onAttach registers with
 * WebSocketManager and onDetach unregisters. onMessage routes each reply by its "id" field, keeps
 * receiver, amount and message in fields, fills the next page and moves the pager. canSubmit and
 * the loading dialog stop a second transfer from going out while one is pending.
 */
package plus.stream.footballtip.transfer.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soccer.gfb.R;

import java.util.ArrayList;

import org.json.JSONObject;

import plus.stream.footballtip.adapter.TabPagerAdapter;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.fragment.BaseFragment;
import plus.stream.footballtip.network.FragmentCallbacks;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.network.socket.ServerMessage;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.LoadingDialog;
import plus.stream.footballtip.widget.soccer.views.ContentWrappingViewPager;

public class TransferDialog extends BaseFragment implements View.OnClickListener {
    public static String paymentType = "chuyennganluong";
    private WebSocketManager paymentManager;
    private FragmentCallbacks listener = new FragmentCallbacks() {
        @Override
        public Context getContext() {
            return TransferDialog.this.getContext();
        }

        /**
         * Called when the fragment receives a message from the server.
         *
         * @param msg The message
         */
        @Override
        public void onMessage(String msg) {
            Logger.log("ChuyenNganLuongDialog", msg);
            // Replies that arrive after the fragment is removed are dropped, since the handling
            // below touches views and the context.
            if (!TransferDialog.this.isAdded()) return;

            try {
                JSONObject response = new JSONObject(msg);
                // A reply without an "id", or text that is not JSON, throws here and is only
                // printed by the catch at the end.
                String responseId = response.getString("id");

                if (responseId.equalsIgnoreCase("checkTransferResponse")) {
                    // errorCode 1 fails the check: the server text is shown as a toast and
                    // resetSubmitState lets the input page submit again.
                    int isError = response.getInt("errorCode");
                    if (isError == 1) {
                        String errorMsg = response.getString("errorMsg");
                        AppUtils.showToast(TransferDialog.this.getContext(), errorMsg);
                        if (inputFragment != null && inputFragment.isAdded()) inputFragment.resetSubmitState();
                        return;
                    }

                    // The pager advances only while still on page 0 and when handleCheckResult
                    // accepts the reply. Because of short-circuiting, handleCheckResult is not
                    // called when another page is showing, so the input page's submit lock is not
                    // reset then.
                    if (viewPager.getCurrentItem() == 0 && inputFragment != null && inputFragment.isAdded() && inputFragment.handleCheckResult(response)) {
                        if (confirmFragment != null && confirmFragment.isAdded()) {
                            // Kept in fields because the page 1 send and the result page both need
                            // these values later.
                            receiverName = response.getJSONObject("receiverProfile").getString("displayname");
                            receiverId = response.getJSONObject("receiverProfile").getString("id");
                            amount = inputFragment.getCoinAmount();
                            message = inputFragment.getMessage();

                            confirmFragment.showTransferDetails(receiverName, receiverId, amount, message);
                        }

                        hideKeyboard();
                        viewPager.setCurrentItem(1, true);
                    }

                } else if (responseId.equalsIgnoreCase("processTransferResponse")) {
                    // The transfer lock and the loading dialog are cleared for every transfer
                    // reply, before the page and error checks below.
                    canSubmit = true;
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    if (viewPager.getCurrentItem() == 1 && confirmFragment != null && confirmFragment.isAdded()) {
                        int isError = response.getInt("errorCode");
                        if (isError == 1) {
                            String errorMsg = response.getString("errorMsg");
                            AppUtils.showToast(TransferDialog.this.getContext(), errorMsg);
                            return;
                        }

                        // The sender's new balance comes back as a string and is also stored on
                        // currentUser through setThoc after the result page is shown.
                        int received = response.getJSONObject("receiverProfile").getInt("received");
                        String balance = response.getJSONObject("senderProfile").getString("balance");

                        if (resultFragment != null && resultFragment.isAdded()) {
                            resultFragment.showTransferDetails(balance,
                                    receiverName, receiverId,
                                    amount, received, message);
                        }

                        viewPager.setCurrentItem(2, true);
                        currentUser.setThoc(balance);
                    }

                } else if (responseId.equalsIgnoreCase("errMsg")) {
                    // Generic server errors carry their text under "text" instead of "errorMsg".
                    String errMsg = response.getString("text");
                    AppUtils.showToast(TransferDialog.this.getContext(), errMsg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnected(ServerMessage socket, boolean reconnect) {
            super.onConnected(socket, reconnect);
        }
    };

    private ContentWrappingViewPager viewPager;
    private LoadingDialog loadingDialog;
    private TextView nextButton;

    private TransferInputFragment inputFragment;
    private NganLuongTransferFragment confirmFragment;
    private TransferResultFragment resultFragment;

    private User currentUser;
    /**
     * True while no transfer send is pending; onClick clears it after a send goes out and
     * processTransferResponse sets it again.
     */
    private boolean canSubmit = true;
    /**
     * Filled from a successful checkTransferResponse and null until then; they are what page 1
     * sends and what the result page shows.
     */
    private String receiverId, amount, message, receiverName;

    public static TransferDialog newInstance(User user) {
        TransferDialog dialog = new TransferDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("GLF_User", user);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Clamps the move to the pager's ends. Example with three pages: on page 0 an offset of -1
     * returns 0, on page 2 an offset of +1 returns 2, on page 1 an offset of -1 returns 0.
     */
    private int getAdjacentPage(int offset) {
        if ((offset > 0 && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1)
                || (offset < 0 && viewPager.getCurrentItem() == 0)) return viewPager.getCurrentItem();
        else return viewPager.getCurrentItem() + offset;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Registered on attach, before initViews builds the pager, so onMessage can run while
        // views and pages are still unset.
        paymentManager = WebSocketManager.getInstance();
        paymentManager.registerDialogListener(listener);
    }

    /**
     * Called by the input page's keyboard Done action; it does the same as Next on page 0.
     */
    public void submitCheck() {
        if (viewPager.getCurrentItem() == 0 && inputFragment != null && inputFragment.isAdded())
            inputFragment.submitTransfer(paymentManager);
    }

    public void hideKeyboard() {
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_chuyennganluong;
    }


    @Override
    protected String getTitle() {
        return getString(R.string.chuyenNganLuongTitle);
    }


    @Override
    protected void initViews() {
        currentUser = getArguments().getParcelable("GLF_User");
        // Without a user the dialog backs out and builds no pager, while the listener registered
        // in onAttach stays until onDetach.
        if (currentUser == null) {
            getActivity().onBackPressed();
            return;
        }


        nextButton = (TextView) rootView.findViewById(R.id.btNext);
        nextButton.setText(getString(R.string.next));
        nextButton.setOnClickListener(this);

        viewPager = (ContentWrappingViewPager) rootView.findViewById(R.id.viewPager);
        // With paging disabled only the setCurrentItem calls in this class move between pages.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 label the button next and page 2 labels it done, matching what
                // onClick does on each page.
                if (position == 0 || position == 1)
                    nextButton.setText(getString(R.string.next));
                else if (position == 2)
                    nextButton.setText(getString(R.string.done));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The order here fixes page indexes 0, 1 and 2, which onMessage and onClick test.
        ArrayList<Fragment> fragments = new ArrayList<>();
        inputFragment = TransferInputFragment.newInstance(currentUser);
        fragments.add(inputFragment);
        confirmFragment = NganLuongTransferFragment.newInstance(currentUser);
        fragments.add(confirmFragment);
        resultFragment = TransferResultFragment.newInstance(currentUser);
        fragments.add(resultFragment);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public void onResponse(String content, int state) {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        paymentManager = WebSocketManager.getInstance();
        // Takes no listener argument, so it clears whatever dialog listener WebSocketManager
        // holds.
        paymentManager.unregisterDialogListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btBack:
                // Moves one page back, staying on page 0 when already there.
                int previousPage = getAdjacentPage(-1);
                viewPager.setCurrentItem(previousPage, true);
                nextButton.setText(getString(R.string.next));
                break;
            case R.id.btNext:
                if (viewPager.getCurrentItem() == 0 && inputFragment != null && inputFragment.isAdded()) {
                    inputFragment.submitTransfer(paymentManager);
                } else if (viewPager.getCurrentItem() == 1 && confirmFragment != null && confirmFragment.isAdded()) {
                    // A transfer already in flight blocks a second send until its reply sets
                    // canSubmit again.
                    if (!canSubmit) return;

                    boolean canSend = confirmFragment.sendTransfer(paymentManager, receiverId, amount, message);

                    if (loadingDialog == null) loadingDialog = new LoadingDialog(getContext());
                    // The dialog shows and canSubmit is cleared only if the send went out, so a
                    // failed send leaves Next usable.
                    if(canSend) loadingDialog.show();

                    if(canSend) canSubmit = false;
                } else if (viewPager.getCurrentItem() == 2) {
                    // The done page closes the dialog through the activity's back handling.
                    getActivity().onBackPressed();
                }
                break;
        }
    }
}
