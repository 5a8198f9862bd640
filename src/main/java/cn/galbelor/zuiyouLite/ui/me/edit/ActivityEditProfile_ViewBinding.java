/*
 * Binds the edit-profile layout's views into fields of an ActivityEditProfile and routes clicks on
 * seven views to its single event(View) method: the female and male options and the avatar, name,
 * sign, birthday and career rows. The constructor looks each view up by id in source. Every
 * clickable view is also kept in a field of this binding so that unbind can later detach its
 * listener. unbind clears the target's view fields and all the listeners, and a second call
 * throws.
 */
package cn.galbelor.zuiyouLite.ui.me.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;
import cn.galbelor.zuiyouLite.widget.guide.GuideLoginNotify;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class ActivityEditProfile_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; unbind checks it first, and null means the
     * bindings were already cleared.
     */
    private ActivityEditProfile target;
    /**
     * Kept only so unbind can remove the click listener; the six view fields below serve the same
     * purpose for their views.
     */
    private View viewFemale;
    private View viewMale;
    private View viewAvatarLayout;
    private View viewNameLayout;
    private View viewSignLayout;
    private View viewBirthdayLayout;
    private View viewCareerLayout;

    /**
     * Every lookup is a required one, so the layout under source must contain each of these ids
     * with a view of the listed type, or construction fails with an exception.
     */
    public ActivityEditProfile_ViewBinding(final ActivityEditProfile target, View source) {
        this.target = target;

        // Reused scratch variable: each clickable view is fetched once as a plain View, so the
        // same reference can be cast into a target field, stored for unbind and given a listener.
        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.edit_profile_toolbar, "field 'toolbar'", CommonToolbar.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.edit_profile_avatar, "field 'avatar'", WebImageView.class);
        target.birthday = Utils.findRequiredViewAsType(source, R.id.edit_profile_birthday, "field 'birthday'", TextView.class);
        target.career = Utils.findRequiredViewAsType(source, R.id.edit_profile_career, "field 'career'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.edit_profile_name, "field 'name'", TextView.class);
        target.sign = Utils.findRequiredViewAsType(source, R.id.edit_profile_sign, "field 'sign'", TextView.class);
        target.editSignView = Utils.findRequiredViewAsType(source, R.id.edit_profile_edit_view, "field 'editSignView'", EditSignView.class);
        // The description names both the field and the method, so the error for a missing view
        // says what needed it.
        view = Utils.findRequiredView(source, R.id.edit_profile_female, "field 'female' and method 'event'");
        target.female = Utils.castView(view, R.id.edit_profile_female, "field 'female'", TextView.class);
        this.viewFemale = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
        // event only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener in this constructor calls the same event method with the clicked
                // view, so event has to tell the source apart, for example by its id.
                target.event(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_profile_male, "field 'male' and method 'event'");
        target.male = Utils.castView(view, R.id.edit_profile_male, "field 'male'", TextView.class);
        this.viewMale = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.event(v);
            }
        });
        // rootView and infoLayout are bound as plain View, with no cast.
        target.rootView = Utils.findRequiredView(source, R.id.edit_profile_root, "field 'rootView'");
        target.infoLayout = Utils.findRequiredView(source, R.id.edit_profile_info_layout, "field 'infoLayout'");
        target.incPoint = Utils.findRequiredViewAsType(source, R.id.edit_profile_inc_point, "field 'incPoint'", TextView.class);
        target.pointDialog = Utils.findRequiredViewAsType(source, R.id.edit_profile_point_dialog, "field 'pointDialog'", GuideLoginNotify.class);
        // The avatar row and the other rows below only get a click handler; no target field holds
        // them, so this binding keeps the only reference used for unbinding.
        view = Utils.findRequiredView(source, R.id.edit_profile_avatar_layout, "method 'event'");
        this.viewAvatarLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.event(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_profile_name_layout, "method 'event'");
        this.viewNameLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.event(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_profile_sign_layout, "method 'event'");
        this.viewSignLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.event(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_profile_birthday_layout, "method 'event'");
        this.viewBirthdayLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.event(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_profile_career_layout, "method 'event'");
        this.viewCareerLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.event(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local lets the field be cleared before the target's fields are nulled.
        ActivityEditProfile target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing this first means a second unbind fails at the check above rather than reaching
        // the view fields, which are already null by then.
        this.target = null;

        // Drops the activity's references to its views, so they no longer stay reachable through
        // the activity once its layout is gone.
        target.toolbar = null;
        target.avatar = null;
        target.birthday = null;
        target.career = null;
        target.name = null;
        target.sign = null;
        target.editSignView = null;
        target.female = null;
        target.male = null;
        target.rootView = null;
        target.infoLayout = null;
        target.incPoint = null;
        target.pointDialog = null;

        // Removing each listener breaks the link from the view to the anonymous listener, which
        // captures target.
        this.viewFemale.setOnClickListener(null);
        this.viewFemale = null;
        this.viewMale.setOnClickListener(null);
        this.viewMale = null;
        this.viewAvatarLayout.setOnClickListener(null);
        this.viewAvatarLayout = null;
        this.viewNameLayout.setOnClickListener(null);
        this.viewNameLayout = null;
        this.viewSignLayout.setOnClickListener(null);
        this.viewSignLayout = null;
        this.viewBirthdayLayout.setOnClickListener(null);
        this.viewBirthdayLayout = null;
        this.viewCareerLayout.setOnClickListener(null);
        this.viewCareerLayout = null;
    }
}
