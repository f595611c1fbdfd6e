/*
 * Runs a payment screen: onCreate reads an operator name, code and icon from the launching intent
 * into F, G and H, shows the stored balance, and wires up a number field, a date field filled from
 * a picker, and an amount field. Pressing the recharge button runs the validators in order and, if
 * all pass, opens a confirmation dialog whose Continue button calls submitRequest. submitRequest
 * shows a non-cancelable progress dialog and posts the form through RechargeResponseHandler with
 * this activity as listener. onResult hides that progress and shows the outcome, refreshing the
 * stored balance in D for SUCCESS, PENDING and FAILED statuses.
 */
package com.melvania.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;

import config.AppConfig;
import config.AppInitializer;
import config.ConnectivityChecker;

import app.session.SessionStore;
import app.api.RechargeResponseHandler;

import crash.report.ErrorLogger;
import app.core.listener.ApiResponseListener;
import app.core.model.ApiResponse;
import app.core.util.ImageLoader;
import dialog.confirm.ConfirmDialogBuilder;
import dialog.confirm.DialogCancelListener;
import dialog.confirm.DialogContinueListener;
import dialog.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InsuranceActivity extends AppCompatActivity implements
		View.OnClickListener, ApiResponseListener {

	/**
	 * Prefix for every ErrorLogger message in this class; most calls add a short suffix per
	 * method, so log lines point back to where the exception was caught.
	 */
	private static final String N = InsuranceActivity.class.getSimpleName();

	private Toolbar q;
	private ImageView A;
	private Context B;
	private ProgressDialog C;
	private SessionStore D;
	/**
	 * Set to this activity in onCreate and handed to postRequest, so replies come back through
	 * onResult.
	 */
	private ApiResponseListener E;
	private EditText r;
	private TextView u;
	private EditText s;
	private TextView v;
	private EditText t;
	private TextView w;
	private TextView x, y, z;
	private DatePickerDialog L;
	private Calendar M;
	/**
	 * Operator name, operator code and icon reference, filled from intent extras in onCreate. G
	 * must be non-empty for validateOperator to let a payment through, and it is sent as the
	 * operator parameter.
	 */
	private String F = "";
	private String G = "";
	private String H = "";
	/**
	 * Day, zero-based month and year for the date picker. onCreate replaces these with today's
	 * date, and each pick stores the chosen date so the picker reopens on it.
	 */
	private int I = 1, J = 1, K = 2018;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before setContentView so the keyboard stays down when the layout first appears; it
		// is set again at the end of onCreate.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);

		B = this;
		E = this;
		D = new SessionStore(B);

		new AppInitializer(B);

		C = new ProgressDialog(this);
		C.setCancelable(false);

		// A missing key yields null, which validateOperator rejects for G. A failed cast is logged
		// and leaves the remaining fields as they were.
		try {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				String vendorType = (String) b.get(AppConfig.vendorTypeKey);
				G = (String) b.get(AppConfig.opCodeKey);
				H = (String) b.get(AppConfig.opIconKey);
				F = (String) b.get(AppConfig.opNameKey);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N);
			ErrorLogger.logException(e);
		}

		CoordinatorLayout cpp = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);

		q = (Toolbar) findViewById(R.id.toolbar);
		q.setTitle(AppConfig.premiumPaymentsLabel);
		setSupportActionBar(q);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		x = (TextView) findViewById(R.id.marqueetext);
		x.setSingleLine(true);
		x.setText(Html.fromHtml(D.buildAppNotice()));
		x.setSelected(true);

		y = (TextView) findViewById(R.id.balance);
		// Double.valueOf(...).toString() prints a decimal part, so a balance of 150 shows as 150.0
		// after the rupee prefix.
		y.setText(AppConfig.rupeePrefix + Double.valueOf(D.getUserBalance()).toString());

		A = (ImageView) findViewById(R.id.icon);
		ImageLoader.load(A, H, null);
		z = (TextView) findViewById(R.id.input_op);
		z.setText(F);

		r = (EditText) findViewById(R.id.input_number);
		// Focusing the number field switches the soft input mode to always visible. The call at
		// the end of onCreate sets it back to hidden, so the keyboard does not open on entry.
		focusField(r);
		u = (TextView) findViewById(R.id.errorNumber);

		s = (EditText) findViewById(R.id.input_date);
		v = (TextView) findViewById(R.id.errorDate);

		// Seeds the picker's start values with the current date. Calendar.MONTH is zero-based,
		// which matches what DatePickerDialog expects.
		M = Calendar.getInstance();  
        I = M.get(Calendar.DATE);  
        J = M.get(Calendar.MONTH);  
        K = M.get(Calendar.YEAR);
        
		t = (EditText) findViewById(R.id.input_amount);
		w = (TextView) findViewById(R.id.errorinputAmount);

		// Both the date field and the recharge button route to onClick, which dispatches on the
		// view id.
		findViewById(R.id.input_date).setOnClickListener(this);
		findViewById(R.id.recharge).setOnClickListener(this);

		Button recharge = (Button) findViewById(R.id.recharge);
		
		// One watcher class serves both fields and chooses its behaviour from the view it was
		// built with. The date field has no watcher.
		r.addTextChangedListener(new FieldTextWatcher(r));
		t.addTextChangedListener(new FieldTextWatcher(t));

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void focusField(View view) {
		if (view.requestFocus()) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.recharge: {
				try {
					// The && chain stops at the first failure, so only one problem is reported per
					// press. A missing operator code shows a dialog, and the field checks after it
					// do not run.
					if (validateOperator() && validateNumber() && validateDate()
							&& validateAmount()) {
						// The confirmation shows the amount as its title, the operator name as its
						// message and the number as its detail. Nothing is sent until Continue is
						// pressed.
						ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(this);
						dialog.setIcon(A.getDrawable());
						dialog.setTitle(AppConfig.rupeePrefix + t.getText().toString().trim());
						dialog.setMessage(F);
						dialog.setDetailText(r.getText().toString().trim());

						dialog.setCancelColor(R.color.red);
						dialog.setCancelText(getResources().getString(R.string.cancel));
						dialog.setNegativeListener(new DialogCancelListener() {

							@Override
							public void onClick(View v2,
							                    final Dialog dialog1) {
								dialog1.dismiss();
							}
						});

						dialog.setContinueText(getResources().getString(R.string.Continue));
						dialog.setContinueColor(R.color.green);
						dialog.setContinueListener(new DialogContinueListener() {

							@Override
							public void onClick(View v2,
							                    final Dialog dialog1) {
								dialog1.dismiss();
								// Field values are read again when Continue is pressed, not when
								// the dialog was built. The date text goes out as the cid
								// argument, and the last field is sent empty.
								submitRequest(r.getText().toString()
										.trim(), t.getText().toString()
										.trim(), G, s.getText().toString().trim(), "");
							}
						});

						dialog.build();
						dialog.show();
					}

					// The keyboard is hidden whether or not validation passed. The mode change
					// below undoes the always-visible mode that focusField sets when a check
					// fails.
					InputMethodManager inputManager = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(t
							.getWindowToken(), 0);

					this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLogger.logMessage(N + "  rechclk()");
					ErrorLogger.logException(e);
				}

			}
				break;
			case R.id.input_date: {
				
				showDatePicker();
			}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N + "  onClk");
			ErrorLogger.logException(e);
		}

	}

	/**
	 * Accepts any non-blank policy number; on failure it shows the error text and refocuses the
	 * field. An exception leaves vp true, so the number counts as valid.
	 */
	private boolean validateNumber() {
		boolean vp = true;

		try {
			if (r.getText().toString().trim().length() < 1) {
				u.setText(getString(R.string.err_msg_policy));
				u.setVisibility(View.VISIBLE);

				focusField(r);
				vp = false;
			} else {
				u.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N + "  validateNumber");
			ErrorLogger.logException(e);
		}

		return vp;
	}

	private boolean validateDate() {
		boolean vd = true;

		try {
			// Rejects the date text when its trimmed length is under 8 characters, which covers an
			// empty field. The content is not parsed here, and the field is not refocused.
			if (s.getText().toString().trim().length() < 8) {
				v.setText(getString(R.string.hint_date));
				v.setVisibility(View.VISIBLE);

				vd = false;
			} else {
				v.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N);
			ErrorLogger.logException(e);
		}

		return vd;
	}

	private boolean validateAmount() {

		boolean vp = true;

		try {
			// Only checks that something was entered; the amount is not parsed or range-checked
			// here, though the text watcher clears a lone 0.
			if (t.getText().toString().trim().length() < 1) {
				w.setText(getString(R.string.err_msg_amount));
				w.setVisibility(View.VISIBLE);

				focusField(t);
				vp = false;
			} else {
				w.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N + "  validateAmount");
			ErrorLogger.logException(e);
		}

		return vp;
	}

	private boolean validateOperator() {
		boolean vo = true;

		try {
			// A null or empty operator code, for example when the intent carried no opCode extra,
			// blocks payment with a dialog. Unlike the field checks, an exception here also counts
			// as failure.
			if (G == null || G.equals("")) {
				MessageDialog dialog = new MessageDialog(
						B, 3);
				dialog.setTitle(B.getResources().getString(R.string.oops));
				dialog.setMessage(B.getResources().getString(
						R.string.select_op_again));
				dialog.show();

				vo = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N + "  validateOP");
			ErrorLogger.logException(e);
			vo = false;
		}

		return vo;
	}
	
	@Override
	public void onResult(String job, String response, ApiResponse data) {
		try {
			// Dismisses the progress dialog from submitRequest first, so the screen is unblocked
			// whatever the job or status.
			hideProgress();

			// A RECHARGE job with null data falls through to the generic server message in the
			// last branch. The four status branches build the same dialog and differ only in
			// colours and in whether the balance is updated.
			if (job.equals("RECHARGE") && data != null) {
				ConfirmDialogBuilder dialog = null;
				if (data.getStatus().equals("SUCCESS")) {

					// The reply's balance is written to the session store and then read back for
					// display, so the label shows what D holds.
					D.setUserBalance(data.getBalance());
					y.setText(AppConfig.rupeePrefix + Double.valueOf(D.getUserBalance()).toString());

					dialog = new ConfirmDialogBuilder(this);
					dialog.setIcon(A.getDrawable());

					dialog.setCancelable(false);

					dialog.setTitle(data.getStatus());
					dialog.setTitleColor(R.color.green);
					dialog.setMessage(F
							+ "\n"
							+ r.getText().toString().trim()
							+ "\n"
							+ AppConfig.rupeePrefix
							+ t.getText().toString()
							.trim());
					dialog.setMessageColor(R.color.black);
					dialog.setDetailText(data.getMessage());
					dialog.setDetailColor(R.color.black);

					dialog.setCancelColor(R.color.transparent);
					dialog.setCancelText(null);

					dialog.setContinueText(getResources().getString(R.string.ok));
					dialog.setContinueColor(R.color.green);
					dialog.setContinueListener(new DialogContinueListener() {

						@Override
						public void onClick(View v,
						                    final Dialog dialog) {
							// OK clears the number and date fields but keeps the amount, so the
							// next payment starts with the same amount.
							dialog.dismiss();
							r.setText("");
							s.setText("");
						}
					});

					dialog.build();

				} else if (data.getStatus().equals("PENDING")) {
					D.setUserBalance(data.getBalance());
					y.setText(AppConfig.rupeePrefix + Double.valueOf(D.getUserBalance()).toString());

					dialog = new ConfirmDialogBuilder(this);
					dialog.setIcon(A.getDrawable());

					dialog.setCancelable(false);

					dialog.setTitle(data.getStatus());
					dialog.setTitleColor(R.color.green);
					dialog.setMessage(F
							+ "\n"
							+ r.getText().toString().trim()
							+ "\n"
							+ AppConfig.rupeePrefix
							+ t.getText().toString()
							.trim());
					dialog.setMessageColor(R.color.black);
					dialog.setDetailText(data.getMessage());
					dialog.setDetailColor(R.color.black);

					dialog.setCancelColor(R.color.transparent);
					dialog.setCancelText(null);

					dialog.setContinueText(getResources().getString(R.string.ok));
					dialog.setContinueColor(R.color.green);
					dialog.setContinueListener(new DialogContinueListener() {

						@Override
						public void onClick(View v,
						                    final Dialog dialog) {
							dialog.dismiss();
							r.setText("");
							s.setText("");
						}
					});

					dialog.build();
				} else if (data.getStatus().equals("FAILED")) {
					D.setUserBalance(data.getBalance());
					y.setText(AppConfig.rupeePrefix + Double.valueOf(D.getUserBalance()).toString());

					dialog = new ConfirmDialogBuilder(this);
					dialog.setIcon(A.getDrawable());

					dialog.setCancelable(false);

					dialog.setTitle(data.getStatus());
					dialog.setTitleColor(R.color.material_red_500);
					dialog.setMessage(F
							+ "\n"
							+ r.getText().toString().trim()
							+ "\n"
							+ AppConfig.rupeePrefix
							+ t.getText().toString()
							.trim());
					dialog.setMessageColor(R.color.black);
					dialog.setDetailText(data.getMessage());
					dialog.setDetailColor(R.color.black);

					dialog.setCancelColor(R.color.transparent);
					dialog.setCancelText(null);

					dialog.setContinueText(getResources().getString(R.string.ok));
					dialog.setContinueColor(R.color.material_red_500);
					dialog.setContinueListener(new DialogContinueListener() {

						@Override
						public void onClick(View v,
						                    final Dialog dialog) {
							dialog.dismiss();
							r.setText("");
							s.setText("");
						}
					});

					dialog.build();
				} else {
					dialog = new ConfirmDialogBuilder(this);
					dialog.setIcon(A.getDrawable());

					dialog.setCancelable(false);

					dialog.setTitle(data.getStatus());
					dialog.setTitleColor(R.color.material_red_500);
					dialog.setMessage(F
							+ "\n"
							+ r.getText().toString().trim()
							+ "\n"
							+ AppConfig.rupeePrefix
							+ t.getText().toString()
							.trim());
					dialog.setMessageColor(R.color.black);
					dialog.setDetailText(data.getMessage());
					dialog.setDetailColor(R.color.black);

					dialog.setCancelColor(R.color.transparent);
					dialog.setCancelText(null);

					dialog.setContinueText(getResources().getString(R.string.ok));
					dialog.setContinueColor(R.color.material_red_500);
					dialog.setContinueListener(new DialogContinueListener() {

						@Override
						public void onClick(View v,
						                    final Dialog dialog) {
							dialog.dismiss();
							r.setText("");
							s.setText("");
						}
					});

					dialog.build();
				}

				dialog.show();
			} else if (job.equals("ERROR")) {
				MessageDialog dialog = new MessageDialog(
						B, 3);
				dialog.setTitle(getString(R.string.oops));
				dialog.setMessage(response);
				dialog.show();
			} else {
				MessageDialog dialog = new MessageDialog(
						B, 3);
				dialog.setTitle(getString(R.string.oops));
				dialog.setMessage(getString(R.string.server));
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N + "  oR");
			ErrorLogger.logException(e);
		}
		
	}
	
	// Sends the payment request; the result arrives in onResponse.
	private void submitRequest(String mn, String sub, String code, String cid, String ac) {
		// When offline, no progress is shown and nothing is posted; only a network dialog appears.
		// The posted map carries the session api token, mn as the number, code as the operator,
		// sub as the amount, cid and ac as the two extra fields, and the response format.
		try {
			if (ConnectivityChecker.isConnected(B)) {
				C.setMessage(AppConfig.pleaseWaitText);
				// The progress dialog is non-cancelable, so the screen stays blocked until
				// onResult calls hideProgress.
				showProgress();

				Map<String, String> params = new HashMap<String, String>();
				params.put(AppConfig.apiTokenKey, D.getUserApiToken());
				params.put(AppConfig.mnKey, mn);
				params.put(AppConfig.opKey,
						code);
				params.put(AppConfig.amtKey, sub);

				params.put(AppConfig.field1Key, cid);
				params.put(AppConfig.field2Key, ac);
				params.put(AppConfig.formatKey, AppConfig.jsonKey);

				RechargeResponseHandler.getInstance(B).postRequest(E,
						AppConfig.rechargeUrl, params);
			} else {
				MessageDialog dialog = new MessageDialog(
						B, 3);
				dialog.setTitle(getString(R.string.oops));
				dialog.setMessage(getString(R.string.network_conn));
				dialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logMessage(N + "  oRC");
			ErrorLogger.logException(e);
		}
	}

	private void showProgress() {
		// The isShowing guards mean a second show, or a dismiss with nothing showing, does
		// nothing.
		if (!C.isShowing()) {
			C.show();
		}
	}

	private void hideProgress() {
		if (C.isShowing()) {
			C.dismiss();
		}
	}

	private void showDatePicker() {  
        try  
        {  
        	 // Opens on the last picked date, or on today's date on first use, via K, J and I.
        	 L = new DatePickerDialog(this,  
                    new DatePickerDialog.OnDateSetListener() {  
	
	                        @Override  
	                        public void onDateSet(DatePicker view, int year, int monthOfYear,  
	                                              int dayOfMonth) {
	
	                            // monthOfYear is zero-based, hence the +1. Month 0 and day 5 give
	                            // the string 1/5/ followed by the year, which the Date(String)
	                            // constructor reads as month/day/year before the text is
	                            // reformatted with AppConfig.dateFormatDmy.
	                            Date ds = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
	
	                            s.setText((new SimpleDateFormat(AppConfig.dateFormatDmy)).format(ds));
	
	                            // Remembering the pick makes the next showDatePicker open on it.
	                            K = year;
	                            J = monthOfYear;
	                            I = dayOfMonth;
	                        }  
	                    }, K, J, I);  
            L.show();  
        }  
        catch (Exception e)  
        {  
            ErrorLogger.logMessage(N);  
        	ErrorLogger.logException(e);
            e.printStackTrace();  
        }
  
    } 

	/**
	 * Re-runs the matching validator while the user types. The validators only show an error for
	 * empty text, so on non-empty text this hides any earlier error.
	 */
	private class FieldTextWatcher implements TextWatcher {
		private View view;

		private FieldTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
		                              int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {

			switch (view.getId()) {
			case R.id.input_amount: {
				// Non-empty amount text passes validateAmount, which hides the error. A trimmed
				// value of exactly 0, such as " 0 ", is wiped; setText fires this watcher again
				// with empty text, which takes the else branch. Values like 00 or 0.5 are left
				// alone.
				if (!t.getText().toString().trim().isEmpty()) {
					validateAmount();

					if (t.getText().toString().trim().equals("0")) {
						t.setText("");
					}

				} else {
					w.setVisibility(View.GONE);
				}

			}
				break;
			// Empty number text hides the error rather than showing it, so clearing the field
			// while typing gives no error until recharge is pressed.
			case R.id.input_number: {
				try {
					if (!r.getText().toString().trim().isEmpty()) {
						validateNumber();
					} else {
						u.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLogger.logMessage(N
							+ "  input_pn");
					ErrorLogger.logException(e);
				}

			}
				break;
			default:
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
