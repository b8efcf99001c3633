/*
 * Binds PrivacyMainFragment's annotated fields to views in an inflated layout and wires five click
 * listeners to its navigation methods. The constructor looks up each view by id, requiring it to
 * exist and to have the declared type. It keeps the clickable views so that unbind can detach
 * their listeners. unbind nulls every bound field and listener and may be called only once per
 * binding.
 */
package cloud7.antivirus.privacymain;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;
import cloud7.antivirus.views.CircularProgressBar;

public class PrivacyMainFragment_ViewBinding<T extends PrivacyMainFragment> implements Unbinder {

	/**
	 * Set to null by unbind, which is how a second unbind call is detected.
	 */
	protected T target;

	/**
	 * Clickable views are held here because unbind still needs them after the target's own fields
	 * have been nulled.
	 */
	private View highRiskView;
	private View mediumRiskView;
	private View lowRiskView;
	private View safeAppsView;
	private View allAppsView;

	public PrivacyMainFragment_ViewBinding(T target, View source) {
		this.target = target;

		// A missing id or a view of the wrong type makes the lookup throw with the quoted field
		// name, so the layout and the fragment's fields must stay in step.
		target.diagram = Utils.findRequiredViewAsType(source, R.id.custom_diagram, "field 'diagram'", CircularProgressBar.class);
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
		// One lookup serves both the field and the click method, and the description names both
		// for the error message.
		View view = Utils.findRequiredView(source, R.id.high_risk_button, "field 'highRiskButton' and method 'goToHighRisk'");
		target.highRiskButton = Utils.castView(view, R.id.high_risk_button, "field 'highRiskButton'", FrameLayout.class);
		highRiskView = view;
		// DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap triggers
		// one navigation.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.goToHighRisk(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.medium_risk_button, "field 'mediumRiskButton' and method 'goToMediumRisk'");
		target.mediumRiskButton = Utils.castView(view, R.id.medium_risk_button, "field 'mediumRiskButton'", FrameLayout.class);
		mediumRiskView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.goToMediumRisk(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.low_risk_button, "field 'lowRiskButton' and method 'goToLowRisk'");
		target.lowRiskButton = Utils.castView(view, R.id.low_risk_button, "field 'lowRiskButton'", FrameLayout.class);
		lowRiskView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.goToLowRisk(clickedView);
			}
		});
		// The text views inside the risk buttons are plain bindings with no listeners.
		target.highRiskButtonText = Utils.findRequiredViewAsType(source, R.id.high_risk_button_text, "field 'highRiskButtonText'", TextView.class);
		target.mediumRiskButtonText = Utils.findRequiredViewAsType(source, R.id.medium_risk_button_text, "field 'mediumRiskButtonText'", TextView.class);
		target.lowRiskButtonText = Utils.findRequiredViewAsType(source, R.id.low_risk_button_text, "field 'lowRiskButtonText'", TextView.class);
		view = Utils.findRequiredView(source, R.id.safe_apps_button, "field 'safeAppsButton' and method 'goToSafeApps'");
		target.safeAppsButton = Utils.castView(view, R.id.safe_apps_button, "field 'safeAppsButton'", TextView.class);
		safeAppsView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.goToSafeApps(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.all_apps_button, "field 'allAppsButton' and method 'goToAllApps'");
		target.allAppsButton = Utils.castView(view, R.id.all_apps_button, "field 'allAppsButton'", TextView.class);
		allAppsView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.goToAllApps(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		T obj = target;
		// A second unbind finds target already null and throws.
		if (obj == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			obj.diagram = null;
			obj.progress = null;
			obj.highRiskButton = null;
			obj.mediumRiskButton = null;
			obj.lowRiskButton = null;
			obj.highRiskButtonText = null;
			obj.mediumRiskButtonText = null;
			obj.lowRiskButtonText = null;
			obj.safeAppsButton = null;
			obj.allAppsButton = null;
			// Removing each listener drops the view's reference, through the anonymous listener,
			// to the fragment.
			highRiskView.setOnClickListener(null);
			highRiskView = null;
			mediumRiskView.setOnClickListener(null);
			mediumRiskView = null;
			lowRiskView.setOnClickListener(null);
			lowRiskView = null;
			safeAppsView.setOnClickListener(null);
			safeAppsView = null;
			allAppsView.setOnClickListener(null);
			allAppsView = null;
			target = null;
		}
	}
}
