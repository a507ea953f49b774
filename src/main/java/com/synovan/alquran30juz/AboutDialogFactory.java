/*
 * Builds the About dialog by inflating a themed layout, filling its text views from formatted
 * string resources and the package version name, hiding a fixed set of optional views, and
 * wrapping the result in an AlertDialog with one OK button. Every view lookup is null-checked, so
 * a layout that leaves out any of these ids still yields a dialog.
 */
package com.synovan.alquran30juz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    static AlertDialog createAboutDialog(Context context) {
        String dialogTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The themed wrapper is used both to inflate the layout and to create the builder, so the
        // view and the dialog share the AboutDialog style.
        Context wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(wrapper, R.layout.about_dialog, null);

        TextView appVersionView = view.findViewById(R.id.app_version);
        if (appVersionView != null) {
            // The formatted string is parsed as HTML, so markup in the resource is rendered; if
            // the package lookup fails, the version argument is an empty string.
            String versionText = context.getString(R.string.about_dialog_app_version, getVersionName(context));
            appVersionView.setText(Html.fromHtml(versionText));
        }

        TextView appDeveloperView = view.findViewById(R.id.app_developer);
        if (appDeveloperView != null) {
            String developerText = context.getString(R.string.about_dialog_developed_by, "<b>Jane Doe</b>");
            appDeveloperView.setText(Html.fromHtml(developerText));
            // Visibility is set explicitly so the developer line shows whatever the layout's
            // default visibility is.
            appDeveloperView.setVisibility(View.VISIBLE);
        }

        TextView buildVersionView = view.findViewById(R.id.build_version);
        if (buildVersionView != null) {
            String buildVersionText = context.getString(R.string.about_dialog_build_version, "4.5.0/328");
            buildVersionView.setText(buildVersionText);
        }

        TextView copyrightView = view.findViewById(R.id.copyright);
        if (copyrightView != null) {
            String copyrightText = context.getString(R.string.about_dialog_copyright, "2015");
            copyrightView.setText(copyrightText);
        }

        View aboutSeparator = view.findViewById(R.id.about_separator);
        if (aboutSeparator != null) {
            aboutSeparator.setVisibility(View.VISIBLE);
        }

        // The branding, logo, banner and custom text views are hidden unconditionally.
        View aboutAndromo = view.findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(View.GONE);
        }

        View andromoLogo = view.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = view.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customTextView = view.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }

        AnalyticsSettings.isEnabled();
        // The analytics notice is hidden whatever the analytics setting is.
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The OK button has no listener, and an AlertDialog button dismisses the dialog by
        // default.
        return new AlertDialog.Builder(wrapper)
            .setTitle(dialogTitle)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    /**
     * Reads this app's own PackageInfo and returns its versionName, or an empty string when
     * NameNotFoundException is thrown.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }
}
