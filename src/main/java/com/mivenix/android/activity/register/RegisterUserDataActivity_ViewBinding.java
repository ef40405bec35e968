/*
 * Connects RegisterUserDataActivity's annotated fields and click handler to the views of its
 * layout. The constructor first lets the base binding do its part, then looks up each required
 * view by id, checks its type and assigns it to the activity field. It sends clicks on the
 * create-account button and the checkbox row to the activity's onClick. unbind reverses all of
 * this and may be called only once.
 */
package com.mivenix.android.activity.register;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.controls.text.DateEditText;
import com.mivenix.android.ui.controls.text.PasswordEditText;

public class RegisterUserDataActivity_ViewBinding extends BaseActivity_ViewBinding {
    private RegisterUserDataActivity target;

    private View createAccountButtonView;
    private View checkboxView;

    /**
     * Without an explicit root view, the activity window's decor view is searched, which covers
     * the whole content hierarchy.
     */
    @UiThread
    public RegisterUserDataActivity_ViewBinding(RegisterUserDataActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterUserDataActivity_ViewBinding(final RegisterUserDataActivity target, View source) {
        // The base binding must run first so the inherited fields are set before this class's own.
        super(target, source);

        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
        target.usernameView = Utils.findRequiredViewAsType(source, R.id.username_view, "field 'usernameView'", TextInputEditText.class);
        target.usernameLayout = Utils.findRequiredViewAsType(source, R.id.username_layout, "field 'usernameLayout'", TextInputLayout.class);
        target.emailView = Utils.findRequiredViewAsType(source, R.id.email_view, "field 'emailView'", EditText.class);
        target.emailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailLayout'", TextInputLayout.class);
        target.passwordView = Utils.findRequiredViewAsType(source, R.id.password_view, "field 'passwordView'", PasswordEditText.class);
        target.confirmPasswordView = Utils.findRequiredViewAsType(source, R.id.confirm_password_view, "field 'confirmPasswordView'", PasswordEditText.class);
        target.namesView = Utils.findRequiredViewAsType(source, R.id.names_view, "field 'namesView'", TextInputEditText.class);
        target.namesLayout = Utils.findRequiredViewAsType(source, R.id.names_layout, "field 'namesLayout'", TextInputLayout.class);
        target.dateOfBirthView = Utils.findRequiredViewAsType(source, R.id.date_of_birth_view, "field 'dateOfBirthView'", DateEditText.class);
        target.promoCodeView = Utils.findRequiredViewAsType(source, R.id.promo_code_view, "field 'promoCodeView'", TextInputEditText.class);
        target.promoCodeLayout = Utils.findRequiredViewAsType(source, R.id.promo_code_layout, "field 'promoCodeLayout'", TextInputLayout.class);
        target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
        target.newsUpdatesCheckbox = Utils.findRequiredViewAsType(source, R.id.news_updates_checkbox, "field 'newsUpdatesCheckbox'", CheckBox.class);
        target.demoTitleImageView = Utils.findRequiredViewAsType(source, R.id.demo_title_image_view, "field 'demoTitleImageView'", LoadableImageView.class);
        // The two click targets are kept in fields so unbind can detach their listeners later.
        view = Utils.findRequiredView(source, R.id.create_account_button, "method 'onClick'");
        createAccountButtonView = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap on
        // create-account does not send two sign-up requests. Both views share the one onClick,
        // which branches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.checkbox_view, "method 'onClick'");
        checkboxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        RegisterUserDataActivity target = this.target;
        // The target is set to null below, so a second unbind fails fast instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.toolbar = null;
        target.appbar = null;
        target.usernameView = null;
        target.usernameLayout = null;
        target.emailView = null;
        target.emailLayout = null;
        target.passwordView = null;
        target.confirmPasswordView = null;
        target.namesView = null;
        target.namesLayout = null;
        target.dateOfBirthView = null;
        target.promoCodeView = null;
        target.promoCodeLayout = null;
        target.parentView = null;
        target.newsUpdatesCheckbox = null;
        target.demoTitleImageView = null;

        // Listeners are removed so the views no longer reach the activity's onClick after
        // unbinding, and the view references are dropped.
        createAccountButtonView.setOnClickListener(null);
        createAccountButtonView = null;
        checkboxView.setOnClickListener(null);
        checkboxView = null;

        // The base bindings are released last, after this class's own fields and listeners.
        super.unbind();
    }
}
