/*
 * Shows and edits the signed-in member's profile: nickname, avatar, birthday, sign, gender, career
 * and points. The member object comes from the account helper and is changed in place. Each change
 * goes to the account API with the unchanged fields copied from that object; on success the
 * server's values are written back and the views are redrawn. Avatar changes run permission
 * request → option sheet → camera or gallery → crop → upload, and onActivityResult links the steps
 * by request code. Nickname and sign are typed into an inline EditSignView, shown or hidden by a
 * layout listener that guesses whether the soft keyboard is open; onResume adds it and onPause
 * removes it.
 */
package cn.galbelor.zuiyouLite.ui.me.edit;

import cn.galbelor.base.util.NumberFormatUtil;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.TextView;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.melsania.image.crop.CropHelper;
import cn.melsania.util.DeviceUtils;
import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ImageSaveUtil;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.account.AccountApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.event.ShareSuccessEvent;
import cn.galbelor.zuiyouLite.event.ThemeChangeEvent;
import cn.galbelor.zuiyouLite.json.account.AccountCheckJson;
import cn.galbelor.zuiyouLite.json.account.ModifyNicknameJson;
import cn.galbelor.zuiyouLite.json.account.UpdateJson;
import cn.galbelor.zuiyouLite.report.reporter.PermissionReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.ui.preview.GPreviewBuilder;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.widget.popup.EditSheet;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;
import cn.galbelor.zuiyouLite.widget.popup.SelectCareerSheet;
import cn.galbelor.zuiyouLite.widget.guide.GuideLoginNotify;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.solvevio.components.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import rx.functions.Action1;

/**
 * Screen activity; its views are bound by ButterKnife in onCreate and released in onDestroy.
 */
public class ActivityEditProfile extends BaseActivity {

    /**
     * Static, so these skin resource ids are looked up once, when the class is first loaded.
     * setGender passes them to getTintedDrawable.
     */
    private static final int girlSelectedIcon = SkinManager.getInstance().getSkinResId(R.mipmap.img_girl_selected);
    private static final int girlNormalIcon = SkinManager.getInstance().getSkinResId(R.mipmap.img_girl_normal);
    private static final int boySelectedIcon = SkinManager.getInstance().getSkinResId(R.mipmap.img_boy_selected);
    private static final int boyNormalIcon = SkinManager.getInstance().getSkinResId(R.mipmap.img_boy_normal);

    /**
     * A height gap or bottom padding larger than 150 dp means the keyboard is open. At a display
     * density of 3 this is 450 px, so a 150 px gap from system bars does not count.
     */
    private static final int keyboardThreshold = DimenUtil.dpToPx(150.0F);

    @BindView(R.id.edit_profile_root) View rootView;
    @BindView(R.id.edit_profile_toolbar) CommonToolbar toolbar;
    @BindView(R.id.edit_profile_avatar) WebImageView avatar;
    @BindView(R.id.edit_profile_male) TextView male;
    @BindView(R.id.edit_profile_female) TextView female;
    @BindView(R.id.edit_profile_birthday) TextView birthday;
    @BindView(R.id.edit_profile_name) TextView name;
    @BindView(R.id.edit_profile_sign) TextView sign;
    @BindView(R.id.edit_profile_career) TextView career;
    @BindView(R.id.edit_profile_edit_view) EditSignView editSignView;
    @BindView(R.id.edit_profile_point_dialog) GuideLoginNotify pointDialog;

    /**
     * Text colours for the chosen gender. They are read once, when the activity instance is built.
     */
    private final int femaleSelectedColor = SkinManager.getInstance().getColor(R.color.activity_edit_profile_femal_selected);
    private final int maleSelectedColor = SkinManager.getInstance().getColor(R.color.activity_edit_profile_male_selected);

    /**
     * hintColor is for placeholder text when a field is empty; textColor is for real values.
     */
    private final int hintColor = SkinManager.getInstance().getColor(R.color.activity_edit_profile_color_hint);
    private final int textColor = SkinManager.getInstance().getColor(R.color.activity_edit_profile_color_text);

    @BindView(R.id.edit_profile_info_layout) View infoLayout;
    @BindView(R.id.edit_profile_inc_point) TextView incPoint;

