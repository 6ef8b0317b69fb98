/*
 * Shows and edits the current user's profile: cover and avatar images, name, ID, coin count,
 * follower counts and an info panel with name, birthday, gender and email. initViews reads the
 * User from the arguments, wires the views and the birthday picker, binds the data and starts in
 * read mode. The Edit button switches to edit mode. In edit mode, picked images are decoded by
 * Fresco and written to temp PNG files, whose paths are held in avatarPath and coverPath, while
 * birthday and gender picks are held in birthdayText and genderChoice. Save sends multipart
 * uploads for any pending images and calls validateAndSubmit for the info update. ApiRequestTask
 * reports back through onResult, keyed by request id, which updates the User, rebinds the views
 * and leaves edit mode. onResume and onPause register and remove the profile listener that fills
 * the follower counts, and onPause hands the user back to the activity.
 */
package plus.stream.footballtip.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soccer.gfb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.activities.AbstractScreenActivity;
import plus.stream.footballtip.activities.StreamActivity2;
import plus.stream.footballtip.adapter.ChoiceAdapter;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.service.ImagePicker;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.network.ApiRequestTask;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.InputValidator;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.DatePickerDialogFragment;
import plus.stream.footballtip.widget.dialog.ListOneChoiceDialog;
import plus.stream.footballtip.widget.showcase.ShowCaseView;
import plus.stream.footballtip.widget.profile.views.InfoView;

