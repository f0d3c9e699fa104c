/*
 * Builds typed, final references to the views of the activity_main layout so callers do not look
 * each one up by id. The inflate overloads create the view tree from the layout and pass its root
 * to bind. bind searches that tree for every required id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. getRoot returns the outer FrameLayout,
 * which the caller attaches wherever the layout should appear.
 */
package id.weltazo.exambro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import id.weltazo.exambro.R;

/**
 * Instances come only from bind, which passes a view for every id to the private constructor, so
 * each field of a built binding is non-null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The outer FrameLayout handed to bind; it is the same object as the public root field, since
   * bind casts rootView for both.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public view field is assigned once, in the constructor. Each one except root comes from
   * a successful lookup in bind.
   */
  @NonNull
  public final LinearLayout appStatusBar;

  @NonNull
  public final TextView batteryCharging;

  @NonNull
  public final TextView batteryPercent;

  @NonNull
  public final LinearLayout btnCode;

  @NonNull
  public final MaterialButton btnCodeCancel;

  @NonNull
  public final MaterialButton btnCodeStart;

  @NonNull
  public final LinearLayout btnExam1;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final LinearLayout btnScan;

  @NonNull
  public final MaterialButton btnWarningOk;

  @NonNull
  public final FrameLayout codePanel;

  @NonNull
  public final LinearLayout demoBar;

  @NonNull
  public final TextView demoCountdown;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ScrollView errorView;

  @NonNull
  public final TextView examSub1;

  @NonNull
  public final TextView examTitle1;

  @NonNull
  public final TextView infoBanner;

  @NonNull
  public final EditText inputCode;

  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final LinearLayout menuExit;

  @NonNull
  public final LinearLayout menuHome;

  @NonNull
  public final FrameLayout menuPanel;

  @NonNull
  public final LinearLayout menuRefresh;

  @NonNull
  public final ImageView pageMenu;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Not found by id: bind casts the view passed to it to FrameLayout, so this refers to the same
   * view that getRoot returns.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ScrollView startGate;

  @NonNull
  public final TextView statusClock;

  @NonNull
  public final TextView textGateDesc;

  @NonNull
  public final TextView textSchoolName;

  @NonNull
  public final TextView warningCounter;

  @NonNull
  public final TextView warningMessage;

  @NonNull
  public final FrameLayout warningPanel;

  @NonNull
  public final WebView webView;

  /**
   * Private so that only bind can build an instance, after all of its lookups have succeeded; the
   * argument order matches the call in bind.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout appStatusBar,
      @NonNull TextView batteryCharging, @NonNull TextView batteryPercent,
      @NonNull LinearLayout btnCode, @NonNull MaterialButton btnCodeCancel,
      @NonNull MaterialButton btnCodeStart, @NonNull LinearLayout btnExam1,
      @NonNull MaterialButton btnRetry, @NonNull LinearLayout btnScan,
      @NonNull MaterialButton btnWarningOk, @NonNull FrameLayout codePanel,
      @NonNull LinearLayout demoBar, @NonNull TextView demoCountdown,
      @NonNull TextView errorMessage, @NonNull ScrollView errorView, @NonNull TextView examSub1,
      @NonNull TextView examTitle1, @NonNull TextView infoBanner, @NonNull EditText inputCode,
      @NonNull LinearLayout loadingView, @NonNull LinearLayout menuExit,
      @NonNull LinearLayout menuHome, @NonNull FrameLayout menuPanel,
      @NonNull LinearLayout menuRefresh, @NonNull ImageView pageMenu,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout root, @NonNull ScrollView startGate,
      @NonNull TextView statusClock, @NonNull TextView textGateDesc,
      @NonNull TextView textSchoolName, @NonNull TextView warningCounter,
      @NonNull TextView warningMessage, @NonNull FrameLayout warningPanel, @NonNull WebView webView) {
    this.rootView = rootView;
    this.appStatusBar = appStatusBar;
    this.batteryCharging = batteryCharging;
    this.batteryPercent = batteryPercent;
    this.btnCode = btnCode;
    this.btnCodeCancel = btnCodeCancel;
    this.btnCodeStart = btnCodeStart;
    this.btnExam1 = btnExam1;
    this.btnRetry = btnRetry;
    this.btnScan = btnScan;
    this.btnWarningOk = btnWarningOk;
    this.codePanel = codePanel;
    this.demoBar = demoBar;
    this.demoCountdown = demoCountdown;
    this.errorMessage = errorMessage;
    this.errorView = errorView;
    this.examSub1 = examSub1;
    this.examTitle1 = examTitle1;
    this.infoBanner = infoBanner;
    this.inputCode = inputCode;
    this.loadingView = loadingView;
    this.menuExit = menuExit;
    this.menuHome = menuHome;
    this.menuPanel = menuPanel;
    this.menuRefresh = menuRefresh;
    this.pageMenu = pageMenu;
    this.progressBar = progressBar;
    this.root = root;
    this.startGate = startGate;
    this.statusClock = statusClock;
    this.textGateDesc = textGateDesc;
    this.textSchoolName = textSchoolName;
    this.warningCounter = warningCounter;
    this.warningMessage = warningMessage;
    this.warningPanel = warningPanel;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the tree's outermost view, which is the FrameLayout passed to bind, not a child
    // found by id.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the root's layout_*
    // attributes are not applied until some container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToRoot is always false, so the inflater can still build
    // layout params suited to the parent's type. Attaching is done separately below, which keeps
    // the returned view the layout's own root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // attachToParent must only be true with a non-null parent, because addView is called on parent
    // with no null check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every call runs the full lookup in bind, so a layout that lacks any expected id throws here
    // rather than at first use of a field.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching. A break therefore leaves id holding the id
    // that failed, and the code after the block reports it. The return at the end of the block
    // runs only when all 34 lookups succeed.
    missingId: {
      id = R.id.appStatusBar;
      // The lookup searches the descendants of rootView by id. Because it returns a generic type
      // that is inferred from the variable, a view of another class under this id would fail with
      // a ClassCastException at the assignment instead of taking the break.
      LinearLayout appStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (appStatusBar == null) {
        // Lookups run one at a time in this order, so if several ids are absent only the first in
        // this order is reported; for example, if both batteryPercent and webView are missing, the
        // message names batteryPercent.
        break missingId;
      }

      id = R.id.batteryCharging;
      TextView batteryCharging = ViewBindings.findChildViewById(rootView, id);
      if (batteryCharging == null) {
        break missingId;
      }

      id = R.id.batteryPercent;
      TextView batteryPercent = ViewBindings.findChildViewById(rootView, id);
      if (batteryPercent == null) {
        break missingId;
      }

      id = R.id.btnCode;
      LinearLayout btnCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCode == null) {
        break missingId;
      }

      id = R.id.btnCodeCancel;
      MaterialButton btnCodeCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCodeCancel == null) {
        break missingId;
      }

      id = R.id.btnCodeStart;
      MaterialButton btnCodeStart = ViewBindings.findChildViewById(rootView, id);
      if (btnCodeStart == null) {
        break missingId;
      }

      id = R.id.btnExam1;
      LinearLayout btnExam1 = ViewBindings.findChildViewById(rootView, id);
      if (btnExam1 == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnScan;
      LinearLayout btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnWarningOk;
      MaterialButton btnWarningOk = ViewBindings.findChildViewById(rootView, id);
      if (btnWarningOk == null) {
        break missingId;
      }

      id = R.id.codePanel;
      FrameLayout codePanel = ViewBindings.findChildViewById(rootView, id);
      if (codePanel == null) {
        break missingId;
      }

      id = R.id.demoBar;
      LinearLayout demoBar = ViewBindings.findChildViewById(rootView, id);
      if (demoBar == null) {
        break missingId;
      }

      id = R.id.demoCountdown;
      TextView demoCountdown = ViewBindings.findChildViewById(rootView, id);
      if (demoCountdown == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorView;
      ScrollView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.examSub1;
      TextView examSub1 = ViewBindings.findChildViewById(rootView, id);
      if (examSub1 == null) {
        break missingId;
      }

      id = R.id.examTitle1;
      TextView examTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (examTitle1 == null) {
        break missingId;
      }

      id = R.id.infoBanner;
      TextView infoBanner = ViewBindings.findChildViewById(rootView, id);
      if (infoBanner == null) {
        break missingId;
      }

      id = R.id.inputCode;
      EditText inputCode = ViewBindings.findChildViewById(rootView, id);
      if (inputCode == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LinearLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.menuExit;
      LinearLayout menuExit = ViewBindings.findChildViewById(rootView, id);
      if (menuExit == null) {
        break missingId;
      }

      id = R.id.menuHome;
      LinearLayout menuHome = ViewBindings.findChildViewById(rootView, id);
      if (menuHome == null) {
        break missingId;
      }

      id = R.id.menuPanel;
      FrameLayout menuPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuPanel == null) {
        break missingId;
      }

      id = R.id.menuRefresh;
      LinearLayout menuRefresh = ViewBindings.findChildViewById(rootView, id);
      if (menuRefresh == null) {
        break missingId;
      }

      id = R.id.pageMenu;
      ImageView pageMenu = ViewBindings.findChildViewById(rootView, id);
      if (pageMenu == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // root is not looked up: the root view passed in is cast directly. If it is not a
      // FrameLayout, this throws a ClassCastException instead of the missing-view exception.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.startGate;
      ScrollView startGate = ViewBindings.findChildViewById(rootView, id);
      if (startGate == null) {
        break missingId;
      }

      id = R.id.statusClock;
      TextView statusClock = ViewBindings.findChildViewById(rootView, id);
      if (statusClock == null) {
        break missingId;
      }

      id = R.id.textGateDesc;
      TextView textGateDesc = ViewBindings.findChildViewById(rootView, id);
      if (textGateDesc == null) {
        break missingId;
      }

      id = R.id.textSchoolName;
      TextView textSchoolName = ViewBindings.findChildViewById(rootView, id);
      if (textSchoolName == null) {
        break missingId;
      }

      id = R.id.warningCounter;
      TextView warningCounter = ViewBindings.findChildViewById(rootView, id);
      if (warningCounter == null) {
        break missingId;
      }

      id = R.id.warningMessage;
      TextView warningMessage = ViewBindings.findChildViewById(rootView, id);
      if (warningMessage == null) {
        break missingId;
      }

      id = R.id.warningPanel;
      FrameLayout warningPanel = ViewBindings.findChildViewById(rootView, id);
      if (warningPanel == null) {
        break missingId;
      }

      // Last lookup; getting past it means every id from appStatusBar to webView resolved.
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView is cast again here for the private field, so rootView and root hold the same
      // object.
      return new ActivityMainBinding((FrameLayout) rootView, appStatusBar, batteryCharging,
          batteryPercent, btnCode, btnCodeCancel, btnCodeStart, btnExam1, btnRetry, btnScan,
          btnWarningOk, codePanel, demoBar, demoCountdown, errorMessage, errorView, examSub1,
          examTitle1, infoBanner, inputCode, loadingView, menuExit, menuHome, menuPanel,
          menuRefresh, pageMenu, progressBar, root, startGate, statusClock, textGateDesc,
          textSchoolName, warningCounter, warningMessage, warningPanel, webView);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/name
    // form, for example a name ending in "id/webView". It may itself throw if the id is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as a NullPointerException whose message carries the resource name, so
    // the failure points at the absent id rather than at a later null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
