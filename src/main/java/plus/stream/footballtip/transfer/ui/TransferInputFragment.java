/*
 * First page of the transfer flow: shows the sender's name and balance and collects receiver id,
 * coin amount and message. The coin field is reformatted as the user types, while coinAmount keeps
 * the amount without separators. submitTransfer checks the fields, sends a "checkTransfer" request
 * through WebSocketManager, shows a loading dialog and blocks further submits. The parent
 * TransferDialog routes the reply back to handleCheckResult, or to resetSubmitState on an error
 * reply, and both reopen submission. Tapping the page background hides the keyboard, and the
 * keyboard Done action on the message field asks the parent to submit.
 */
package plus.stream.footballtip.transfer.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.LoadingDialog;

public class TransferInputFragment extends Fragment {
	public static TransferInputFragment newInstance(User user) {
		TransferInputFragment fragment = new TransferInputFragment();
		Bundle pBundle = new Bundle();
		pBundle.putParcelable("GLF_User", user);
		fragment.setArguments(pBundle);
		
		return fragment;
	}

	private EditText receiverIdInput, coinInput, messageInput;
	private TextView invalidIdText, notEnoughCoinText;
	/**
	 * Null until the user types an amount; holds the typed text with every comma removed.
	 */
	private String coinAmount;
	
	private LoadingDialog loadingDialog;
	/**
	 * Cleared when a check request is built and sent, and set again by handleCheckResult or
	 * resetSubmitState.
	 */
	private boolean canSubmit = true;
	
	/**
	 * Expand the input's touch area to the bounds of its container.
	 */
	private void expandTouchArea(final EditText input, final LinearLayout container) {
		// Posted so that it runs after layout, when both views have real hit rectangles.
		container.post(new Runnable() {
	        @Override
	        public void run() {
	            Rect containerRect = new Rect();
	            Rect inputRect = new Rect();

	            container.getHitRect(containerRect);
	            input.getHitRect(inputRect);

	            // The delegate rectangle is in the container's coordinates, so it spans the whole
	            // container. Example: a 600 by 120 container gives the rectangle (0, 0, 600, 120).
	            inputRect.left     = 0;
	            inputRect.top      = 0;
	            inputRect.right    = containerRect.width();
	            inputRect.bottom   = containerRect.height();
	            TouchDelegate touchDelegate = new TouchDelegate( inputRect, input);
	            container.setTouchDelegate( touchDelegate );
			}
	    });
	}