public class AccountFragment extends BaseFragment implements
    View.OnClickListener, ApiRequestTask.ApiCallback {

  private AppCompatImageButton coverEditButton, avatarEditButton, editButton;

  private Avatar avatarView;
  private TextView nameView, saveButton, cancelButton, idView, coinView;

  private User user;
  private InfoView infoView;

  private SimpleDraweeView coverImage;
  private DatePickerDialogFragment birthPicker;
  private ListOneChoiceDialog genderDialog;
  private ShowCaseView topAd, bottomAd;

  /**
   * Gets the fragment at construction. It makes the temp paths the decoded images are saved to,
   * and its temp folder is cleared on edit start, on cancel and after an upload reply.
   */
  private ImagePicker imagePicker = new ImagePicker(this);
  /**
   * avatarPath and coverPath are non-null only after a picked image has been decoded and saved.
   * birthdayText is in yyyy/MM/dd form, genderChoice is the picked list position as a string, and
   * emailText is captured by validateAndSubmit and read again in onResult.
   */
  private String avatarPath, coverPath, birthdayText, genderChoice, emailText;
  /**
   * uploadingCover is set by whichever edit button was tapped, and onActivityResult reads it to
   * pick the target view and resize size.
   */
  private boolean editing = false, uploadingCover;
  /**
   * Set by validateAndSubmit when the name or email fails its check; the Save handler reads it
   * right after to decide whether to stay in edit mode.
   */
  private boolean infoRejected;


  /**
   * Stores the user under the "GLF_User" key, which initViews reads back. That read fails if the
   * fragment is created without this method.
   */
  public static AccountFragment newInstance(User user) {
    AccountFragment fragment = new AccountFragment();
    Bundle args = new Bundle();
    args.putParcelable("GLF_User", user);
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressLint("SetTextI18n")
  private void bindUser(User user, boolean bindImages) {
    if (user == null) {
      return;
    }
    if (user.getCover() != null && bindImages) {
      ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.getCover()))
          .setResizeOptions(new ResizeOptions(AppUtils.screenWidth, 200))
          .setRequestPriority(Priority.HIGH)
          .build();
      DraweeController controller = Fresco.newDraweeControllerBuilder()
          .setImageRequest(request)
          .setOldController(coverImage.getController())
          .build();
      coverImage.setController(controller);
    }
    if (user.getAvatar() != null && getContext() != null && bindImages)
      avatarView.setAvatarFrom(user);
    rootView.findViewById(R.id.btViewFacebook).setVisibility(View.GONE);
    nameView.setText(user.getDisplayName());
    idView.setText("ID: " + user.getUserId());
    refreshCoins();
    setInfoText(InfoView.Field.NAME, user.getDisplayName());
    setInfoText(InfoView.Field.ET_NAME, user.getDisplayName());
    setInfoText(InfoView.Field.BIRTH, user.getDisplayBirthday());
    setInfoText(InfoView.Field.GENDER, user.getDisplayGender());
    setInfoText(InfoView.Field.EMAIL, user.getEmail());
    setInfoText(InfoView.Field.ET_EMAIL, user.getEmail());
  }

  /**
   * Toggles every edit control together and records the state in editing, which the birthday and
   * gender taps check. Name editing is offered only while getNotifyOther() is 0. onResult
   * increments that counter whenever a saved name differs from the old one, so after one name
   * change the name stays read-only. Entering edit mode also creates bottomAd, which onDestroyView
   * removes.
   */
  private void setEditMode(boolean edit) {
    editing = edit;
    if (edit) {
      coverEditButton.setVisibility(View.VISIBLE);
      avatarEditButton.setVisibility(View.VISIBLE);
      avatarView.setMaskVisibility(View.VISIBLE);
      bottomAd = TipPresenter.emptyMenuDefault();
      editButton.setVisibility(View.GONE);
      saveButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.VISIBLE);
      setInfoMode(InfoView.Field.BIRTH, InfoView.Mode.ACTIVE);
      setInfoMode(InfoView.Field.GENDER, InfoView.Mode.ACTIVE);
      if (user.getNotifyOther() == 0) {
        setInfoMode(InfoView.Field.NAME, InfoView.Mode.ACTIVE);
        setInfoVisibility(InfoView.Field.NAME, View.GONE);
        setInfoVisibility(InfoView.Field.ET_NAME, View.VISIBLE);
      }
      setInfoVisibility(InfoView.Field.EMAIL, View.GONE);
      setInfoVisibility(InfoView.Field.ET_EMAIL, View.VISIBLE);
    } else {
      coverEditButton.setVisibility(View.INVISIBLE);
      avatarEditButton.setVisibility(View.INVISIBLE);
      avatarView.setMaskVisibility(View.GONE);
      editButton.setVisibility(View.VISIBLE);
      saveButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.GONE);
      setInfoMode(InfoView.Field.NAME, InfoView.Mode.NORMAL);
      setInfoMode(InfoView.Field.BIRTH, InfoView.Mode.NORMAL);
      setInfoMode(InfoView.Field.GENDER, InfoView.Mode.NORMAL);
      setInfoVisibility(InfoView.Field.NAME, View.VISIBLE);
      setInfoVisibility(InfoView.Field.ET_NAME, View.GONE);
      setInfoVisibility(InfoView.Field.EMAIL, View.VISIBLE);
      setInfoVisibility(InfoView.Field.ET_EMAIL, View.GONE);
    }
  }

  /**
   * Returns early when there is no URI. The view gets its own controller for display, and the same
   * request is also fetched as a decoded bitmap on the calling thread. That bitmap is written to a
   * fresh temp file, and the file's path becomes avatarPath or coverPath. If decoding fails, the
   * path is left unchanged, so Save uploads nothing new for that image.
   */
  private void loadImage(final boolean isCover, SimpleDraweeView imageView, Uri data, ResizeOptions resizeOptions) {
    if (data == null) {
      return;
    }
    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(data)
        .setRequestPriority(Priority.HIGH)
        .setResizeOptions(resizeOptions)
        .build();
    DraweeController controller = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setOldController(imageView.getController())
        .build();
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    DataSource<CloseableReference<CloseableImage>>
        dataSource = imagePipeline.fetchDecodedImage(request, CallerThreadExecutor.getInstance());
    // Saves the decoded bitmap to a temp file so it can be uploaded on save
    dataSource.subscribe(new BaseBitmapDataSubscriber() {
      @Override
      public void onNewResultImpl(Bitmap bitmap) {
        FileOutputStream saveStream = null;
        if (bitmap != null) {
          if (isCover)
            coverPath = imagePicker.createImagePath();
          else
            avatarPath = imagePicker.createImagePath();
          try {
            saveStream = new FileOutputStream(isCover ? coverPath : avatarPath);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saveStream);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (saveStream != null) {
              try {
                saveStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }

      @Override
      public void onFailureImpl(DataSource dataSource) {
      }
    }, CallerThreadExecutor.getInstance());
    imageView.setController(controller);
  }


  /**
   * Also drops pending birthday and gender picks, so a cancelled edit leaves nothing for the next
   * Save; emailText is not reset here because validateAndSubmit re-reads it each time.
   */
  private void clearPendingImages() {
    avatarPath = null;
    coverPath = null;
    birthdayText = null;
    genderChoice = null;
    imagePicker.clearTempFolder();
  }

  /**
   * The dialog is built once and reused. A tap stores the position as text (the third item gives
   * "2") and shows the item's label. The isAdded check keeps a second tap from showing the dialog
   * twice.
   */
  private void showGenderDialog() {
    try {
      if (genderDialog == null) {
        String[] genders = getResources().getStringArray(R.array.genders);
        final ArrayList<String> items = new ArrayList<>(Arrays.asList(genders));
        genderDialog = ListOneChoiceDialog.newInstance(items,
            getString(R.string.choiceGender));
        genderDialog.setListener(new ChoiceAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(int position) {
            genderChoice = String.valueOf(position);
            setInfoText(InfoView.Field.GENDER, items.get(position));
            genderDialog.dismiss();
          }
        });
      }
      if (genderDialog != null && !genderDialog.isAdded()) {
        genderDialog.show(getFragmentManager(), null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the activity's content_frame and adds the change to the back stack, so Back returns
   * to this screen. The four animations are the enter, exit, pop-enter and pop-exit transitions.
   */
  private void openFragment(Fragment f) {
    try {
      assert getActivity() != null && ((StreamActivity2) getActivity()).keyboardShown;
      AppUtils.hideKeyboard(getActivity());
      if (getActivity() != null) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
            R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, f);
        transaction.addToBackStack(null);
        transaction.commit();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onResume() {
    // The listener is registered before the profile is requested so that the loaded callback
    // reaches statsListener.
    super.onResume();
    ProfileManager.getInstance().addListener(statsListener);
    ProfileManager.getInstance().getProfile(user.getUserId(), user.getUserId());
  }

  @Override
  public void onPause() {
    // Hands the possibly edited user back to the activity and unregisters the listener so no
    // counts are written while the fragment is paused.
    super.onPause();
    ((AbstractScreenActivity) getActivity()).setCurrentUser(user);
    ProfileManager.getInstance().removeListener(statsListener);
  }


  /**
   * Returns the trimmed field text, or "" if the info view has not been bound yet.
   */
  String getInfoText(InfoView.Field field) {
    if (infoView == null) {
      return "";
    }
    return infoView.getText(field).trim();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 4: image taken with the camera, 5: image picked from the gallery
    if ((requestCode == 4 ||
        requestCode == 5) && resultCode == Activity.RESULT_OK) {
      // A camera result carries its URI in imagePicker rather than in the intent, so the gallery
      // case reads data.getData() instead.
      Uri cameraImageUri = imagePicker.getImageUri();
      // The avatar preview is decoded at 72 dp square and the cover at screen width by 200 px.
      loadImage(uploadingCover, uploadingCover ? coverImage : avatarView.avatarImage,
          requestCode == 4 ? cameraImageUri : data.getData(),
          uploadingCover ? new ResizeOptions(AppUtils.screenWidth, 200)
              : new ResizeOptions((int) AppUtils.dipToPx(getContext(), 72.0F),
                  (int) AppUtils.dipToPx(getContext(), 72.0F)));
      imagePicker.onCameraResult(requestCode);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    imagePicker.onPermissionResult(requestCode, grantResults);
  }

  /**
   * Left empty; replies are handled in onResult.
   */
  @Override
  public void onResponse(String result, int requestId) {
  }

  @Override
  public void onResult(HashMap<Integer, String> results) {
    // Every reply shows its msg as a toast, but only status 200 changes the user. A reply that is
    // not valid JSON is logged and skipped.
    for (Map.Entry<Integer, String> entry : results.entrySet()) {
      String jsonString = entry.getValue();
      int requestCode = entry.getKey();
      try {
        JSONObject response = new JSONObject(jsonString);
        int status = response.optInt("status");
        String message = response.optString("msg");
        AppUtils.showToast(getActivity(), message);
        if (status == 200) {
          // 0: avatar upload, 1: cover upload, 2: profile info update
          if (requestCode == 0) {
            user.setAvatar(response.optString("filename"));
          } else if (requestCode == 1) {
            user.setCover(response.optString("filename"));
          } else if (requestCode == 2) {
            // The new name is compared case-insensitively, so "alex" to "Alex" does not count as a
            // name change for the rename counter.
            if (!getInfoText(InfoView.Field.ET_NAME).equalsIgnoreCase(user.getDisplayName()))
              user.setNotifyOther(user.getNotifyOther() + 1);
            user.setDisplayName(getInfoText(InfoView.Field.ET_NAME));
            user.setGender(genderChoice != null ? genderChoice : user.getGender());
            // birthdayText is converted from the yyyy/MM/dd form used for the request into the
            // yyyy-MM-dd HH:mm:ss form stored on the user.
            user.setBirthday(birthdayText != null ? DateUtils.convertDateFormat(birthdayText,
                "yyyy/MM/dd", "yyyy-MM-dd HH:mm:ss") : user.getBirthday());
            user.setEmail(emailText != null ? emailText : user.getEmail());
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    ((AbstractScreenActivity) getActivity()).setCurrentUser(user);
    bindUser(user, false);
    setEditMode(false);
    // The temp image files are deleted only when this reply contains an avatar or cover upload
    // result.
    if (results.containsKey(0) || results.containsKey(1))
      imagePicker.clearTempFolder();
  }

  void setInfoVisibility(InfoView.Field field, int visibility) {
    if (infoView == null) {
      return;
    }
    infoView.setVisibility(field, visibility);
  }

  /**
   * A null, empty, "null" or "Unknown" value (in any case) shows as "Unknown". The editable email
   * field gets "" instead, so it does not start out holding the placeholder.
   */
  void setInfoText(InfoView.Field field, String text) {
    if (infoView == null) {
      return;
    }
    if (text == null || text.length() == 0 || text.equalsIgnoreCase("null") ||
        text.equalsIgnoreCase("Unknown")) {
      if (field != InfoView.Field.ET_EMAIL)
        text = "Unknown";
      else
        text = "";
    }
    infoView.setFieldText(field, text);
  }

  void setInfoMode(InfoView.Field field, InfoView.Mode mode) {
    if (infoView == null) {
      return;
    }
    infoView.setMode(field, mode);
  }

  /**
   * Returns without a request when nothing changed. An unchanged value, or the "Unknown"
   * placeholder, counts as unchanged, and infoRejected stays false. A name shorter than 5
   * characters (e.g. "Ann") is rejected. A non-empty email that differs from the stored one must
   * also pass InputValidator. Unchanged values are sent from the stored user. The request uses id
   * 2, which onResult maps to the info update.
   */
  void validateAndSubmit() {
    infoRejected = false;
    emailText = getInfoText(InfoView.Field.ET_EMAIL);
    String displayName = getInfoText(InfoView.Field.ET_NAME);
    if (birthdayText == null && genderChoice == null &&
        (emailText.equalsIgnoreCase(user.getEmail())
            || emailText.equalsIgnoreCase("Unknown"))
        && (displayName.equalsIgnoreCase(user.getDisplayName())
        || displayName.equalsIgnoreCase("Unknown"))) {
      return;
    }

    if (displayName.length() < 5) {
      AppUtils.showToast(getContext(), getString(R.string.changename_length_incorrect));
      infoRejected = true;
      return;
    }

    if (emailText != null && emailText.length() > 0 && !emailText.equalsIgnoreCase(user.getEmail()) &&
        !InputValidator.isValidEmail(emailText)) {
      AppUtils.showToast(getContext(), getString(R.string.changename_email_incorrect));
      infoRejected = true;
      return;
    }

    ArrayList<ApiRequestTask.RequestBuilder> requests = new ArrayList<>();
    ApiRequestTask.RequestBuilder builder = new ApiRequestTask.RequestBuilder()
        .setRequestId(2)
        .setProgressMessage(getString(R.string.updateInfor))
        .setUrl(AppUtils.getUpdateProfileUrl(user.getAccessToken(),
            displayName.equalsIgnoreCase(user.getDisplayName()) ? user.getDisplayName() : displayName,
            genderChoice != null ? genderChoice : user.getGender(),
            birthdayText != null ? birthdayText : user.getBirthday(),
            !emailText.equalsIgnoreCase(user.getEmail()) && !emailText.equalsIgnoreCase("Unknown") ?
                emailText : user.getEmail()));
    requests.add(builder);
    ApiRequestTask submitDataTask = new ApiRequestTask(getActivity(), requests, AccountFragment.this);
    submitDataTask.execute();
  }

  /**
   * Finds the coin view if it is not cached yet. The label is singular for values below 2, so 0
   * and 1 give "coin" and 2 gives "coins".
   */
  public void refreshCoins() {
    if (coinView == null) coinView = (TextView) rootView.findViewById(R.id.tvThocContent);
    coinView.setText(user.getFormattedThoc());
    ((TextView) rootView.findViewById(R.id.tvTitleCoin))
        .setText(getString(user.getThocValue() < 2 ? R.string.coin : R.string.coins));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_account;
  }

  @Override
  protected String getTitle() {
    return getString(R.string.taikhoantitle);
  }

  @Override
  protected boolean showsBackButton() {
    return false;
  }

  @SuppressLint("SetTextI18n")
  @Override
  protected void initViews() {
    user = getArguments().getParcelable("GLF_User");
    coverImage = (SimpleDraweeView) rootView.findViewById(R.id.coverimg);
    coverEditButton = (AppCompatImageButton) rootView.findViewById(R.id.btUpdateCover);
    coverEditButton.setOnClickListener(this);
    avatarView = (Avatar) rootView.findViewById(R.id.vAvatar);
    avatarEditButton = (AppCompatImageButton) rootView.findViewById(R.id.btUpdateAvatar);
    avatarEditButton.setOnClickListener(this);
    editButton = (AppCompatImageButton) rootView.findViewById(R.id.btEdit);
    editButton.setOnClickListener(this);
    saveButton = (TextView) rootView.findViewById(R.id.tvSave);
    saveButton.setOnClickListener(this);
    cancelButton = (TextView) rootView.findViewById(R.id.tvCancel);
    cancelButton.setOnClickListener(this);
    rootView.findViewById(R.id.llFollowing).setOnClickListener(this);
    rootView.findViewById(R.id.llFollowers).setOnClickListener(this);
    nameView = (TextView) rootView.findViewById(R.id.tvUserName);
    idView = (TextView) rootView.findViewById(R.id.tvIdContent);
    coinView = (TextView) rootView.findViewById(R.id.tvThocContent);

    infoView = (InfoView) rootView.findViewById(R.id.infoView);
    infoView.setListener(this);
    infoView.setType(InfoView.Type.ME);
    // Birthday is shown as dd/MM/yyyy
    String[] birthdayS = user.getDisplayBirthday().split("/");
    boolean valid = birthdayS.length == 3;
    try {
      birthPicker = valid ? DatePickerDialogFragment.newInstance(
          Integer.parseInt(birthdayS[2]),
          Integer.parseInt(birthdayS[1]) - 1,
          Integer.parseInt(birthdayS[0])) : DatePickerDialogFragment.newInstance(-1, -1, -1);
    } catch (Exception e) {
      birthPicker = DatePickerDialogFragment.newInstance(-1, -1, -1);
    }
    birthPicker.setDateListener(new DatePickerDialogFragment.DateSelectListener() {
      @Override
      public void onDateSelected(String date) {
        // The picker reports yyyy-MM-dd. The value is kept as yyyy/MM/dd for the update request
        // and shown as dd/MM/yyyy, e.g. "1990-05-17" gives "1990/05/17" and "17/05/1990".
        birthdayText = DateUtils.convertDateFormat(date, "yyyy-MM-dd", "yyyy/MM/dd");
        setInfoText(InfoView.Field.BIRTH, DateUtils.convertDateFormat(date, "yyyy-MM-dd", "dd/MM/yyyy"));
      }
    });

    bindUser(user, true);
    setEditMode(false);
    topAd = TipPresenter.emptyMenuChain();
  }

  @Override
  public void onDestroyView() {
    // Removes the showcase views created in initViews and setEditMode so they do not outlive this
    // view.
    super.onDestroyView();
    if (topAd != null) {
      topAd.removeImmediately();
    }
    if (bottomAd != null) {
      bottomAd.removeImmediately();
    }
  }


  @Override
  public void onClick(View v) {
    BaseFragment f;
    switch (v.getId()) {
      // The birthday and gender taps do nothing unless edit mode is on.
      case R.id.imgPenBirth:
      case R.id.tvBirthdayContent:
        if (editing)
          birthPicker.show(getFragmentManager(), null);
        break;

      case R.id.btViewFacebook:
        String link = "https://facebook.com/" + user.getUsername().replace("fb", "");
        f = UserFbProfileFragment.newInstance(link);
        openFragment(f);
        break;

      case R.id.imgPenGender:
      case R.id.tvGenderContent:
        if (editing)
          showGenderDialog();
        break;

      case R.id.llFollowing:
        f = UserFollowFragment.newInstance(user.getUserId(), true, true);
        openFragment(f);
        break;

      case R.id.llFollowers:
        f = UserFollowFragment.newInstance(user.getUserId(), true, false);
        openFragment(f);
        break;

      case R.id.btEdit:
        clearPendingImages();
        // Passes the rename counter so the info view knows whether the name may be edited before
        // both views switch to edit mode.
        infoView.setCanRename(user.getNotifyOther());
        infoView.setEditMode(true);
        setEditMode(true);
        break;
      case R.id.tvSave:
        infoView.setEditMode(false);
        ArrayList<ApiRequestTask.RequestBuilder> requests = new ArrayList<>();
        if (avatarPath != null) {
          // The media type comes from the text after the last dot and the filename from the text
          // after the last slash, e.g. "/tmp/a.png" gives "image/png" and "a.png". Request ids 0
          // and 1 match the avatar and cover branches in onResult.
          String[] split = avatarPath.split("\\.");
          String ext = split[split.length - 1];
          String filename = avatarPath.substring(avatarPath.lastIndexOf("/") + 1);
          MultipartBody requestBody = new MultipartBody.Builder()
              .setType(MultipartBody.FORM)
              .addFormDataPart("file", filename, RequestBody.create(
                  MediaType.parse("image/" + ext),
                  new File(avatarPath)))
              .build();
          ApiRequestTask.RequestBuilder updateAvatarTask = new ApiRequestTask.RequestBuilder()
              .setMethod("POST")
              .asMultipart()
              .setRequestId(0)
              .setBody(requestBody)
              .setProgressMessage(getString(R.string.updateAvatar))
              .setUrl(AppUtils.getUploadAvatarUrl(user.getAccessToken()));
          requests.add(updateAvatarTask);
        }
        if (coverPath != null) {
          String[] split = coverPath.split("\\.");
          String ext = split[split.length - 1];
          String filename = coverPath.substring(coverPath.lastIndexOf("/") + 1);
          MultipartBody requestBody = new MultipartBody.Builder()
              .setType(MultipartBody.FORM)
              .addFormDataPart("file", filename, RequestBody.create(
                  MediaType.parse("image/" + ext),
                  new File(coverPath)))
              .build();
          ApiRequestTask.RequestBuilder updateCoverTask = new ApiRequestTask.RequestBuilder()
              .setMethod("POST")
              .asMultipart()
              .setRequestId(1)
              .setBody(requestBody)
              .setProgressMessage(getString(R.string.updateCover))
              .setUrl(AppUtils.getUploadCoverUrl(user.getAccessToken()));
          requests.add(updateCoverTask);
        }
        // Sends its own info request if anything changed, and sets infoRejected before the check
        // below reads it.
        validateAndSubmit();
        // Only the image uploads decide whether the save waits for a server reply. With no pending
        // images, edit mode closes right away even if the info update is still running, unless the
        // info was rejected.
        if (requests.size() > 0) {
          ApiRequestTask task = new ApiRequestTask(getActivity(), requests, this);
          task.execute();
        } else if (!infoRejected) {
          AppUtils.hideKeyboard(getActivity());
          setEditMode(false);
        } else {
          infoView.setEditMode(true);
        }
        break;
      case R.id.tvCancel:
        // Rebinding with images restores the saved cover and avatar over any previews, and
        // clearPendingImages discards the picked files and choices.
        infoView.setEditMode(false);
        bindUser(user, true);
        clearPendingImages();
        AppUtils.hideKeyboard(getActivity());
        setEditMode(false);
        break;
      case R.id.btUpdateCover:
        // Set before the picker opens so that onActivityResult routes the result to the cover.
        uploadingCover = true;
        imagePicker.showImageSourceDialog(getString(R.string.choiceCover));
        break;
      case R.id.btUpdateAvatar:
        uploadingCover = false;
        imagePicker.showImageSourceDialog(getString(R.string.choiceAvatar));
        break;
    }
  }

  /**
   * Writes the follower and following counts from the loaded stats into their text views; it is
   * registered only between onResume and onPause.
   */
  private ProfileListener statsListener = new ProfileListener() {
    @Override
    @SuppressLint("SetTextI18n")
    public void onProfileLoaded(TipItem statsInfo) {
      ((TextView) rootView.findViewById(R.id.tvNguoiTheoDoi)).setText(statsInfo.followerCount + "");
      ((TextView) rootView.findViewById(R.id.tvDangTheoDoi)).setText(statsInfo.followingCount + "");
    }
  };

}