    /**
     * Passes no extras; all profile data is read from the cache in initData.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEditProfile.class));
    }

    /**
     * Shared state for every handler. Each update request resends gender, sign, birthday and
     * profession from here, and successful responses write back into it.
     */
    private MemberInfoBean member;
    private AccountApi accountApi;
    private Unbinder unbinder;
    /**
     * captureFile is one fixed path from cache settings, used both as the camera output and as the
     * copy target for a gallery pick. croppedFile is a new timestamped file for each crop; it is
     * deleted by the next crop and in onDestroy.
     */
    private File captureFile, croppedFile;
    /**
     * Last keyboard state seen by the layout listener; the editor's visibility changes only when
     * this flips.
     */
    private boolean keyboardVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Must run before initData, which uses the toolbar and the other bound views.
        unbinder = ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first means a second onResume without a pause cannot register the listener
        // twice.
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            // Keeps the listener from firing while the screen is in the background.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleans up the temporary crop output before the views are unbound.
        if (croppedFile != null) {
            croppedFile.delete();
        }
        unbinder.unbind();
    }

    private void initData() {
        toolbar.setTitle("编辑个人信息", R.mipmap.icon_arrow_left, 0);
        toolbar.setToolbarClickListener(new CommonToolbar.OnToolbarClickListener() {
            @Override
            public void onToolbarClick(int id) {
                // Only toolbar id 1 closes the screen; other ids are ignored.
                if (id == 1) {
                    finish();
                }
            }
        });
        // Read once here; the click handlers and server callbacks later read and update this same
        // reference.
        member = CacheConfig.getAccountHelper().getMemberInfo();
        accountApi = new AccountApi();
        keyboardVisible = false;
        // Created before any avatar action, because handleAvatarAction builds its output Uri from
        // this file.
        captureFile = new File(CacheConfig.getCacheSettings().getAvatarCachePath());
        // bindProfile sets the avatar, name and editor listener; refreshProfile then fills in
        // every text field and the gender icons.
        bindProfile();
        refreshProfile();
    }

    private void bindProfile() {
        // With no member, the avatar, name and editor confirm listener are all left unset.
        if (member == null) return;
        ImageRequestConfig iconConfig = ImageUrlBuilder.buildAvatar(member.id, member.avatarId);
        avatar.setWebImage(iconConfig);
        name.setText(member.nickName);
        editSignView.setOnClickConfirmListener(new EditSignView.ConfirmListener() {
            @SuppressLint("SwitchIntDef")
            @Override
            public void onConfirm(int mode, String value) {
                // Routes the editor's result by mode. A nickname goes to its own endpoint. A sign
                // goes through updateProfile, with the other fields taken unchanged from member
                // and profession sent as 0 when absent.
                switch (mode) {
                    case EditSignView.TYPE_NICK: {
                        modifyNickname(value);
                        break;
                    }
                    case EditSignView.TYPE_SIGN: {
                        updateProfile(member.gender, value,
                                member.birthTimestamp,
                                member.profession == null ? 0 : member.profession.type);
                        break;
                    }
                }
            }
        });
        // Points do not depend on member; they come from the account helper.
        refreshPoints();
    }

    private void refreshProfile() {
        // Redraws every field from member; it runs at start and after each successful update.
        name.setText(member.nickName);
        setBirthday(member.birthTimestamp);
        setSign(member.userSign);
        setGender(member.gender);
        setCareer(member.profession == null ? "" : member.profession.desc);
    }

    private void setSign(String newSign) {
        if (TextUtils.isEmpty(newSign)) {
            sign.setText("介绍一下你自己");
            sign.setTextColor(hintColor);
        } else {
            sign.setText(newSign);
            sign.setTextColor(textColor);
        }
    }

    private void setBirthday(long birthday) {
        // A timestamp of 0 means no birthday set, so placeholder text in the hint colour is shown.
        if (birthday == 0) {
            this.birthday.setText("生日将为你保密，只展示星座");
            this.birthday.setTextColor(hintColor);
        } else {
            // The stored value is in seconds and the formatter takes milliseconds, so 1000 becomes
            // 1,000,000.
            this.birthday.setText(DateFormatter.formatDate(birthday * 1000));
            this.birthday.setTextColor(textColor);
        }
    }

    private void setGender(int gender) {
        // 0 shows both options unselected, 1 highlights the male option and 2 the female one. Any
        // other value leaves the views as they were.
        switch (gender) {
            case 0:
                male.setTextColor(hintColor);
                female.setTextColor(hintColor);
                male.setCompoundDrawables(getTintedDrawable(boyNormalIcon), null, null, null);
                female.setCompoundDrawables(getTintedDrawable(girlNormalIcon), null, null, null);
                break;
            case 1:
                male.setTextColor(maleSelectedColor);
                female.setTextColor(hintColor);
                male.setCompoundDrawables(getTintedDrawable(boySelectedIcon), null, null, null);
                female.setCompoundDrawables(getTintedDrawable(girlNormalIcon), null, null, null);
                break;
            case 2:
                male.setTextColor(hintColor);
                female.setTextColor(femaleSelectedColor);
                male.setCompoundDrawables(getTintedDrawable(boyNormalIcon), null, null, null);
                female.setCompoundDrawables(getTintedDrawable(girlSelectedIcon), null, null, null);
                break;
        }
    }

    private void setCareer(String career) {
        if (TextUtils.isEmpty(career)) {
            this.career.setText("职业信息将会保密，不对他人展示");
            this.career.setTextColor(hintColor);
        } else {
            this.career.setTextColor(textColor);
            this.career.setText(career);
        }
    }

    private void refreshPoints() {
        int score = CacheConfig.getAccountHelper().getPoints();
        if (infoLayout == null) return;
        // Zero or negative points hide the whole row; a positive score is shown through
        // NumberFormatUtil.
        if (score <= 0) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            incPoint.setText(NumberFormatUtil.format(score));
        }
    }

    private Drawable getTintedDrawable(int id) {
        Drawable drawable = getResources().getDrawable(id);
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's own bounds, unlike the WithIntrinsicBounds
            // variant, so without this the icon would draw at zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // SRC_ATOP paints the skin cover colour only over the icon's opaque pixels.
            drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    private void modifyNickname(String nickname) {
        // An empty or unchanged nickname sends no request at all.
        if (TextUtils.isEmpty(nickname) || nickname.equals(member.nickName)) {
            return;
        }
        ProgressHud.show(this);
        accountApi.modifyNickname(nickname)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<ModifyNicknameJson>() {
                    @Override
                    public void call(ModifyNicknameJson callback) {
                        ProgressHud.dismiss(ActivityEditProfile.this);
                        // Takes the nickname the server returned rather than the typed value, then
                        // redraws.
                        member.nickName = callback.memberInfo.nickName;
                        refreshProfile();
                        EventBus.getDefault().post(new ThemeChangeEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProgressHud.dismiss(ActivityEditProfile.this);
                        ErrorReporter.showError(throwable);
                    }
                });
    }

    @OnClick({R.id.edit_profile_male,
            R.id.edit_profile_female,
            R.id.edit_profile_avatar_layout,
            R.id.edit_profile_name_layout,
            R.id.edit_profile_birthday_layout,
            R.id.edit_profile_sign_layout,
            R.id.edit_profile_career_layout})
    public void event(View v) {
        switch (v.getId()) {
            case R.id.edit_profile_male: {
                // A request is sent only when the gender actually changes. With member.gender
                // already 1, tapping male does nothing, while tapping female sends 2 with the
                // other fields unchanged.
                if (member.gender != 1) {
                    updateProfile(1, member.userSign,
                            member.birthTimestamp,
                            member.profession == null ? 0 : member.profession.type);
                }
                break;
            }
            case R.id.edit_profile_female: {
                if (member.gender != 2) {
                    updateProfile(2, member.userSign,
                            member.birthTimestamp,
                            member.profession == null ? 0 : member.profession.type);
                }
                break;
            }
            case R.id.edit_profile_avatar_layout: {
                showAvatarPicker();
                break;
            }
            case R.id.edit_profile_name_layout: {
                editNickname();
                break;
            }
            case R.id.edit_profile_birthday_layout: {
                showBirthdayPicker();
                break;
            }
            case R.id.edit_profile_sign_layout: {
                openEditor(EditSignView.TYPE_SIGN, member.userSign);
                break;
            }
            case R.id.edit_profile_career_layout: {
                showCareerPicker();
                break;
            }
        }
    }

    private void showAvatarPicker() {
        PermissionItem permissin = new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Configures the request so that a denial offers a way into system settings, and the sheet
        // is not shown without the permissions.
        permissin.runIgnorePermission = false;
        permissin.settingText = "设置";
        permissin.deniedMessage = "开启以下权限才能正常浏览图片和视频";
        permissin.needGotoSetting = true;
        PermissionManager.with(this).request(permissin, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                // Hides the keyboard first so the editor, whose visibility follows the keyboard,
                // closes before the sheet appears.
                KeyboardUtils.hideSoftInput(ActivityEditProfile.this);
                EditSheet sheet = new EditSheet(ActivityEditProfile.this, new EditSheet.ItemClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        handleAvatarAction(id);
                    }
                }, "选择头像");
                // The item ids 41 and 43 also serve as request codes in startActivityForResult,
                // and onActivityResult switches on the same numbers.
                sheet.addItem("拍照", 41, false);
                sheet.addItem("从手机相册选择", 43, false);
                sheet.addItem("查看大图", 101, true);
                sheet.show();
                PermissionReporter.getInstance().updatePermission("permit_media", true);
            }

            @Override
            public void permissionDenied() {
                ToastUtil.show("开启以下权限才能正常浏览图片和视频");
                PermissionReporter.getInstance().updatePermission("permit_media", false);
            }
        });
    }

    private void handleAvatarAction(int type) {
        // A file Uri is the default; the gallery request keeps it, and the camera request replaces
        // it on newer systems.
        Uri uri = Uri.fromFile(captureFile);
        switch (type) {
            case 43:
                // The picked image comes back as result data; onActivityResult case 43 copies it
                // into captureFile.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                try {
                    startActivityForResult(intent, 43);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show("打开手机相册失败!");
                }
                break;
            case 41:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.DATA, captureFile.getAbsolutePath());
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                PackageManager packageManager = getPackageManager();
                // Without a camera feature nothing starts and no message is shown.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    startActivityForResult(cameraIntent, 41);
                }
                break;
            case 101:
                Rect bounds = new Rect();
                // The avatar's on-screen rectangle, with its top moved up by the status bar
                // height, is handed to the preview as the thumbnail position.
                avatar.getGlobalVisibleRect(bounds);
                bounds.top = bounds.top - DeviceUtils.getStatusBarHeight(this);
                ImageViewInfo miniThumb = new ImageViewInfo(buildAvatarBean(), bounds);
                miniThumb.setPostId(member.id);
                miniThumb.setOwnerType(1);
                List<ImageViewInfo> thumbList = new ArrayList<>();
                thumbList.add(miniThumb);
                GPreviewBuilder.from(ActivityEditProfile.this)
                        .setData(thumbList)
                        .setCurrentIndex(0)
                        .setSingleFling(true)
                        .setDrag(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start();
                break;
        }
    }

    private ServerImageBean buildAvatarBean() {
        // A minimal image description for the preview; only the id is taken from the member (0
        // when member is null), and the rest are fixed values.
        ServerImageBean imageBean = new ServerImageBean();
        imageBean.id = member == null ? 0 : member.avatarId;
        imageBean.videoStatus = 0;
        imageBean.mp4Id= 0;
        imageBean.fmt = "";
        imageBean.width = 12;
        imageBean.height = 12;
        return imageBean;
    }

    private void editNickname() {
        if (accountApi == null) return;
        // The server decides whether the nickname may change. Only enable == 1 opens the editor;
        // otherwise the server message is shown, or a default text when the message is empty or
        // the response is null.
        accountApi.checkNicknameEditable()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountCheckJson>() {
                    @Override
                    public void call(AccountCheckJson callback) {
                        if (callback == null || callback.enable != 1) {
                            ToastUtil.show(callback == null || TextUtils.isEmpty(callback.msg) ? "您被禁止更新昵称" : callback.msg);
                        } else {
                            openEditor(EditSignView.TYPE_NICK, member.nickName);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.showError(throwable);
                    }
                });
    }

    private void showBirthdayPicker() {
        final Calendar c = Calendar.getInstance();
        // The stored birthday is in seconds; times 1000 gives milliseconds for Calendar.
        long date = member.birthTimestamp * 1000L;
        Calendar baseCalendar = Calendar.getInstance(TimeZone.getDefault());
        // Day 0 rolls back to the last day of the previous month under Calendar's default lenient
        // mode. Only dates after that lower bound count as a real birthday.
        baseCalendar.set(1900, 0, 0);
        final boolean hasBirthday = date != 0 && (date > baseCalendar.getTimeInMillis());

        if (hasBirthday) {
            c.setTimeInMillis(date);
        } else {
            // With no valid birthday the picker opens on 1 January 1997.
            c.set(Calendar.YEAR, 1997);
            c.set(Calendar.MONTH, 0);
            c.set(Calendar.DAY_OF_MONTH, 1);
        }

        DatePickerDialog dialog = new DatePickerDialog(this,
                ThemeManager.getInstance().isDayMode() ? R.style.DatePickerTheme : R.style.DatePickerNightTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Sends a request only when there was no birthday before or the chosen day
                        // differs. Picking the same stored date does nothing.
                        if (!hasBirthday || c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != monthOfYear || c.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
                            // set(year, month, day) keeps c's time of day, so the saved timestamp
                            // carries the stored birthday's time, or the current time when none
                            // was set.
                            c.set(year, monthOfYear, dayOfMonth);
                            updateProfile(member.gender,
                                    member.userSign,
                                    c.getTimeInMillis() / 1000,
                                    member.profession == null ? 0 : member.profession.type);
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        long startDate = System.currentTimeMillis();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(startDate);
        // Dates can be chosen from exactly 100 years ago up to now.
        endCalendar.add(Calendar.YEAR, -100);
        dialog.getDatePicker().setMaxDate(startDate);
        dialog.getDatePicker().setMinDate(endCalendar.getTimeInMillis());
        dialog.show();
    }

    private void showCareerPicker() {
        LinkedHashMap<String, String> configs = CacheConfig.getConfigManager().getCareerMap();
        // With no career options configured, tapping the row does nothing.
        if (configs == null || configs.isEmpty()) return;
        final SelectCareerSheet sheet = new SelectCareerSheet(this);
        sheet.addCareerItems(configs);
        sheet.setOnCareerSelectListener(new SelectCareerSheet.OnCareerSelectListener() {
            @Override
            public void onCareerSelect(String careerType) {
                sheet.hide();
                updateProfile(member.gender,
                        member.userSign,
                        member.birthTimestamp,
                        Integer.valueOf(careerType));
            }
        });
        sheet.show();
    }

    private void openEditor(final int mode, String text) {
        // Guards against being called after the views are unbound.
        if (editSignView == null) return;
        editSignView.show(mode, text);
    }

    //更新个人资料
    private void updateProfile(final int gender, String sign, long birth, int profession) {
        // All four fields are always sent, so callers pass member's current values for the ones
        // they leave unchanged.
        if (accountApi == null) return;
        ProgressHud.show(this);
        accountApi.updateProfile(gender, sign, birth, profession)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<UpdateJson>() {
                    @Override
                    public void call(UpdateJson callback) {
                        ProgressHud.dismiss(ActivityEditProfile.this);
                        if (callback == null || callback.member == null) {
                            ToastUtil.show("修改失败");
                        } else {
                            // Copies back exactly the four fields this request can change; the
                            // nickname and avatar stay as they were.
                            member.birthTimestamp = callback.member.birthTimestamp;
                            member.userSign = callback.member.userSign;
                            member.gender = callback.member.gender;
                            member.profession = callback.member.profession;
                            refreshProfile();
                            ToastUtil.show("修改成功");
                            EventBus.getDefault().post(new ShareSuccessEvent());
                            // The points dialog appears only when the response reports a positive
                            // increase.
                            if (callback.incPoint > 0) {
                                pointDialog.showPointValue(callback.incPoint);
                            }
                            // Fetches the account again so refreshPoints can show the new total.
                            observeAccount();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProgressHud.dismiss(ActivityEditProfile.this);
                        // A ClientErrorException carries a message meant for the user; any other
                        // failure shows the generic failure text.
                        if (throwable instanceof ClientErrorException) {
                            ToastUtil.show(throwable.getMessage());
                        } else {
                            ToastUtil.show("修改失败");
                        }
                    }
                });
    }

    private void observeAccount() {
        // Failures are only logged; the points row keeps its old value.
        AccountManager.getInstance().fetchAccountInfo(new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(Account account) {
                refreshPoints();
            }

            @Override
            public void onError(Throwable t) {
                Logger.e(t.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop step stops the chain here, so no upload happens.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 拍照，裁剪
            case 41:
                // The camera has written its image to captureFile, so that file is cropped
                // directly.
                cropAvatar(captureFile);
                break;
            // 照片选择后，存文件，裁剪
            case 43:
                handlePickedImage(data);
                break;
            // 裁剪后，上传
            case 69:
            // 70 is the request code used by the startCropForResult fallback in cropAvatar. 69
            // leads to the same upload.
            case 70:
                uploadAvatar();
                break;
        }
    }

    private void handlePickedImage(Intent data) {
        if (data == null) return;
        // Copies the picked image into captureFile, passing 800 to the helper. Cropping starts
        // only if that succeeds.
        if (ImageSaveUtil.savePickedImage(data, getContentResolver(), 800, captureFile)) {
            cropAvatar(captureFile);
        }
    }

    private void cropAvatar(File avatarFile) {
        // Only one crop output is kept; the previous one is deleted before a new one is made.
        if (croppedFile != null) {
            croppedFile.delete();
        }
        // Appending the current time gives each crop a distinct file name, for example "x.jpg"
        // becomes "x.jpg.123456".
        String path = avatarFile.getPath() + "." + System.currentTimeMillis();
        croppedFile = new File(path);
        Uri sourceUri = Uri.fromFile(croppedFile);
        Uri inputUri = Uri.fromFile(avatarFile);
        // Uri.fromFile gives a file-scheme Uri, so this check passes for any file.
        if (inputUri != null && inputUri.isAbsolute()) {
            try {
                // sourceUri is the crop destination (croppedFile) and inputUri is the image to
                // crop. If startCrop throws, the code retries with a result code of 70.
                CropHelper.startCrop(this, inputUri, sourceUri, "剪裁头像");
            } catch (Exception e) {
                try {
                    CropHelper.startCropForResult(this, inputUri, sourceUri, 70);
                } catch (Exception e2) {
                    //如果裁剪功能抛出异常，直接上传
                    croppedFile = avatarFile;
                    uploadAvatar();
                }
            }
        }
    }

    private void uploadAvatar() {
        // Uploads only when a crop output exists on disk. A crop that produced no file uploads
        // nothing.
        if (croppedFile == null || !croppedFile.exists()) return;
        // Shows the local file right away, before the upload result arrives.
        avatar.setImagePath(croppedFile.getAbsolutePath());
        ProgressHud.show(this);
        AccountManager.getInstance().uploadAvatar(croppedFile, new AccountManager.ProfileCallback() {
            @Override
            public void onResult(boolean success, Throwable t) {
                ProgressHud.dismiss(ActivityEditProfile.this);
                if (success) {
                    ToastUtil.show("头像修改成功");
                } else {
                    ToastUtil.show("头像修改失败：" + t.getMessage());
                }
                // Posted whether the upload worked or not.
                EventBus.getDefault().post(new ShareSuccessEvent());
            }
        });
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (rootView == null) return;

            boolean mIsKeyboardShow;

            // When the root fits system windows and has bottom padding, that padding holds the
            // inset, so its size alone decides.
            if (ViewCompat.getFitsSystemWindows(rootView) && rootView.getPaddingBottom() > 0) {
                mIsKeyboardShow = rootView.getPaddingBottom() > keyboardThreshold;
            } else {
                // Otherwise the gap between the window's root height and this view's height is
                // used. A 2000 px window over a 1200 px root gives 800, which is above a 450 px
                // threshold and counts as open.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                mIsKeyboardShow = heightDiff > keyboardThreshold;
            }
            // Acts only when the state flips: the editor is shown while the keyboard is open and
            // hidden when it closes.
            if (keyboardVisible != mIsKeyboardShow && editSignView != null) {
                editSignView.setVisibility(mIsKeyboardShow ? View.VISIBLE : View.GONE);
                keyboardVisible = mIsKeyboardShow;
            }
        }
    };
}