    private void bindViews(View view) {
    	User currentUser = getArguments().getParcelable("GLF_User");
    	// Without a user no view is bound and the input fields stay null.
    	if(currentUser == null) return;

    	((TextView)view.findViewById(R.id.tvUserName)).setText(currentUser.getDisplayName());
    	((TextView)view.findViewById(R.id.tvCoin)).setText(currentUser.getFormattedThoc());

    	
    	receiverIdInput = (EditText) view.findViewById(R.id.etReceiverId);
		expandTouchArea(receiverIdInput, (LinearLayout) view.findViewById(R.id.llReceiverId));
    	
    	coinInput = (EditText) view.findViewById(R.id.etCoinSend);
    	coinInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try{
					// Removed while the text is rewritten so that setText does not call this
					// method again; it is added back on both the normal and the exception path.
					coinInput.removeTextChangedListener(this);
					
					String value = coinInput.getText().toString();
					
					// An emptied field skips this block, so coinAmount keeps its last value;
					// submitTransfer rejects an empty field separately.
					if(!value.equals("")) {
						// Strip the separators formatDecimal puts in and reformat the amount
						coinAmount = value.replaceAll(",", "");
						// Example: a field reading "1,2345" gives coinAmount "12345", which is
						// formatted again and the cursor moved to the end of the new text.
						String result = TextFormatter.formatDecimal(coinAmount);
						coinInput.setText(result);
						coinInput.setSelection(result.length());
						getCoinAmount();
					}
					
					coinInput.addTextChangedListener(this);
				} catch (Exception e) {
					e.printStackTrace();
					coinInput.addTextChangedListener(this);
				}
			}
		});
    	expandTouchArea(coinInput, (LinearLayout) view.findViewById(R.id.llCoin));
    	
    	TextView catPheView = (TextView)view.findViewById(R.id.tvCatPhe);
    	// The fee hint is filled with AppUtils.feePercent followed by a percent sign.
    	catPheView.setText(getString(R.string.hintCatPhe,
				(AppUtils.feePercent + "%")));
		catPheView.setTypeface(catPheView.getTypeface(),
				Typeface.ITALIC);
    	
    	messageInput = (EditText) view.findViewById(R.id.etMessage);
    	messageInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId,
					KeyEvent event) {
				// Done is forwarded only when the parent is a TransferDialog; returning false
				// leaves the keyboard's default Done handling in place.
				if(actionId == EditorInfo.IME_ACTION_DONE
						&& getParentFragment() != null
						&& getParentFragment() instanceof TransferDialog) {
					((TransferDialog)getParentFragment()).submitCheck();
				}
				return false;
			}
		});

    	invalidIdText = (TextView) view.findViewById(R.id.tvInvalidUserId);
    	notEnoughCoinText = (TextView) view.findViewById(R.id.tvNotEnoughCoin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chuyennganluong_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Taps on empty parts of the page hide the keyboard through the parent dialog.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getParentFragment() != null && getParentFragment() instanceof TransferDialog){
					((TransferDialog)getParentFragment()).hideKeyboard();
				}
			}
		});
        
        bindViews(view);
    }

    @SuppressLint("SetTextI18n")
    public void submitTransfer(WebSocketManager paymentManager) {
    	// A check already in flight blocks a second request.
    	if (!canSubmit) return;

    	try {
			// Both fields are checked before returning, so both error messages can show at once.
			boolean inputError = false;
			if (TextUtils.isEmpty(receiverIdInput.getText().toString())) {
				invalidIdText.setText(getString(R.string.notInputId));
				invalidIdText.setVisibility(View.VISIBLE);
				inputError = true;
			}

			if (TextUtils.isEmpty(coinInput.getText().toString())) {
				notEnoughCoinText.setText(getString(R.string.notInputCoin));
				notEnoughCoinText.setVisibility(View.VISIBLE);
				inputError = true;
			}

			if(inputError) return;

			invalidIdText.setVisibility(View.GONE);
			notEnoughCoinText.setVisibility(View.GONE);

			JSONObject request = new JSONObject();
			request.put("id", "checkTransfer");
			request.put("receiverId", receiverIdInput.getText().toString());
			// The amount is sent as the comma-free string from the coin field's watcher.
			request.put("amount", getCoinAmount());

			boolean canSend = paymentManager.sendMessage(request.toString());
			if(loadingDialog == null) loadingDialog = new LoadingDialog(getContext());
			if(canSend) loadingDialog.show();

			canSubmit = false;
		} catch (Exception e){
    		e.printStackTrace();
		}
	}

	/**
	 * Reopens submission and dismisses the dialog, then reads the check reply. Returns true only
	 * when errorCode is not 1. On an error, errorType "amount" shows the message under the coin
	 * field, "receiver" shows it under the id field, and any other type returns false with nothing
	 * shown.
	 */
	public boolean handleCheckResult(JSONObject jsonObject) throws JSONException {
		canSubmit = true;
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

		if(jsonObject.getInt("errorCode") == 1){
			String errType = jsonObject.getString("errorType");
			String errMsg = jsonObject.getString("errorMsg");
			TextView errView;

			if (errType.equalsIgnoreCase("amount")) {
				errView = notEnoughCoinText;
				notEnoughCoinText.setVisibility(View.VISIBLE);
				invalidIdText.setVisibility(View.GONE);
			}
			else if (errType.equalsIgnoreCase("receiver")) {
				errView = invalidIdText;
				notEnoughCoinText.setVisibility(View.GONE);
				invalidIdText.setVisibility(View.VISIBLE);
			}
			else return false;

			errView.setText(errMsg);
			return false;
		}

		invalidIdText.setVisibility(View.GONE);
		notEnoughCoinText.setVisibility(View.GONE);

		return true;
	}

    /**
     * Used by the parent when a check reply carries an error, so the user can submit again.
     */
    public void resetSubmitState(){
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		canSubmit = true;
	}

    public String getCoinAmount() {
    	// May be null if no amount was typed yet; TransferDialog reads it as the transfer amount.
    	return coinAmount;
    }

	public String getMessage() {
		return messageInput.getText().toString();
	}
}
